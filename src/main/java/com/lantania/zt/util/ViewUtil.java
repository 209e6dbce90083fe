/*
 * Static helpers for screen metrics and the soft keyboard. Status bar height comes from system
 * resources and screen width from a context. Hiding the keyboard needs only a window token.
 * Keyboard height uses window insets on Android 11 and later, and on older releases compares the
 * visible frame with the root view height.
 */
package com.lantania.zt.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕、状态栏与软键盘相关工具。
 */
public class ViewUtil {

    /**
     * 状态栏高度（px），取系统 dimen status_bar_height，取不到为 0。
     */
    public static int getStatusBarHeight() {
        // System resources need no Context, so this works before any Activity exists.
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 收起软键盘。
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // hideSoftInputFromWindow only needs a window token, so with nothing focused the decor
        // view of the same window supplies it.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 当前软键盘高度（px），键盘未弹出时为 0。
     */
    public static int getKeyBoardHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null || !insets.isVisible(WindowInsets.Type.ime())) {
                return 0;
            }
            // The IME inset is measured from the screen bottom and includes the navigation bar, so
            // that bar is subtracted: IME 900 and bar 130 give 770, and max keeps a negative
            // result at 0.
            return Math.max(0, insets.getInsets(WindowInsets.Type.ime()).bottom
                    - insets.getInsets(WindowInsets.Type.navigationBars()).bottom);
        }
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = decorView.getRootView().getHeight();
        // Example: root height 2000 and visible bottom 1200 give 800, which is above 2000 / 4 =
        // 500, so 800 is returned.
        int diff = screenHeight - rect.bottom;
        // 导航栏等小于屏高 1/4 的差值不算键盘
        return diff > screenHeight / 4 ? diff : 0;
    }
}
