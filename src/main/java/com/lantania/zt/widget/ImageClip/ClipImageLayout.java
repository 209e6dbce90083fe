/*
 * Hosts a crop screen built from a zoomable image view and a crop-border view, stacked at full
 * size, with a 40dp progress bar centred on top until the image arrives. Both child views get the
 * same horizontal padding, so the border and the image area line up. setClipImage decodes the file
 * on a background task and shrinks its JPEG size if it is large. The result goes to the zoom view
 * on the UI thread, and the progress bar is hidden. clip then hands the cropping to the zoom view.
 */
package com.lantania.zt.widget.ImageClip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lantania.zt.util.DipUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ClipImageLayout extends RelativeLayout{
    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipBorderView;
    private final ProgressBar progressBar;

    /**
     * 横向边距，默认20dp，构造时换算为px
     */
    private int mHorizontalPadding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        mZoomImageView = new ClipZoomImageView(context);
        mClipBorderView = new ClipImageBorderView(context);

        android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        // The order of addView sets the drawing order: the border view is drawn over the image,
        // and the progress bar added next is drawn over both.
        this.addView(mZoomImageView,lp);
        this.addView(mClipBorderView,lp);

        //初始化加载进度（显示加载进度）
        progressBar = new ProgressBar(getContext());
        this.addView(progressBar, DipUtil.dip2px(40f), DipUtil.dip2px(40f));
        LayoutParams pLp = (LayoutParams)progressBar.getLayoutParams();
        pLp.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(pLp);

        // 计算padding的px
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipBorderView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * 设置横向padding
     * @param mHorizontalPadding
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // Takes pixels as given, with no dp conversion, and replaces the value converted in the
        // constructor. Both children get the same value, as in the constructor.
        this.mHorizontalPadding = mHorizontalPadding;
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipBorderView.setHorizontalPadding(mHorizontalPadding);
    }

    /**
     * 裁切图片
     * 
     * @return
     */
    public Bitmap clip(){
        return mZoomImageView.clip();
    }

    /**
     * 设置需要剪切的图片
     * @param imagePath 图片路径
     */
    public void setClipImage(String imagePath){
        // Each call starts a new task. The progress bar is hidden when a task finishes, and
        // nothing here shows it again.
        new ZoomTask().execute(imagePath);
    }

    private class ZoomTask extends AsyncTask<String, Integer, Bitmap>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread. A null varargs array or an undecodable path yields null,
            // and onPostExecute still passes that null to the zoom view.
            if(params==null){
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
            if(bitmap==null){
                return null;
            }
            return bitmapZoom(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, so the views can be changed here.
            progressBar.setVisibility(GONE);
            progressBar.clearAnimation();
            mZoomImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 图片压缩
     * @param bitmap
     * @return
     */
    private Bitmap bitmapZoom(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        // Integer division floors to whole KB, so compression starts at 1,049,600 bytes (1025 KB).
        // At 1,049,599 bytes the result is 1024, and the original bitmap is returned unchanged.
        if(baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩
            // Each pass clears the buffer and re-encodes the original bitmap at a quality 10
            // points lower (90, 80, 70...) until the JPEG is at most 1024 KB.
            while (baos.toByteArray().length / 1024 > 1024) {
                baos.reset();//重置baos即清空baos
                options -= 10 ;//每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            }
            // Only the re-encoded case is decoded again, which gives a bitmap with the JPEG loss
            // applied. Below the threshold, the bitmap decoded from the file is returned as is.
            bitmap =  BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        }

        return bitmap;
    }

    /**
     * 获取本地图片
     * @param path
     * @return
     */
    public static Bitmap getLocalOrNetBitmap(String path) {
        // Reads only a local file path. Try-with-resources closes the stream, and a failure to
        // open or close it returns null instead of throwing.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 判断图片尺寸是否超过最大纹理尺寸
     * @param bitmap
     * @return
     */
    public boolean isNeedScale(Bitmap bitmap) {
        int[] maxTextureSize = new int[1];
        // Fills the array with the largest texture side that OpenGL ES reports. The method returns
        // true when either side of the bitmap exceeds it.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        if (maxTextureSize[0] < bitmap.getHeight() || maxTextureSize[0] < bitmap.getWidth()) {
            return true;
        }
        return false;
    }

}
