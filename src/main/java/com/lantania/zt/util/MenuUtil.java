/*
 * Opens a menu entry's web page, gated on login and optionally on real-name status. An empty path
 * does nothing, and a logged-out user is sent to LoginActivity when login is required. Otherwise
 * the URL goes as the "url" extra to WebViewActivity or HBJSBridgeWebViewActivity. With the
 * real-name check on, the page opens only after an asynchronous request reports authStatus "1", so
 * the activity starts later, from the callback.
 */
package com.lantania.zt.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.RealNameActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultRealNameStatus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MenuUtil {

    /**
     * Passes showTopTitle as false.
     */
    public static void onMenuClick(Context ctx, boolean isLogin, boolean isOpenCheckRealName, String path) {
        onMenuClick(ctx, isLogin, isOpenCheckRealName, path, false);
    }

    public static void onMenuClick(Context ctx, boolean isLogin, boolean isOpenCheckRealName, String path, boolean showTopTitle) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Login is checked before the real-name request, so a logged-out user never triggers that
        // request.
        if (isLogin) {
            if (UserConfig.isLogout()) {
                ctx.startActivity(new Intent(ctx, LoginActivity.class));
                return;
            }
        }

        if (isOpenCheckRealName) {
            //检查实名
            ReqUtil.createRestAPI().requestIfRealName().enqueue(new ZTNetCallBack<ResultRealNameStatus>() {
                @Override
                public void onSuccess(ResultRealNameStatus result) {
                    // Only the exact string "1" counts as verified. Any other status, including a
                    // null authStatus, shows the alert whose button leads to RealNameActivity.
                    if ("1".equals(result.data.authStatus)) {

                        Class<?> clx;
                        // In this branch, a path containing "baibao" also selects the bridge
                        // activity. The branch without the real-name check looks only at
                        // showTopTitle.
                        if (showTopTitle || path.contains("baibao")) {
                            clx = HBJSBridgeWebViewActivity.class;
                        } else {
                            clx = WebViewActivity.class;
                        }

                        Intent intent = new Intent(ctx, clx);
                        intent.putExtra("url", path);
                        ctx.startActivity(intent);
                    } else {
                        DialogUtil.showIOSStyleAlert(ctx, "确定", "请先实名认证",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ctx, RealNameActivity.class);
                                        ctx.startActivity(intent);
                                        // Reports the dialog button click to the analytics SDK
                                        // after starting the activity.
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                    }
                }

                // Request failures and network errors are ignored, so no page opens and nothing is
                // shown to the user.
                @Override
                public void onFailed(String code, String msg) {

                }

                @Override
                public void onNetError() {

                }
            });
        } else {
            Class<?> clx;
            if (showTopTitle) {
                clx = HBJSBridgeWebViewActivity.class;
            } else {
                clx = WebViewActivity.class;
            }
            Intent intent = new Intent(ctx, clx);
            intent.putExtra("url", path);
            ctx.startActivity(intent);
        }
    }
}
