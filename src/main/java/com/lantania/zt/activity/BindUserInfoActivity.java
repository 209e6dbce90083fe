/*
 * Completes a WeChat sign-in by tying the WeChat account, passed in as an openId extra with its
 * nickname and avatar, to a phone number verified by SMS. The user enters a number and solves an
 * image code in a dialog. sendMsg then requests the SMS code, and countDownReceive locks the send
 * button for sixty seconds. bindInfo posts the number, the code and the openId; on success it
 * stores the returned user info, reports the outcome as an analytics event and broadcasts the
 * login screen's finish action. mTimer is shared between the countdown and onDestroy.
 */
package com.lantania.zt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantania.tool.config.Constant;
import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.param.ParamSmsLogin;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultLogin;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.DipUtil;
import com.lantania.zt.util.OnCodeSelectListener;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.widget.NumberEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登陆后绑定用户信息
 */
public class BindUserInfoActivity extends BaseZTActivity implements View.OnClickListener {
    private ImageView mUserIv;
    private TextView mNameTv;
    private NumberEditText mNumEdt;
    private TextView mMsgBtn;
    private EditText mMsgEdt;
    private ImageView mCheckIv;
    private TextView mProtocolTv;
    private Button mBindBtn;
    /**
     * Null until the first SMS code is sent; each successful send assigns a new 60-second timer
     * here.
     */
    private CountDownTimer mTimer;
    /**
     * WeChat open id from the launching intent's openId extra; bindInfo sends it unchanged as the
     * wxopenid field.
     */
    private String mOpenId;
    //是否同意协议
    private boolean isChecked = false;
    /**
     * Nickname and avatar URL of the WeChat account, read from the intent and used only to fill
     * the header.
     */
    private String nickName;
    private String headImgUrl;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_bind_user_info;
    }

    @Override
    protected void initView() {
        // The three extras are read before any view is set up; a missing extra leaves its field
        // null.
        mOpenId = getIntent().getStringExtra("openId");
        nickName = getIntent().getStringExtra("nickName");
        headImgUrl = getIntent().getStringExtra("headImgUrl");
        BDTTitleView mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                // The title bar's back arrow goes through onBackPressed, so it also shows the
                // cancel-binding confirmation instead of closing at once.
                onBackPressed();
            }
        });
        mUserIv = findViewById(R.id.user_iv);
        // Clips the avatar to a rounded rectangle sized to the view when the outline is requested,
        // with a corner radius of DipUtil.dip2px(24); the clip takes effect only with
        // setClipToOutline below.
        mUserIv.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(24));
            }
        });
        mUserIv.setClipToOutline(true);
        mNameTv = findViewById(R.id.name_tv);
        mNumEdt = findViewById(R.id.phone_input_edit);
        mMsgEdt = findViewById(R.id.msg_edt);
        mMsgBtn = findViewById(R.id.msg_btn);
        mCheckIv = findViewById(R.id.check_iv);
        mProtocolTv = findViewById(R.id.protocol_tv);
        mBindBtn = findViewById(R.id.btn_bind);
        // Offsets 6 to 17 run from the opening 《 to the end of the 17-character text, so only the
        // bracketed agreement title is coloured and tappable.
        SpannableString span = new SpannableString("已阅读并同意《用户注册和使用协议》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.argb(255, 255, 124, 56));
        span.setSpan(colorSpan, 6, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the title opens WebViewActivity on the user-agreement URL; updateDrawState keeps
        // the same orange and removes the default link underline.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(BindUserInfoActivity.this, WebViewActivity.class);
                intent.putExtra("url", Constant.USER_PROTOCOL);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.argb(255, 255, 124, 56));
                ds.setUnderlineText(false);
            }
        }, 6, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the title
        // would only be coloured.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTv.setText(span);
        mNameTv.setText(nickName);
        ImageLoadUtil.loadNormalImage(this, headImgUrl, mUserIv, R.drawable.icon_wx_default, 1);
        // When a user is already logged in, the number field is prefilled with the stored phone
        // and disabled, so only that number can be bound.
        if (!UserConfig.isLogout()) {
            mNumEdt.setText(UserConfig.getPhone());
            mNumEdt.setEnabled(false);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        mMsgBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        mCheckIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_btn://发送验证码
                // The number is checked only for being non-empty and exactly 11 characters before
                // the image-code dialog opens; a 10-digit entry shows the correct-number toast and
                // no dialog.
                if (TextUtils.isEmpty(mNumEdt.getString())) {
                    ToastUtil.Toast("请输入手机号");
                    break;
                }
                if (mNumEdt.getString().length() != 11) {
                    ToastUtil.Toast("请输入正确的手机号");
                    break;
                }
                // The dialog hands back the typed image code and its sid, and passes itself along
                // so sendMsg can dismiss it only after the SMS request succeeds.
                DialogUtil.showVCodeAlert(this, new OnCodeSelectListener() {
                    @Override
                    public void onSelect(Dialog dialog, String imgcode, String sid) {
                        sendMsg(dialog, imgcode, sid);
                    }
                });
                break;
            case R.id.check_iv://点击是否勾选使用协议
                if (isChecked) {
                    mCheckIv.setImageResource(R.drawable.icon_checked);
                    mBindBtn.setEnabled(true);
                    mBindBtn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mCheckIv.setImageResource(R.drawable.icon_not_check);
                    mBindBtn.setEnabled(false);
                    mBindBtn.setTextColor(getResources().getColor(R.color.white));
                }
                isChecked = !isChecked;
                break;
            case R.id.btn_bind://绑定登录信息
                bindInfo();
                break;
        }
        // Runs for every click, including ones stopped at a validation toast, because each case
        // only breaks out of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Repeats the phone checks at the moment the request is built, then sends the number, the
     * image code and the sid.
     */
    private void sendMsg(final Dialog dialog, String imgcode, String sid) {
        if (TextUtils.isEmpty(mNumEdt.getString())) {
            ToastUtil.Toast("请输入手机号");
            return;
        }
        if (mNumEdt.getString().length() != 11) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }
        ParamSMSCode paramSMSCode = new ParamSMSCode();
        paramSMSCode.mobile = mNumEdt.getString();
        paramSMSCode.randomCode = imgcode;
        paramSMSCode.sid = sid;
        // Only onSuccess changes the screen: it starts the countdown and cancels the image-code
        // dialog, so a failed request leaves the dialog open for another attempt.
        ReqUtil.createRestAPI().requestMsgCode(paramSMSCode).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {
                countDownReceive();
                dialog.cancel();
                ToastUtil.Toast("短信验证码已发送，请注意查收");
            }

            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                // Clears the activity's progress indicator once the callback reports dismissal.
                cancelProgress();
            }
        });
    }


    /**
     * The number must be 11 characters and the SMS code exactly 6; five code digits, for example,
     * stop here with the 6-digit toast. mobile is final because onSuccess stores it as the user's
     * phone.
     */
    private void bindInfo() {
        final String mobile = mNumEdt.getString();
        String msgCode = mMsgEdt.getText().toString();
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(msgCode) || msgCode.length() != 6) {
            ToastUtil.Toast("请输入6位手机验证码");
            return;
        }
        ParamSmsLogin paramSmsLogin = new ParamSmsLogin();
        paramSmsLogin.mobile = mobile;
        paramSmsLogin.code = msgCode;
        paramSmsLogin.wxopenid = mOpenId;
        ReqUtil.createRestAPI().requestSmsLogin(paramSmsLogin).enqueue(new ZTNetCallBack<ResultLogin>() {
            @Override
            public void onSuccess(ResultLogin result) {
                UserConfig.setUserPhone(mobile);
                UserConfig.saveUserInfo(result.data);
                // Both outcomes log signResult with the same three keys; a success sends an empty
                // fail_reason.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sign_type", "微信");
                    jsonObject.put("is_success", true);
                    jsonObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("signResult", jsonObject);
                // The screen closes only after a successful bind. A failure or network error
                // leaves the user here to retry. The login screen closes too.
                LocalBroadcastManager.getInstance(BindUserInfoActivity.this).sendBroadcast(new Intent(LoginActivity.FINISH_LOGIN_ACTION));
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sign_type", "微信");
                    jsonObject.put("is_success", false);
                    // Appending an empty string keeps the key present: a null msg becomes the text
                    // "null", whereas JSONObject.put with a null value would remove the key.
                    jsonObject.put("fail_reason", msg + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("signResult", jsonObject);
            }

            @Override
            public void onNetError() {

            }

        });
    }


    /**
     * Disables the send button and counts down from 60000 ms in 1000 ms ticks. Each tick shows
     * whole seconds left by integer division, so 42700 ms shows 已发送(42s). onFinish restores the
     * 重新发送 label, re-enables the button and switches its colour back.
     */
    private void countDownReceive() {
        ToastUtil.Toast("短信验证码已下发，请注意查收");
        //发送验证码后变为不可点击状态
        mMsgBtn.setEnabled(false);
        mMsgBtn.setClickable(false);
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                mMsgBtn.setText("已发送(" + second + "s)");
                mMsgBtn.setTextColor(getResources().getColor(R.color.text_color_b3));
            }

            @Override
            public void onFinish() {
                mMsgBtn.setText("重新发送");
                mMsgBtn.setEnabled(true);
                mMsgBtn.setClickable(true);
                mMsgBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
            }
        }.start();
    }

    /**
     * The confirmation dialog's listener is the only path to finish, and super.onBackPressed is
     * not called, so back never closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        DialogUtil.showIOSStyleAlert(this, "退出登录", "继续绑定", "登录尚未完成，是否取消绑定?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
