/*
 * Checks runtime permissions with AndPermission: when all are already held, the granted callback
 * runs at once; otherwise a request is made and its result goes to the granted or denied callback.
 * Either callback may be null and is then skipped.
 */
package com.lantania.zt.util;

import android.app.Activity;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 运行时权限检查：已授予直接回调 onGranted，否则申请，结果回调 onGranted / onUnGranted。
 */
public class PermissionUtil {

    public interface GrantedCallback {
        void onGranted();
    }

    public interface UnGrantedCallback {
        void onUnGranted();
    }

    public static void checkPermission(Activity activity, final GrantedCallback grantedCallback,
                                       final UnGrantedCallback unGrantedCallback, String... permissions) {
        // Already granted: the callback runs synchronously on the caller's thread and no request
        // is shown.
        if (AndPermission.hasPermissions(activity, permissions)) {
            if (grantedCallback != null) {
                grantedCallback.onGranted();
            }
            return;
        }
        // The lists of permission names passed to each action are ignored, so callers learn only
        // the outcome.
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (grantedCallback != null) {
                            grantedCallback.onGranted();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (unGrantedCallback != null) {
                            unGrantedCallback.onUnGranted();
                        }
                    }
                })
                .start();
    }
}
