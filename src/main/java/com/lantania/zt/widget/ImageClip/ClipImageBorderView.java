/*
 * Overlay for the crop screen: draws a dark mask around a centred square and a white frame on its
 * edge. It uses the same side and top formulas as ClipZoomImageView, so both line up when given
 * the same padding.
 */
package com.lantania.zt.widget.ImageClip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪框: 中间一个正方形 (左右各留 mHorizontalPadding), 框外半透明遮罩, 框线白色.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private int mBorderWidth = 1;
    private final Paint mPaint = new Paint();

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 1 dp border becomes pixels here, for example 3 px at density 3.
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mBorderWidth, getResources().getDisplayMetrics());
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: width 1080 and padding 60 give side 960; with height 1200 the square starts at
        // top 120.
        int side = width - 2 * mHorizontalPadding;
        int top = (height - side) / 2;

        // 遮罩
        mPaint.setColor(Color.parseColor("#AA000000"));
        mPaint.setStyle(Paint.Style.FILL);
        // Four strips that do not overlap (above, below, left, right) leave the square clear and
        // keep the translucent mask from doubling anywhere.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top + side, width, height, mPaint);
        canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
        canvas.drawRect(width - mHorizontalPadding, top, width, top + side, mPaint);

        // 边框
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + side, mPaint);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
        invalidate();
    }
}
