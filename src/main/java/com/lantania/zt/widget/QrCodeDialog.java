/*
 * Dialog centred on screen whose window is set to the exact width and height given at construction
 * each time it starts.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.lantania.zt.R;

/**
 * 居中显示的固定大小对话框 (客服微信二维码). 窗口动画由调用方设置.
 */
public class QrCodeDialog extends Dialog {

    private final int mWidth;
    private final int mHeight;

    public QrCodeDialog(Context context, int width, int height) {
        super(context, R.style.QrCodeDialogStyle);
        mWidth = width;
        mHeight = height;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setContentView 会把浮动窗口重置为 wrap_content, 所以在显示时再设置大小
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Both values go straight to setLayout, so they are pixels or LayoutParams constants
            // such as MATCH_PARENT.
            window.setLayout(mWidth, mHeight);
        }
    }
}
