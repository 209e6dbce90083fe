/*
 * Converts between dp and px using the app's stored screen density, or the system display density
 * when none is stored.
 */
package com.lantania.zt.util;

import android.content.res.Resources;

import com.lantania.zt.app.ZTApp;

/**
 * dp 与 px 换算（按屏幕密度）。
 */
public class DipUtil {

    private static float density() {
        // Only a positive stored density is used, so an unset value of 0 falls back to the system
        // metrics.
        if (ZTApp.sDensity > 0) {
            return ZTApp.sDensity;
        }
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5, which is 28.
        return (int) (dpValue * density() + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / density() + 0.5f);
    }
}
