/*
 * Presents five on/off switches, each tied to one stored flag in UserConfig, and keeps icon and
 * flag in step. initView wires every switch to this activity's click handler and draws each icon
 * from its current flag. onClick reads the tapped switch's flag, writes the opposite value and
 * swaps the icon to match. Only the stored flag and the icon change here; nothing in this class
 * asks the system for a runtime permission.
 */
package com.lantania.zt.activity;

import android.view.View;
import android.widget.ImageView;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PermissionManagementActivity  extends BaseZTActivity implements View.OnClickListener{
    private BDTTitleView mTitleLayout;
    /**
     * Switch icons: open_blue means the matching flag is true, and close_blue means it is false.
     */
    private ImageView  address_img,contact_img,call_img,camera_img,msg_img;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_permission_management;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTitleLayout = (BDTTitleView) findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        address_img = (ImageView) findViewById(R.id.address_img);
        contact_img = (ImageView) findViewById(R.id.contact_img);
        call_img = (ImageView) findViewById(R.id.call_img);
        camera_img = (ImageView) findViewById(R.id.camera_img);
        msg_img = (ImageView) findViewById(R.id.msg_img);
        // All five switches share one listener, and onClick tells them apart by view id.
        address_img.setOnClickListener(this);
        contact_img.setOnClickListener(this);
        call_img.setOnClickListener(this);
        camera_img.setOnClickListener(this);
        msg_img.setOnClickListener(this);
        // Each icon is matched to its stored flag when the screen opens.
        address_img.setImageResource(UserConfig.hasAddressPermission() ? R.drawable.icon_switch_open_blue : R.drawable.icon_switch_close_blue);
        contact_img.setImageResource(UserConfig.hasContactPermission() ? R.drawable.icon_switch_open_blue : R.drawable.icon_switch_close_blue);
        msg_img.setImageResource(UserConfig.hasMsgPermission() ? R.drawable.icon_switch_open_blue : R.drawable.icon_switch_close_blue);
        // Camera and call use if/else but follow the same rule as the lines above: the open icon
        // for true, the closed icon for false.
        if(UserConfig.hasCameraPermission()){
            camera_img.setImageResource(R.drawable.icon_switch_open_blue);
        }else{
            camera_img.setImageResource(R.drawable.icon_switch_close_blue);
        }
        if(UserConfig.hasCallPermission()){
            call_img.setImageResource(R.drawable.icon_switch_open_blue);
        }else{
            call_img.setImageResource(R.drawable.icon_switch_close_blue);
        }
    }

    @Override
    protected void initAction() {

    }

    @Override
    public void onClick(View v) {
        // Each case reads the flag, then writes its inverse together with the icon for that new
        // value. Example: with the address flag true, a tap sets the closed icon and stores false;
        // a second tap sets the open icon and stores true.
        switch (v.getId()){
            case  R.id.address_img:
                if(UserConfig.hasAddressPermission()){
                    address_img.setImageResource(R.drawable.icon_switch_close_blue);
                    // The icon is set before the write, but both come from the same branch, so
                    // they cannot disagree after the tap.
                    UserConfig.setHasAddressPermission(false);
                }else{
                    address_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasAddressPermission(true);
                }
                break;
            case R.id.contact_img:
                if(UserConfig.hasContactPermission()){
                    contact_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasContactPermission(false);
                }else{
                    contact_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasContactPermission(true);
                }
                break;
            case R.id.call_img:
                if(UserConfig.hasCallPermission()){
                    call_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasCallPermission(false);
                }else{
                    call_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasCallPermission(true);
                }
                break;
            case R.id.camera_img:
                if(UserConfig.hasCameraPermission()){
                    camera_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasCameraPermission(false);
                }else{
                    camera_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasCameraPermission(true);
                }
                break;
            case R.id.msg_img:
                if(UserConfig.hasMsgPermission()){
                    msg_img.setImageResource(R.drawable.icon_switch_close_blue);
                    UserConfig.setHasMsgPermission(false);
                }else{
                    msg_img.setImageResource(R.drawable.icon_switch_open_blue);
                    UserConfig.setHasMsgPermission(true);
                }
                break;
        }

        // Runs after the switch, so every tap is reported, including one on a view id that matches
        // no case and changes nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
