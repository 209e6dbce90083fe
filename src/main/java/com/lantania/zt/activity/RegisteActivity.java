/*
 * Runs the phone-number sign-up screen. Each edit to the phone, SMS code or password fields reruns
 * checkRegisterReady, which enables or disables the register button. Requesting a code is a chain
 * of calls: requestValidPhone asks the server whether the number is taken, then shows an
 * image-code dialog, whose result is passed to requestMsgCode. Submitting goes through onClick,
 * which requires the agreement box (hasChecked) to be ticked, then requestRegiste, which checks
 * every field again before sending. A successful registration stores the user, posts an event,
 * logs an analytics result and closes the screen.
 */
package com.lantania.zt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamCheckRegiste;
import com.lantania.zt.param.ParamRegiste;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultBoolean;
import com.lantania.zt.result.ResultLogin;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.OnCodeSelectListener;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.util.ViewUtil;
import com.lantania.zt.widget.BDTCodeInputLayout;
import com.lantania.zt.widget.BDTPassInputLayout;
import com.lantania.zt.widget.BDTPhoneInputLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * @Description 注册
 */
public class RegisteActivity extends BaseZTActivity implements View.OnClickListener {

    private FrameLayout mFlAdBanner;
    private BDTPhoneInputLayout registe_phone_input;
    private BDTCodeInputLayout registe_code_input;
    private BDTPassInputLayout registe_pass_input, registe_confirm_pass_input;
    private Button mRegisteBtn;
    private ImageView mCheckIv;

    /**
     * Whether the agreement box is ticked; it starts unticked, and the register button refuses to
     * submit until it is true.
     */
    private boolean hasChecked = false;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_registe;
    }

    @Override
    protected void initView() {
        // Pushes the title bar below the status bar by padding its top with the status bar height.
        findViewById(R.id.title_layout).setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisteActivity.this.onBackClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        registe_phone_input = findViewById(R.id.registe_phone_input);
        registe_code_input = findViewById(R.id.registe_code_input);
        registe_pass_input = findViewById(R.id.registe_pass_input);
        registe_confirm_pass_input = findViewById(R.id.registe_confirm_pass_input);
        // Both password inputs use the same widget, so only the confirm field has its hint
        // replaced.
        registe_confirm_pass_input.input_layout.setHint("请再次输入登录密码");
        mCheckIv = findViewById(R.id.check_iv);
        mRegisteBtn = (Button) findViewById(R.id.btn_register);
        mFlAdBanner = (FrameLayout) findViewById(R.id.fl_ad_banner);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Called once here so the button starts disabled while every field is still empty.
        checkRegisterReady();
    }

    @Override
    protected void initData() {
        requestAdBannerData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a user is logged in when the screen comes back to the front, including after another
        // screen logged them in, the screen closes itself.
        if (!UserConfig.isLogout()) {
            finish();
        }
    }

    @Override
    protected void initAction() {
        mRegisteBtn.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_zhengce).setOnClickListener(this);
        registe_phone_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(registe_phone_input.edt_input.getText())) {
                    registe_phone_input.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    registe_phone_input.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                // Spaces are removed before validation, so a number typed in groups such as "138
                // 0000 0000" is checked as eleven digits.
                String phoneNumber = s.toString().replaceAll(" ", "");
                // The get-code button is usable only while the number passes
                // CommonUtil.isphoneNumber; it is recoloured at the same time so its look matches
                // its state.
                if (CommonUtil.isphoneNumber(phoneNumber)) {
                    registe_code_input.code_input_get.setEnabled(true);
                    registe_code_input.code_input_get.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    registe_code_input.code_input_get.setEnabled(false);
                    registe_code_input.code_input_get.setTextColor(getResources().getColor(R.color.text_color_B3));
                }
                checkRegisterReady();
            }
        });
        registe_pass_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(registe_pass_input.edt_input.getText().toString())) {
                    registe_pass_input.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    registe_pass_input.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkRegisterReady();
            }
        });
        registe_confirm_pass_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(registe_confirm_pass_input.edt_input.getText().toString())) {
                    registe_confirm_pass_input.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    registe_confirm_pass_input.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkRegisterReady();
            }
        });
        registe_code_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRegisterReady();
            }
        });
        // Tapping get-code first asks whether the number is registered; no SMS is requested
        // directly from here.
        registe_code_input.getCodeListener(new BDTCodeInputLayout.GetCodeListener() {
            @Override
            public void click() {
                requestValidPhone(registe_phone_input.getText());
            }
        });
        mCheckIv.setOnClickListener(this);
        findViewById(R.id.protocol_desc).setOnClickListener(this);
    }

    /**
     * Enables the register button only when the phone is non-empty and valid, the code and both
     * passwords are non-empty, and each password has at least 6 characters. For example, with
     * password "abc12" (5 characters) the button stays disabled. Password content, a matching
     * confirm field and the code length are not checked here; requestRegiste checks them on
     * submit.
     */
    private void checkRegisterReady() {
        if (!TextUtils.isEmpty(registe_phone_input.getText()) && CommonUtil.isphoneNumber(registe_phone_input.getText())
                && !TextUtils.isEmpty(registe_code_input.getText())
                && !TextUtils.isEmpty(registe_pass_input.getText())
                && !TextUtils.isEmpty(registe_confirm_pass_input.getText())
        ) {
            if (registe_pass_input.getText().length() >= 6 && registe_confirm_pass_input.getText().length() >= 6) {
                mRegisteBtn.setEnabled(true);
                mRegisteBtn.setTextColor(getResources().getColor(R.color.white));
                mRegisteBtn.setBackgroundResource(R.drawable.btn_orange_24);
                // Returning early skips the disabled styling below; any path that does not return
                // falls through to it.
                return;
            }
        }
        mRegisteBtn.setEnabled(false);
        mRegisteBtn.setTextColor(getResources().getColor(R.color.white));
        mRegisteBtn.setBackgroundResource(R.drawable.btn_slight_orange_24);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the screen that started this one can tell that no
        // registration happened.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.check_iv:
            // The checkbox icon and the agreement text next to it share one toggle, so tapping
            // either flips hasChecked and swaps the icon.
            case R.id.protocol_desc:
                hasChecked = !hasChecked;
                if (hasChecked) {
                    mCheckIv.setImageResource(R.drawable.icon_checked);
                } else {
                    mCheckIv.setImageResource(R.drawable.icon_not_check);
                }
                break;
            case R.id.tv_agreement:
                startWebActivity();
                break;
            case R.id.btn_register:
                if (!hasChecked) {
                    ToastUtil.Toast("请先勾选《用户协议》《隐私政策》");
                    // The click is tracked here because the return skips the tracking call at the
                    // end of the method.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                requestRegiste();
                break;
            case R.id.tv_login:
                Intent intent = new Intent();
                // The typed phone number is sent both as this screen's result and to the login
                // screen it opens, under the same "mobileId" key.
                intent.putExtra("mobileId", registe_phone_input.getText());
                setResult(RESULT_OK, intent);
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_zhengce:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("url", Constant.PRIVACY_PROTOCOL);
                startActivity(intent2);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void startWebActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", Constant.USER_PROTOCOL);
        startActivity(intent);
    }


    private void requestAdBannerData() {
    }

    private void requestValidPhone(String value) {
        ParamCheckRegiste paramCheckRegiste = new ParamCheckRegiste();
        paramCheckRegiste.phone = value;
        // Server check of whether the number is already registered; the answer arrives
        // asynchronously in onSuccess.
        Call<ResultBoolean> call = ReqUtil.createRestAPI().requestChekRegiste(paramCheckRegiste);
        call.enqueue(new ZTNetCallBack<ResultBoolean>() {

            @Override
            public void onSuccess(ResultBoolean result) {
                // data is true when the number is already registered
                if (!result.data) {
                    // The dialog reports the entered image code and its sid; both are needed with
                    // the phone number to request the SMS.
                    DialogUtil.showVCodeAlert(RegisteActivity.this, new OnCodeSelectListener() {
                        @Override
                        public void onSelect(Dialog dialog, String vercode, String sid) {
                            requestMsgCode(dialog, vercode, sid);
                        }
                    });
                } else {
                    ToastUtil.Toast("该手机号码已被占用");
                }
            }

            @Override
            public void onFailed(String resultcode, String message) {
            }

            @Override
            public void onNetError() {
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                // onDismiss runs at the end of the request and hides any progress indicator from
                // the base activity.
                cancelProgress();
            }
        });
    }

    /**
     * Sends the SMS code request using the image code and sid from the dialog. Only emptiness and
     * a length of exactly 11 are checked here, not the number's format.
     */
    private void requestMsgCode(final Dialog dialog, String vercode, String sid) {
        String phone = registe_phone_input.getText();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        }
        if (phone.length() != 11) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }
        ParamSMSCode paramMsg = new ParamSMSCode();
        paramMsg.mobile = phone;
        paramMsg.randomCode = vercode;
        paramMsg.sid = sid;
        Call<ResultString> call = ReqUtil.createRestAPI().requestMsgCode(paramMsg);
        call.enqueue(new ZTNetCallBack<ResultString>() {

            @Override
            public void onSuccess(ResultString data) {
                // The code input is told a code was sent, and the dialog is closed only on
                // success, so after a failed request it stays open for another attempt.
                registe_code_input.setGetCode();
                dialog.cancel();
                ToastUtil.Toast("短信验证码已发送，请注意查收");
            }

            @Override
            public void onFailed(String resultcode, String message) {
            }

            @Override
            public void onNetError() {
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with one toast. Phone
     * non-empty and valid, code non-empty and exactly 6 characters, password non-empty and
     * accepted by CommonUtil.isPassword, then an exact match with the confirm field. Example: code
     * "12345" passes the emptiness check but fails the length check, so no request is sent.
     */
    private void requestRegiste() {
        String mobileStr = registe_phone_input.getText();
        String codeStr = registe_code_input.getText();
        String passStr = registe_pass_input.getText();
        String confirmPassStr = registe_confirm_pass_input.getText();

        if (TextUtils.isEmpty(mobileStr)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        }
        if (!CommonUtil.isphoneNumber(mobileStr)) {
            ToastUtil.Toast("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(codeStr)) {
            ToastUtil.Toast("短信验证码不能为空");
            return;
        }
        if (codeStr.length() != 6) {
            ToastUtil.Toast("请输入6位短信验证码");
            return;
        }
        if (TextUtils.isEmpty(passStr)) {
            ToastUtil.Toast("密码不能为空");
            return;
        }
        if (!CommonUtil.isPassword(passStr)) {
            ToastUtil.Toast("请设置6~12位数字+字母组合密码");
            return;
        }
        if (!passStr.equals(confirmPassStr)) {
            ToastUtil.Toast("密码输入不一致，请核实重新输入");
            return;
        }

        // Declared final so the callback below can read param.mobile after the request completes.
        final ParamRegiste param = new ParamRegiste();
        param.mobile = mobileStr;
        param.code = codeStr;
        param.password = passStr;
        showProgress("努力加载中...");
        Call<ResultLogin> call = ReqUtil.createRestAPI().requestRegiste(param);
        call.enqueue(new ZTNetCallBack<ResultLogin>() {

            @Override
            public void onSuccess(ResultLogin result) {
                // The phone is stored before the user info, and the event is posted only after
                // both are saved, so listeners see the new user's data.
                UserConfig.setUserPhone(param.mobile);
                UserConfig.saveUserInfo(result.data);
                // Any listener on the "action_registe" channel is notified of the new registration
                // with the value 1.
                LiveEventBus.get("action_registe").post(1);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("is_success", true);
                    jsonObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("registerResult", jsonObject);
                // On success the screen closes without setting a result.
                finish();
            }

            @Override
            public void onFailed(String resultcode, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("is_success", false);
                    // Concatenating with "" turns a null message into the text "null", so the
                    // fail_reason field is always a string.
                    jsonObject.put("fail_reason", "" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("registerResult", jsonObject);
            }

            @Override
            public void onNetError() {
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
