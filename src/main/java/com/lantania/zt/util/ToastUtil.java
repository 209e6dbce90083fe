/*
 * Shows a short, centered toast on the application context. It skips null or empty text and does
 * nothing while ZTApp has no instance.
 */
package com.lantania.zt.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.lantania.zt.app.ZTApp;

public class ToastUtil {
    /**
     * Holds only the most recent toast; each call replaces it with a newly made one.
     */
    private static Toast toast;

    public static void Toast(String s) {
        ZTApp mApplication = ZTApp.getInstance();
        if (mApplication != null) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            toast = Toast.makeText(mApplication, s, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setText(s);
            toast.show();
        }
    }
}
