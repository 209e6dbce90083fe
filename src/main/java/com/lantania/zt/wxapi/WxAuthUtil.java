/*
 * Starts WeChat login authorization from anywhere in the app through one shared API instance. That
 * instance is created and registered once, when the class loads.
 */
package com.lantania.zt.wxapi;

import com.lantania.zt.app.ZTApp;
import com.lantania.zt.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxAuthUtil {
    private final static String APP_ID = "YOUR_WX_APP_ID";
    private static IWXAPI mApi = WXAPIFactory.createWXAPI(ZTApp.getInstance(), APP_ID, true);

    static {
        mApi.registerApp(APP_ID);
    }

    /**
     * 调用微信登录授权
     */
    public static void reqAuth() {
        if (!mApi.isWXAppInstalled()) {
            ToastUtil.Toast("请先安装微信App");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests profile access. The state value "zt" comes back in the
        // response, which WXEntryActivity.onResp handles.
        req.scope = "snsapi_userinfo";
        req.state = "zt";
        mApi.sendReq(req);
    }

}
