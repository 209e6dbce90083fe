/*
 * Copies a bitmap onto a white, opaque canvas of the same size for sharing.
 */
package com.lantania.zt.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 图片工具。
 */
public class BitmapUtil {

    /**
     * 分享给微信的图片：画在白底上（透明处不显示为黑色），返回新的不透明位图。
     */
    public static Bitmap getShareBitmap(Bitmap src) {
        // RGB_565 has no alpha channel, so the white fill is drawn first and transparent pixels
        // end up white instead of black.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        return out;
    }
}
