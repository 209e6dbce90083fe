/*
 * Receives the WeChat SDK callback after a login authorization request and turns the returned code
 * into a backend login. handleIntent parses the delivered intent and calls onResp here. Only a
 * successful SendAuth response goes on, and every other response closes the activity.
 * requestWxLogin posts the code and branches on the reply. A non-empty openid while logged out
 * opens BindUserInfoActivity with the WeChat profile. A non-empty openid while logged in calls
 * requestBindWx to link the account. An empty openid means the reply already carries login values
 * to store.
 */
package com.lantania.zt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantania.tool.base.AppManager;
import com.lantania.zt.activity.BindUserInfoActivity;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.dto.DTOLogin;
import com.lantania.zt.param.ParamBindWx;
import com.lantania.zt.param.ParamWxLogin;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultBindWx;
import com.lantania.zt.result.ResultWxLogin;
import com.lantania.zt.util.AnalysisUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String APP_ID = "YOUR_WX_APP_ID";
    IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API has to exist before the handleIntent call below, which reads the launching
        // intent and calls onReq or onResp on this activity.
        mApi = WXAPIFactory.createWXAPI(ZTApp.getInstance(), APP_ID, true);
        mApi.registerApp(APP_ID);

        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // When a running instance is reused, the new callback arrives here and not in onCreate.
        // setIntent keeps getIntent in step with it before it is handled the same way.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && (resp instanceof SendAuth.Resp)) {
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            AppManager.getInstance().removeActivityFromStack(LoginActivity.class);
            requestWxLogin(sendAuthResp.code);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    private void requestBindWx(String openid, final String icon) {
        ParamBindWx param = new ParamBindWx();
        param.wxopenid = openid;
        // On success the bound state and the WeChat avatar URL are saved locally before the
        // activity closes.
        ReqUtil.createRestAPI().requestBindWx(param).enqueue(new ZTNetCallBack<ResultBindWx>() {
            @Override
            public void onSuccess(ResultBindWx response) {
                // 绑定成功
                UserConfig.setWxBindState(true);
                UserConfig.setUserIcon(icon);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void requestWxLogin(String code) {
        ParamWxLogin param = new ParamWxLogin();
        param.code = code;
        ReqUtil.createRestAPI().requestWxLogin(param).enqueue(new ZTNetCallBack<ResultWxLogin>() {
            @Override
            public void onSuccess(ResultWxLogin response) {
                // 登录
                if (!TextUtils.isEmpty(response.data.openid)) {
                    // 登录状态
                    if (UserConfig.isLogout()) {
                        // 跳转到绑定账户页
                        Intent intent = new Intent(WXEntryActivity.this, BindUserInfoActivity.class);
                        // The receiving screen has to read these values under the same keys:
                        // openId, nickName and headImgUrl.
                        intent.putExtra("openId", response.data.openid);
                        intent.putExtra("nickName", response.data.nickName);
                        intent.putExtra("headImgUrl", response.data.headImgUrl);
                        startActivity(intent);
                        finish();
                    } else {
                        // 执行绑定接口
                        requestBindWx(response.data.openid, response.data.headImgUrl);
                    }
                } else {
                    // An empty openid marks a completed login. The account is recorded as bound to
                    // WeChat, and the three returned login values are saved as the user's session.
                    UserConfig.setWxBindState(true);
                    DTOLogin loginInfo = new DTOLogin();
                    loginInfo.userShareCode = response.data.userShareCode;
                    loginInfo.ztLoginToken = response.data.ztLoginToken;
                    loginInfo.ztLoginCode = response.data.ztLoginCode;
                    UserConfig.saveUserInfo(loginInfo);
                    // Records a successful WeChat sign-in as a signResult event with an empty
                    // fail_reason.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("sign_type", "微信");
                        object.put("is_success", true);
                        object.put("fail_reason", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisUtil.addEvent("signResult", object);
                    finish();
                }

            }

            @Override
            public void onFailed(String code, String msg) {
                JSONObject object = new JSONObject();
                try {
                    object.put("sign_type", "微信");
                    object.put("is_success", false);
                    // Concatenating with "" turns a null message into the text "null", so the key
                    // is still written.
                    object.put("fail_reason", "" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("signResult", object);
            }

            @Override
            public void onNetError() {

            }
        });
    }

}
