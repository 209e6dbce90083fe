/*
 * Image view driven by its own matrix: fitImage sets the starting scale once a drawable and a size
 * exist. Touch input feeds both a scale detector and a drag handler, and checkBorder pulls the
 * image back after each change so it keeps covering the crop square. mInitScale is the lower zoom
 * limit and four times it the upper one. clip renders the view and cuts out the square.
 */
package com.lantania.zt.widget.ImageClip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片, 图片始终覆盖中间的正方形裁剪区 (左右各留 mHorizontalPadding).
 * clip() 返回裁剪区内的图像.
 */
public class ClipZoomImageView extends ImageView implements View.OnTouchListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_SCALE_TIMES = 4.0f;

    private int mHorizontalPadding;
    private float mInitScale = 1.0f;
    /**
     * Reset by a new bitmap or a layout size change so the next fitImage call refits; set once a
     * fit succeeds, so plain relayouts keep the user's zoom and position.
     */
    private boolean mInitialized = false;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;

    private float mLastX, mLastY;
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mInitialized = false;
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mInitialized = false;
        }
        fitImage();
    }

    /** 裁剪区边长 */
    private int clipSide() {
        // Clamped at 0 so padding wider than half the view gives no crop area instead of a
        // negative side.
        return Math.max(0, getWidth() - 2 * mHorizontalPadding);
    }

    /** 裁剪区顶部 */
    private int clipTop() {
        return (getHeight() - clipSide()) / 2;
    }

    /**
     * 首次有尺寸和图片时, 将图片缩放到刚好覆盖裁剪区并居中.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        if (mInitialized || d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        int side = clipSide();
        // Cover scale: the larger ratio makes the short edge fill the square. Example: side 800
        // and a 400x600 image give max(2, 1.33) = 2, so the image becomes 800x1200. With no crop
        // area it falls back to fitting inside the view.
        float scale = Math.max(side * 1.0f / dw, side * 1.0f / dh);
        if (side == 0) {
            scale = Math.min(getWidth() * 1.0f / dw, getHeight() * 1.0f / dh);
        }
        mInitScale = scale;
        mMatrix.reset();
        // The image is centred first and then scaled about the view centre, so it stays centred.
        mMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        mMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
        mInitialized = true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // The scale is uniform, so the x entry stands for both axes.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getMatrixRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 移动/缩放后保证图片不离开裁剪区.
     */
    private void checkBorder() {
        RectF rect = getMatrixRect();
        float left = mHorizontalPadding;
        float right = getWidth() - mHorizontalPadding;
        float top = clipTop();
        float bottom = top + clipSide();
        float dx = 0, dy = 0;
        // Edges are pinned only on an axis where the image is at least as large as the square; a
        // smaller axis is left free.
        if (rect.width() >= right - left) {
            if (rect.left > left) dx = left - rect.left;
            if (rect.right < right) dx = right - rect.right;
        }
        if (rect.height() >= bottom - top) {
            if (rect.top > top) dy = top - rect.top;
            if (rect.bottom < bottom) dy = bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Zooms in only below the upper limit and out only above the lower one, clamping the
        // factor at the bound: scale 3.5, init 1 and factor 1.5 would give 5.25, so the factor
        // becomes 4 / 3.5.
        if ((factor > 1.0f && scale < mInitScale * MAX_SCALE_TIMES) || (factor < 1.0f && scale > mInitScale)) {
            if (scale * factor < mInitScale) {
                factor = mInitScale / scale;
            }
            if (scale * factor > mInitScale * MAX_SCALE_TIMES) {
                factor = mInitScale * MAX_SCALE_TIMES / scale;
            }
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            checkBorder();
            setImageMatrix(mMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // 多指时以各触点的中心作为拖动位置
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        // When fingers are added or lifted, the centre point jumps, so the reference resets to
        // avoid a sudden drag.
        if (pointerCount != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
        }
        mLastPointerCount = pointerCount;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroed so the first event of the next gesture counts as a count change and
                // resets the reference point.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 裁剪图片: 返回裁剪区 (正方形) 内显示的图像; 视图尚无尺寸时返回 null.
     */
    public Bitmap clip() {
        int side = clipSide();
        if (getWidth() <= 0 || getHeight() <= 0 || side <= 0) {
            return null;
        }
        // The whole view is drawn into a bitmap so the crop matches what is on screen, matrix
        // included.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        int top = Math.max(0, clipTop());
        // If the view is shorter than the square, top is clamped to 0 and the height cut to the
        // view: height 600 and side 800 give top 0 and h 600.
        int h = Math.min(side, getHeight() - top);
        return Bitmap.createBitmap(bitmap, mHorizontalPadding, top, side, h);
    }
}
