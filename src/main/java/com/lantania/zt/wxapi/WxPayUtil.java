/*
 * Launches a WeChat payment. Each instance creates and registers its own API. pay copies the
 * caller's order fields into a PayReq under the fixed app ID and sends it, and the result comes
 * back through WXPayEntryActivity.
 */
package com.lantania.zt.wxapi;

import com.lantania.zt.app.ZTApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayUtil {

    private final static String APP_ID = "YOUR_WX_PAY_APP_ID";
    private final static String key = "YOUR_WX_PAY_KEY";

    private IWXAPI mApi;

    public WxPayUtil() {

        mApi = WXAPIFactory.createWXAPI(ZTApp.getInstance(), APP_ID, true);

        mApi.registerApp(APP_ID);
    }

    public void pay(String partnerid,
                    String prepayid,
                    String noncestr, String timeStamp, String packageValue, String sign, String extraData) {
        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        // The sign is passed through unchanged, so every other field must match the values it was
        // computed over.
        request.sign = sign;
        request.extData = extraData;
        mApi.sendReq(request);
    }
}
