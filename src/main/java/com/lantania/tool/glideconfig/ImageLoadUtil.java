/*
 * Static helpers that start Glide loads from a URL or model into an ImageView, each choosing the
 * lifecycle owner (Context, Fragment, Activity, FragmentActivity or View), a placeholder or error
 * resource, cross-fading and optional corner or circle cropping. Most helpers handle a null or
 * empty URL by setting the default resource directly and never starting a request. Several attach
 * a RequestListener that resizes the view's height, once the drawable is ready, to keep the
 * image's aspect ratio at the view's current width. RoundTransform is a Glide bitmap
 * transformation that rounds corners by a radius given in dp, and it supplies the cache key,
 * equals and hashCode that Glide needs to cache and reuse transformed results.
 */
package com.lantania.tool.glideconfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

/**
 * 图片加载类
 */
public class ImageLoadUtil {
    /**
     * Uses the plain Glide builder and does not check the URL, so a null or empty URL goes to
     * Glide while the placeholder shows. CircleCrop produces a circular bitmap.
     */
    public static void loadCircleImage(Context ctx, String imgUrl, ImageView imgContent, int defaultResid) {
        Glide.with(ctx).load(imgUrl)
                .placeholder(defaultResid)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imgContent);
    }

    public static void loadCircleImage(Fragment ctx, String imgUrl, ImageView imgContent, int defaultResid) {
        Glide.with(ctx).load(imgUrl)
                .placeholder(defaultResid)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imgContent);
    }

    /**
     * The radius goes to RoundedCorners, which reads it as pixels, unlike the dp radius used by
     * RoundTransform below.
     */
    public static void loadCornerListImage(Context ctx, String imgUrl, ImageView imgContent, int defaultResid, int radius) {
        if (TextUtils.isEmpty(imgUrl)) {
            imgContent.setImageResource(defaultResid);
            return;
        }
        GlideApp.with(ctx)
                .asDrawable()
                .placeholder(defaultResid)
                .load(imgUrl)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(imgContent);
    }

    //获取视频的帧图片
    public static void loadNetVideoThumb(Context ctx, String videoUrl, ImageView imageView) {
        // Glide's frame option is in microseconds, so 1000000 asks for the frame at one second
        // into the video. Decoded thumbnails skip the memory cache but are stored on disk.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .frame(1000000);
        // The returned options are not reassigned, so centerCrop has effect only because it
        // changes these unlocked options in place.
        options.centerCrop();
        Glide.with(ctx)
                .load(videoUrl)
                .apply(options)
                .into(imageView);
    }

    //普通操作
    public static void loadNormalImage(Context ctx, String url, ImageView iv, int defaultResid) {
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(defaultResid);
            return;
        }
        // Sets only an error resource, so the view keeps its previous content while loading and
        // shows the default only if the load fails.
        GlideApp.with(ctx)
                .asDrawable()
                .error(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .into(iv);
    }

    //普通操作
    public static void loadNormalImage(Activity act, String url, ImageView iv, int defaultResid) {
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(defaultResid);
            return;
        }
        // Unlike the Context variant, this one shows the default as a placeholder and sets no
        // error image.
        GlideApp.with(act)
                .asDrawable()
                .placeholder(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .into(iv);
    }

    //带圆角的普通操作
    public static void loadNormalImage(Activity act, String url, ImageView iv, int defaultResid, int radius) {
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(defaultResid);
            return;
        }
        // Radius is in pixels here, because RoundedCorners is used and not RoundTransform.
        GlideApp.with(act)
                .asDrawable()
                .error(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(iv);
    }

    //普通操作
    public static void loadNormalImage(Fragment fragment, String url, ImageView iv, int defaultResid) {
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(defaultResid);
            return;
        }
        // Binding to the fragment cancels the request when that fragment stops or is destroyed.
        GlideApp.with(fragment)
                .asDrawable()
                .placeholder(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .into(iv);
    }

    //普通操作 按控件宽度等比调整高度
    public static void loadNormalImage(FragmentActivity act, String url, ImageView imageView, int defaultResid) {

        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResid);
            return;
        }
        GlideApp.with(act)
                .asDrawable()
                .error(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, which then shows the
                        // error resource.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Height is derived from the view's current width minus horizontal
                        // padding, scaled by the drawable's aspect ratio, then vertical padding is
                        // added back. Example: width 500 with 10 px padding on each side gives
                        // 480; a 960x640 drawable gives ratio 0.5, so height is 320 plus the top
                        // and bottom padding.
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                        int imageWidth = imageView.getWidth();
                        float ratio = (float)(imageWidth-imageView.getPaddingLeft()-imageView.getPaddingRight())/resource.getIntrinsicWidth();

                        layoutParams.height = Math.round(resource.getIntrinsicHeight() * ratio)+imageView.getPaddingTop()+imageView.getPaddingBottom();
                        imageView.setLayoutParams(layoutParams);
                        // Returning false lets Glide still put the drawable into the view after
                        // the layout change.
                        return false;
                    }
                })
                .into(imageView);
    }

    //普通操作 按控件宽度等比调整高度
    public static void loadOriginImage(Context ctx, String url, ImageView imageView, int defaultResid) {

        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResid);
            return;
        }
        GlideApp.with(ctx)
                .asDrawable()
                .error(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Same aspect-ratio resize as the FragmentActivity variant, but the
                        // request follows the given Context's lifecycle.
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                        int imageWidth = imageView.getWidth();
                        float ratio = (float)(imageWidth-imageView.getPaddingLeft()-imageView.getPaddingRight())/resource.getIntrinsicWidth();

                        layoutParams.height = Math.round(resource.getIntrinsicHeight() * ratio)+imageView.getPaddingTop()+imageView.getPaddingBottom();
                        imageView.setLayoutParams(layoutParams);
                        return false;
                    }
                })
                .into(imageView);
    }

    //普通操作
    public static void loadNormalImage(View view, String url, ImageView iv, int defaultResid) {
        // No empty-URL check here; a null or empty URL is passed to Glide, which leaves the
        // placeholder shown.
        GlideApp.with(view)
                .asDrawable()
                .placeholder(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .into(iv);
    }

    //按原图尺寸加载
    public static void loadNormalImageActivity(Context ctx, String url, ImageView imageView, int defaultResid) {
        // Passing false means the listener never resizes the view.
        loadNormalImageActivity(ctx, url, imageView, defaultResid, false);
    }

    //按原图尺寸加载，isOrigion 为 true 时按控件宽度等比调整高度
    public static void loadNormalImageActivity(Context ctx, String url, ImageView imageView, int defaultResid, boolean isOrigion) {
        // SIZE_ORIGINAL makes Glide decode at the source dimensions instead of downsampling to the
        // view's size; no cross-fade is applied.
        GlideApp.with(ctx)
                .asDrawable()
                .placeholder(defaultResid)
                .load(url)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (!isOrigion) {
                            // With isOrigion false the listener changes nothing and Glide sets the
                            // drawable as usual.
                            return false;
                        }
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                        int imageWidth = imageView.getWidth();
                        float ratio = (float)(imageWidth-imageView.getPaddingLeft()-imageView.getPaddingRight())/resource.getIntrinsicWidth();

                        layoutParams.height = Math.round(resource.getIntrinsicHeight() * ratio)+imageView.getPaddingTop()+imageView.getPaddingBottom();
                        imageView.setLayoutParams(layoutParams);
                        return false;
                    }
                })
                .into(imageView);
    }

    //带圆角的普通操作，radius 单位为 dp
    public static void loadNormalImage(Context ctx, String url, ImageView iv, int defaultResid, int radius) {
        GlideApp.with(ctx)
                .asDrawable()
                .placeholder(defaultResid)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())//渐显
                .transform(new RoundTransform(radius))
                .into(iv);
    }

    /**
     * Rounds the corners of the whole bitmap with a dp radius; Glide compares instances through
     * equals, hashCode and the disk cache key, so all three are built from the class name and the
     * pixel radius.
     */
    public static class RoundTransform extends BitmapTransformation {

        private float mRadius = 0f;

        public RoundTransform(int dp) {
            // Converts dp to pixels using the system display density. Example: density 3.0 and 8
            // dp give a radius of 24 px.
            mRadius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The requested output size is ignored; the result always has the source bitmap's
            // width and height.
            return roundCrop(pool, toTransform);

        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Putting the radius into the key stores bitmaps with different radii as separate disk
            // cache entries.
            messageDigest.update((RoundTransform.class.getName() + mRadius).getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            // Two transforms are equal only when their pixel radii are exactly equal, which keeps
            // them consistent with hashCode and the cache key.
            return o instanceof RoundTransform && ((RoundTransform) o).mRadius == mRadius;
        }

        @Override
        public int hashCode() {
            return Util.hashCode(RoundTransform.class.getName().hashCode(), Util.hashCode(mRadius));
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) {
                return null;
            }

            // Takes a same-size ARGB_8888 bitmap from Glide's pool and creates a new one only when
            // the pool returns nothing; ARGB_8888 keeps an alpha channel so the corners can be
            // transparent.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            //创建画布
            Canvas canvas = new Canvas(result);
            //创建画笔
            Paint paint = new Paint();
            // The CLAMP shader fills the drawn shape with the source pixels at their own
            // positions, so the rounded rectangle below paints the image and leaves the corners
            // outside it unpainted.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            //抗锯齿
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            // The rectangle covers the whole bitmap, so only the four corners are trimmed, each by
            // mRadius pixels in x and y.
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
            return result;
        }
    }
}
