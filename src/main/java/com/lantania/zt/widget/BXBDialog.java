/*
 * Shows a centred dialog configured by chained setters that only store values. onCreate runs when
 * the dialog is first created or shown; it reads those fields and applies them to the inflated
 * views. Setters called after that first creation therefore do not change what is shown. Each
 * button calls its optional listener and then always dismisses, and a custom view replaces the
 * content area.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.util.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 自定义dialog
 */


public class BXBDialog extends Dialog {

    public BXBDialog(Context context) {
        super(context, R.style.BXBDialogStyle);
    }

    private String titleText;//标题
    private String messageText;//消息
    private String cancelText;//取消按钮文本
    private String confirmText;//确定按钮文本
    /**
     * NO_COLOR marks a colour that was never set, so the layout's own colour stays.
     */
    private int cancelTextColor = NO_COLOR;//取消按钮文本颜色
    private int confirmTextColor = NO_COLOR;//确定按钮文本颜色
    private ClickListener cancelClickListener;//取消按钮点击事件监听
    private ClickListener confirmClickListener;//确定按钮点击事件监听
    private View customerView;//自定义view
    /**
     * Controls both cancelling with the back button and cancelling by touching outside; onCreate
     * applies both together.
     */
    private boolean isCancelable = true;
    private int messageColor = NO_COLOR;
    /**
     * Stays zero until setSize is called; a custom size is used only when both width and height
     * are non-zero.
     */
    private int width;
    private int height;

    /**
     * Aliases for the layout constants, meant for use with setSize. Both are non-zero (-1 and -2),
     * so setSize(MATH_PARENT, WRAP_CONTENT) takes the custom-size path.
     */
    public final static int MATH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public final static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化view
        Window window = getWindow();
        // A transparent window background lets the layout's own drawable set the dialog's visible
        // shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_bxb);
        // When either dimension is 0, the window falls back to 80% of the screen width with
        // wrapped height; for example, a 1080 px wide screen gives 864 px.
        if (width!=0&&height!=0){
            window.setLayout(width,height);
        }else {
            window.setLayout((int) (ViewUtil.getScreenWidth(getContext()) * 0.8F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView bxbDialogTitle = findViewById(R.id.bxb_dialog_title);
        TextView bxbDialogMessage = findViewById(R.id.bxb_dialog_message);
        TextView bxbDialogCancel = findViewById(R.id.bxb_dialog_cancel);
        TextView bxbDialogConfirm = findViewById(R.id.bxb_dialog_confirm);
        FrameLayout frameLayout = findViewById(R.id.bxb_dialog_content);
        setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        //取消点击事件监听
        bxbDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.click(v);
                }
                // dismiss runs after the listener whatever the listener does, so a listener cannot
                // keep the dialog open from here.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //确定点击事件监听
        bxbDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.click(v);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //添加标题和内容数据
        if (titleText != null) {
            bxbDialogTitle.setText(titleText);
        }
        // The message is set even when messageText is null, which replaces any text from the
        // layout with empty text.
        if (bxbDialogMessage!=null){
            bxbDialogMessage.setText(messageText);
        }
        if (messageColor!=NO_COLOR){
            bxbDialogMessage.setTextColor(messageColor);
        }
        // When only one button text is set, that button is relabelled and the other is hidden.
        // With both set, both are relabelled; with neither, both keep the layout's labels and stay
        // visible.
        if (cancelText != null && confirmText == null) {
            bxbDialogCancel.setText(cancelText);
            bxbDialogConfirm.setVisibility(View.GONE);
        }
        if (cancelText == null && confirmText != null) {
            bxbDialogConfirm.setText(confirmText);
            bxbDialogCancel.setVisibility(View.GONE);
        }
        if (cancelText != null && confirmText != null) {
            bxbDialogCancel.setText(cancelText);
            bxbDialogConfirm.setText(confirmText);
        }
        if (cancelTextColor != NO_COLOR) {
            bxbDialogCancel.setTextColor(cancelTextColor);
        }
        if (confirmTextColor != NO_COLOR) {
            bxbDialogConfirm.setTextColor(confirmTextColor);
        }
        //添加自定义view
        if (customerView != null) {
            // Views the layout placed in the content area are removed before the custom view is
            // added.
            frameLayout.removeAllViews();
            frameLayout.addView(customerView);
        }
    }


    //设置标题
    public BXBDialog setTitle(String title) {
        // Takes a String and returns this for chaining; it only stores the value for onCreate.
        this.titleText = title;
        return this;
    }

    //设置内容
    public BXBDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }

    public BXBDialog setMessageColor(int color) {
        this.messageColor = color;
        return this;
    }

    //设置取消按钮显示值
    public BXBDialog setCancelText(String cancelButtonText) {
        this.cancelText = cancelButtonText;
        return this;
    }

    //设置确定按钮显示值
    public BXBDialog setConfirmText(String confirmButtonText) {
        this.confirmText = confirmButtonText;
        return this;
    }

    //设置取消按钮显示颜色
    public BXBDialog setCancelTextColor(int color) {
        this.cancelTextColor = color;
        return this;
    }

    //设置确定按钮显示颜色
    public BXBDialog setConfirmTextColor(int color) {
        this.confirmTextColor = color;
        return this;
    }

    //设置取消按钮点击事件
    public BXBDialog setCancelClick(ClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }

    //设置确定按钮点击事件
    public BXBDialog setConfirmClick(ClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    //自定义显示view
    public BXBDialog setCustomerView(View customerView) {
        this.customerView = customerView;
        return this;
    }

    //自定义dialog是否可取消
    public BXBDialog setDialogCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    /**
     * Values are pixels or the layout constants above, and they are applied only when both are
     * non-zero.
     */
    public BXBDialog setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public interface ClickListener {
        public void click(View v);
    }

    //未设置颜色时的取值
    private static final int NO_COLOR = -1001;

}
