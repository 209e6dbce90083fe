/*
 * Dialog pinned to the screen bottom: the constructor applies the style, gravity and animation,
 * and onStart sizes the window each time it is shown.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.lantania.zt.R;

/**
 * 底部弹出层: 贴在屏幕底部, 宽度为传入的 width (0 时占满), 高度随内容.
 * 内容由调用方 setContentView 设置; 点击外部或返回键可关闭.
 */
public class BottomDialog extends Dialog {

    private final int mWidth;

    public BottomDialog(Context context, int width, int height) {
        super(context, R.style.BottomDialogStyle);
        mWidth = width;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_dialog_anim);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setContentView 会把浮动窗口重置为 wrap_content, 所以在显示时再设置宽度
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A width of 0 or less means full width: 0 gives MATCH_PARENT, and 720 gives a 720 px
            // window; the height wraps the content.
            window.setLayout(mWidth > 0 ? mWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
