/*
 * Shows a bottom-anchored dialog as wide as ZTApp.sWidth with up to five on/off switches, each row
 * shown or hidden by a constructor flag. Each switch image is drawn from an on/off flag stored
 * through UserConfig. Tapping a switch flips that stored flag and swaps the image, so the stored
 * value changes at once rather than on confirmation. The ok button cancels the dialog and then
 * notifies the ClickOkListener, and every click is also reported to SensorsDataAutoTrackHelper.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PermissionManagementDialog extends Dialog implements View.OnClickListener {

    private ClickOkListener clickOkListener;
    /**
     * Switch images; onCreate assigns them, so they are null until the dialog is first shown.
     */
    private ImageView address_img, contact_img, call_img, camera_img, msg_img;
    /**
     * Visibility flags for the five rows, fixed at construction and applied in onCreate.
     */
    private boolean showAddress;
    private boolean showContact;
    private boolean showCall;
    private boolean showCamera;
    private boolean showMsg;

    /**
     * clickOkListener is called without a null check when ok is tapped, so it must be non-null.
     */
    public PermissionManagementDialog(FragmentActivity act, boolean showAddressLayout, boolean showContactLayout, boolean showCallLayout, boolean showCameraLayout, boolean showMsgLayout, ClickOkListener clickOkListener) {
        super(act, R.style.BXBDialogStyle);
        this.showAddress = showAddressLayout;
        this.showContact = showContactLayout;
        this.showCall = showCallLayout;
        this.showCamera = showCameraLayout;
        this.showMsg = showMsgLayout;

        this.clickOkListener = clickOkListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        // The transparent window background leaves only the layout's own drawing visible;
        // setContentView must come before the findViewById calls below.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_permission_management);
        WindowManager.LayoutParams dialogParams = win.getAttributes();
        // The width is forced to ZTApp.sWidth, and the height keeps the window's existing value.
        dialogParams.width = ZTApp.sWidth;
        win.setAttributes(dialogParams);
        // Only outside taps are blocked; the dialog is still cancelable, so Back closes it without
        // calling clickOk.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.ok).setOnClickListener(this);

        address_img = findViewById(R.id.address_img);
        contact_img = findViewById(R.id.contact_img);
        call_img = findViewById(R.id.call_img);
        camera_img = findViewById(R.id.camera_img);
        msg_img = findViewById(R.id.msg_img);
        address_img.setOnClickListener(this);
        contact_img.setOnClickListener(this);
        call_img.setOnClickListener(this);
        camera_img.setOnClickListener(this);
        msg_img.setOnClickListener(this);
        // Hidden rows use GONE so they take no space, although their switches still have
        // listeners.
        findViewById(R.id.address_layout).setVisibility(showAddress ? View.VISIBLE : View.GONE);
        findViewById(R.id.contact_layout).setVisibility(showContact ? View.VISIBLE : View.GONE);
        findViewById(R.id.msg_layout).setVisibility(showMsg ? View.VISIBLE : View.GONE);
        if (showCall){
            findViewById(R.id.call_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.call_layout).setVisibility(View.GONE);
        }
        if (showCamera){
            findViewById(R.id.camera_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.camera_layout).setVisibility(View.GONE);
        }
        // Each switch is drawn from its stored flag at creation time.
        if (UserConfig.hasCameraPermission()){
            camera_img.setImageResource(R.drawable.icon_switch_open_blue);
        } else {
            camera_img.setImageResource(R.drawable.icon_switch_close_blue);
        }
        if (UserConfig.hasCallPermission()){
            call_img.setImageResource(R.drawable.icon_switch_open_blue);
        } else {
            call_img.setImageResource(R.drawable.icon_switch_close_blue);
        }
        address_img.setImageResource(UserConfig.hasAddressPermission() ? R.drawable.icon_switch_open_blue : R.drawable.icon_switch_close_blue);
        contact_img.setImageResource(UserConfig.hasContactPermission() ? R.drawable.icon_switch_open_blue : R.drawable.icon_switch_close_blue);
        msg_img.setImageResource(UserConfig.hasMsgPermission() ? R.drawable.icon_switch_open_blue : R.drawable.icon_switch_close_blue);
    }

    @Override
    public void onClick(View v) {
        // Each switch branch reads the stored flag, writes its opposite and shows the matching
        // image, so image and flag stay in step as long as nothing else changes the flag while the
        // dialog is open.
        switch (v.getId()) {
            case R.id.address_img: {
                if (UserConfig.hasAddressPermission()){
                    address_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasAddressPermission(false);
                }else{
                    address_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasAddressPermission(true);
                }
            }
            break;
            case R.id.contact_img: {
                if (UserConfig.hasContactPermission()){
                    contact_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasContactPermission(false);
                }else{
                    contact_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasContactPermission(true);
                }
            }
            break;
            case R.id.call_img: {
                if (UserConfig.hasCallPermission()){
                    call_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasCallPermission(false);
                }else{
                    call_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasCallPermission(true);
                }
            }
            break;
            case R.id.camera_img: {
                if (UserConfig.hasCameraPermission()){
                    camera_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasCameraPermission(false);
                }else{
                    camera_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasCameraPermission(true);
                }
            }
            break;
            case R.id.msg_img: {
                if (UserConfig.hasMsgPermission()){
                    msg_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasMsgPermission(false);
                }else{
                    msg_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasMsgPermission(true);
                }
            }
            break;
            // cancel runs before clickOk, so the dialog is already closing when the listener acts;
            // cancel also fires any cancel listener set on the dialog.
            case R.id.ok: {
                cancel();

                clickOkListener.clickOk();
            }
            break;
        }
        // This runs for every click, both the ok button and all five switches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ClickOkListener {
        void clickOk();
    }
}
