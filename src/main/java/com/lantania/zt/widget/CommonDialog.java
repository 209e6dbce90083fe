/*
 * A base dialog whose subclass supplies the layout, window background colour and gravity through
 * the constructor. onCreate applies them, stretches the window to full width with wrapped height,
 * and then hands off to initView.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public abstract class CommonDialog extends Dialog {

    private int layoutId;
    private int backgroundColor;
    private int gravityStyle;

    public CommonDialog(Context context, int theme,int layoutId, int backgroundColor, int gravityStyle) {
        super(context, theme);
        this.layoutId = layoutId;
        this.backgroundColor = backgroundColor;
        this.gravityStyle = gravityStyle;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // backgroundColor is used as a colour value, not a resource id.
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        window.setGravity(gravityStyle);
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // initView runs after setContentView, so subclasses can look up views from the layout
        // there.
        initView();
    }

    /**
     * 初始化dialog的view.
     */
    protected abstract void initView();

}
