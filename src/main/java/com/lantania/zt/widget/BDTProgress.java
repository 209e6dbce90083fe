package com.lantania.zt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar filled from the left edge to a percentage of the view's width.
 */
public class BDTProgress extends View {

    private int mPercent = 0;           //当前百分比
    private Paint mPaint = new Paint();


    public BDTProgress(Context context) {
        super(context);
        mPaint.setColor(Color.rgb(223, 223, 223));
    }

    public BDTProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(223, 223, 223));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer math: width 300 at 40 percent draws 120 px. Expects 0 to 100; no clamping is
        // done here or in setProgress.
        canvas.drawRect(0, 0, (getWidth() * mPercent) / 100, getHeight(), mPaint);
    }

    /**
     * 设置百分比
     *
     * @param progress 百分比
     */
    public void setProgress(int progress) {
        mPercent = progress;
        // postInvalidate, so progress may be set from any thread.
        postInvalidate();
    }

    /**
     * 设置进度为0
     */
    public void clear() {
        mPercent = 0;
        postInvalidate();
    }

    /**
     * 设置颜色
     *
     * @param colorid
     */
    public void setColor(int colorid) {
        mPaint.setColor(this.getResources().getColor(colorid));
    }

    /**
     * 设置进度条颜色
     *
     * @param color
     */
    public void setProgressColor(int color) {
        mPaint.setColor(color);
    }

    public void setShaderColor() {
        // Both gradient ends are the same colour, so the fill is solid. A shader takes precedence
        // over the paint colour, and nothing here clears it, so setColor and
        // setProgressColor stop showing after this.
        Shader shader = new LinearGradient(0f, 0f, 400f, 0f, Color.parseColor("#FF7C38"), Color.parseColor("#FF7C38"), Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }


    public void setLineColor() {
        Shader shader = new LinearGradient(0f, 0f, 400f, 0f, Color.parseColor("#EBEBEB"), Color.parseColor("#EBEBEB"), Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }

}
