/*
 * A custom view that draws a horizontal progress bar as a thick line with round caps. It draws a
 * solid background track first, then a gradient segment whose length follows progressValue out of
 * 100. Colours come from styled attributes in the constructor or from setColors. setProgressValue
 * stores the value and invalidates the view so that onDraw repaints it. The height sets the
 * geometry: the stroke is half the height, and the line is inset by half the height at each end.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lantania.zt.R;

public class UpdateProgressBar extends View {
    private Paint mPaint;
    /**
     * The gradient's colours, spread evenly along it. onDraw uses every entry, so an array from
     * setColors with more colours gives more stops, and LinearGradient needs at least two.
     */
    private int[] mColors = {0xffff0000,0xffff00ff};
    /**
     * 背景条颜色(默认为灰色)
     */
    private int backgroundColor = 0XFF888888;
    /**
     * 文本颜色（默认为灰色）
     */
    private int textColor = 0XFF888888;

    /**
     * 进度  0~100
     */
    private int progressValue = 0;

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressBar(Context context) {
        this(context, null);
    }


    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UpdateProgressBar, defStyle, 0);
        int n = a.getIndexCount();
        // Loops only over the attributes actually set, so absent ones are never read.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Absent attributes keep the field defaults.
            switch (attr) {
                case R.styleable.UpdateProgressBar_upb_startColor:
                    mColors[0] = a.getColor(attr, Color.RED);
                    break;
                case R.styleable.UpdateProgressBar_upb_endColor:
                    mColors[1] = a.getColor(attr, Color.MAGENTA);
                    break;
                case R.styleable.UpdateProgressBar_upb_bgColor:
                    backgroundColor = a.getColor(attr, Color.GRAY);
                    break;
                case R.styleable.UpdateProgressBar_upb_textColor:
                    textColor = a.getColor(attr, Color.GRAY);
                    break;
            }
        }
        a.recycle();
        //初始化画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    //定义画笔
        progressValue = 0;
    }

    /**
     * 设置progress
     *
     * @param progressValue 进度  0~100
     */
    public void setProgressValue(int progressValue) {
        // Only the upper end is capped. The value is stored and the view redrawn on every call,
        // even when the value is unchanged.
        if (progressValue > 100)
            progressValue = 100;
        this.progressValue = progressValue;
        //重绘
        invalidate();
        Log.i("customView", "log: progressValue=" + progressValue);
    }

    /**
     * 设置颜色
     *
     * @param colors
     */
    public void setColors(int[] colors) {
        // Stores the array reference. onDraw copies it each time it draws.
        this.mColors = colors;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        int mode_w = MeasureSpec.getMode(widthMeasureSpec);
        int size_w = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode_w) {
            case MeasureSpec.EXACTLY:
                w = size_w;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST ignores the offered size and uses only the horizontal padding as width.
                // With 16 + 16 padding, that gives a width of 32 and a height of 32 / 10 = 3.
                // UNSPECIFIED leaves that side at 0.
                w = getPaddingLeft() + getPaddingRight();
                break;
        }

        int mode_h = MeasureSpec.getMode(heightMeasureSpec);
        int size_h = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode_h) {
            case MeasureSpec.EXACTLY:
                h = size_h;
                break;
            case MeasureSpec.AT_MOST:
                h = w / 10;
                break;
        }

        Log.i("customView", "log: w=" + w + " h=" + h);
        setMeasuredDimension(w, h);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 设置画笔
        mPaint.setAntiAlias(true);
        // Round caps extend each end by half the stroke, a quarter of the height. A 400x20 bar
        // with an inset of 10 and a stroke of 10 therefore covers x from 5 to 395.
        mPaint.setStrokeWidth(height / 2.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(android.graphics.Color.TRANSPARENT);

        //设置进度
        float ratio = (float) progressValue / 100;
        ratio = ratio > 1 ? 1 : ratio;

        // The shader is built from a copy, so the array held in mColors is not passed to it.
        final int[] colorsCopy = new int[mColors.length];
        System.arraycopy(mColors, 0, colorsCopy, 0, colorsCopy.length);

        int padding = height / 2;
        float x = padding;
        float y = padding;
        //绘制背景色
        mPaint.setShader(null);
        mPaint.setColor(backgroundColor);
        canvas.drawLine(x, y, width - padding, y, mPaint);

        //绘制渐变色
        Shader shader = new LinearGradient(x, 0, width - height, 0, colorsCopy, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        // At progress 50 on that bar, the segment ends at 10 + 0.5 * 380 = 200.
        canvas.drawLine(x, y, x + ratio * (width - height), y, mPaint);
    }

}
