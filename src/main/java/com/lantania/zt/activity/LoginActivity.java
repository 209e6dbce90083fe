/*
 * Lets the user sign in with a phone number and either a password or an SMS code, using two panels
 * on one screen. initView fills the views and phone fields, initData registers two local broadcast
 * receivers, and initAction wires the text watchers and click handlers. Those handlers enable each
 * panel's buttons only when its inputs are ready. The field shownPanel records which panel is
 * visible and decides what back() does. The SMS path runs a registration check, an image-code
 * dialog and an SMS request before smsLogin, and both login paths save the user, log a signResult
 * event and call finish().
 */
package com.lantania.zt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamCheckRegiste;
import com.lantania.zt.param.ParamLogin;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.param.ParamSmsLogin;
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
import com.lantania.zt.widget.BDTCodeInputLayout;
import com.lantania.zt.widget.BDTPassInputLayout;
import com.lantania.zt.widget.BDTPhoneInputLayout;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.wxapi.WxAuthUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

//登录页
public class LoginActivity extends BaseZTActivity implements View.OnClickListener {
    /**
     * Key of the boolean intent extra read into isSingleValid; it defaults to false when the extra
     * is absent.
     */
    public static final String SINGLE = "single";
    /**
     * Key of the intent extra whose number, when present, replaces the remembered number in the
     * password panel's phone field.
     */
    public static final String MOBILE_ID = "mobileId";
    public static final String SOURCE_VALID = "source_valid";
    public static final String SOURCE = "source";
    /**
     * Local broadcast action; FinishLoginReceiver closes this screen when it arrives.
     */
    public static final String FINISH_LOGIN_ACTION = "CheckLoginFinish";
    /**
     * Local broadcast action that SetPasswordLoginShowReceiver answers by showing the password
     * panel.
     */
    public static final String SET_PASSWORD_SHOW = "set_password_show";
    private BDTPhoneInputLayout phone_num;
    private BDTPassInputLayout pass_num;
    private Button mLoginBtn;
    private TextView mFindPwd;
    private boolean isPassVisible = false;
    private TextView mToRegisteTv;
    /**
     * Number from the MOBILE_ID extra, applied to the password panel's phone field in initView.
     */
    private String mobile;
    private String source;

    private View passLoginTab, codeLoginTab;
    private AppCompatTextView passLoginTv, codeLoginTv;
    private View passLoginBl, codeLoginBl;

    private LinearLayout edt_layout, check_layout;
    private Button btn_login_check;
    private BDTPhoneInputLayout edt_mobile_id_check;
    private BDTCodeInputLayout edt_code_id_check;
    private BDTTitleView titleView;
    private boolean isSingleValid;
    /**
     * 0 while the password panel is shown, 1 while the SMS-code panel is shown; onClick and the
     * set-password receiver write it, and back() reads it.
     */
    private int shownPanel = 0;
    private long exitTime;
    private SetPasswordLoginShowReceiver showReceiver;
    private FinishLoginReceiver finishReceiver;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_layout);
        titleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        titleView.setTitleLayLineGone();


        phone_num = findViewById(R.id.phone_num);
        pass_num = findViewById(R.id.pass_num);
        pass_num.input_layout.setHint("请输入登录密码");
        mLoginBtn = findViewById(R.id.btn_login);
        btn_login_check = findViewById(R.id.btn_login_check);

        edt_mobile_id_check = findViewById(R.id.edt_mobile_id_check);
        edt_code_id_check = findViewById(R.id.edt_code_id_check);

        // The extras are read before the phone fields are filled, because mobile is needed below.
        mobile = getIntent().getStringExtra(MOBILE_ID);
        source = getIntent().getStringExtra(SOURCE);
        isSingleValid = getIntent().getBooleanExtra(SINGLE, false);
        edt_layout = findViewById(R.id.edt_layout);
        check_layout = findViewById(R.id.check_layout);

        mToRegisteTv = findViewById(R.id.to_regist_tv);
        // The last used number, if there is one, goes into both phone fields, and the SMS panel's
        // buttons are recomputed for it.
        if (!TextUtils.isEmpty(UserConfig.getLastMobile())) {
            phone_num.setText(UserConfig.getLastMobile());
            edt_mobile_id_check.setText(UserConfig.getLastMobile());
            checkNumberLoginReady();
        } else {
            phone_num.setText("");
        }

        // This runs after the remembered number is set, so a MOBILE_ID extra wins in the password
        // panel while the SMS panel keeps the remembered number.
        if (!TextUtils.isEmpty(mobile)) {
            phone_num.setText(mobile);
        }

        mFindPwd = findViewById(R.id.forget_password_tv);
        passLoginTab = findViewById(R.id.pass_login_layout);
        passLoginTv = findViewById(R.id.pass_label);
        passLoginBl = findViewById(R.id.pass_bottom_line);
        codeLoginTab = findViewById(R.id.code_login_layout);
        codeLoginTv = findViewById(R.id.code_label);
        codeLoginBl = findViewById(R.id.code_bottom_line);
        checkNumberlogin();

        // Both panels' buttons are set once here, so their state matches the filled fields without
        // waiting for an edit.
        checkLoginReady();//check login ready
        checkNumberLoginReady();
        // This callback sends the title's back button through back(), the same path that
        // onBackPressed uses.
        titleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                back();
            }
        });

    }

    /**
     * From the SMS-code panel (shownPanel 1) this returns to the password panel instead of
     * closing, and resets the type to 0. The tab labels and underlines are left as they are.
     */
    private void back() {
        if (shownPanel == 1) {
            edt_layout.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.VISIBLE);
            check_layout.setVisibility(View.GONE);
            shownPanel = 0;
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
        // Both receivers are registered with LocalBroadcastManager, so only broadcasts sent
        // through the app's local manager reach them; onDestroy unregisters them.
        IntentFilter filter = new IntentFilter(SET_PASSWORD_SHOW);
        showReceiver = new SetPasswordLoginShowReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(showReceiver, filter);
        IntentFilter finishFilter = new IntentFilter(FINISH_LOGIN_ACTION);
        finishReceiver = new FinishLoginReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, finishFilter);

    }

    @Override
    protected void initAction() {
        // Any value posted on the action_registe event closes this screen; observing with this
        // activity as owner ties the subscription to its lifecycle.
        LiveEventBus.get("action_registe", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                finish();
            }
        });
        mLoginBtn.setOnClickListener(this);
        btn_login_check.setOnClickListener(this);
        mToRegisteTv.setOnClickListener(this);
        mFindPwd.setOnClickListener(this);
        // Each phone and password watcher shows its clear icon only while the field has text, then
        // recomputes the matching panel's button state.
        phone_num.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(phone_num.edt_input.getText())) {
                    phone_num.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    phone_num.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkLoginReady();
            }
        });
        pass_num.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(pass_num.edt_input.getText())) {
                    pass_num.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    pass_num.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkLoginReady();
            }
        });
        edt_mobile_id_check.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(edt_mobile_id_check.edt_input.getText())) {
                    edt_mobile_id_check.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    edt_mobile_id_check.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkNumberLoginReady();
            }
        });
        // The code field has no clear icon to toggle, so its watcher only recomputes the SMS
        // panel's buttons.
        edt_code_id_check.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkNumberLoginReady();
            }
        });
        // WeChat login only calls WxAuthUtil.reqAuth and records the click; nothing here waits for
        // its outcome.
        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WxAuthUtil.reqAuth();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        passLoginTab.setOnClickListener(this);
        codeLoginTab.setOnClickListener(this);
        // The code input's get-code action starts the SMS chain through startCheckNumber.
        edt_code_id_check.getCodeListener(new BDTCodeInputLayout.GetCodeListener() {
            @Override
            public void click() {
                startCheckNumber();
            }
        });

    }

    //check login ready
    private void checkLoginReady() {
        // The button is enabled only when the number passes CommonUtil.isphoneNumber and the
        // password has at least six characters. A valid number with a five-character password
        // stays disabled, and a sixth character enables the button. Both states keep white text;
        // only the background and the enabled flag change.
        if (!TextUtils.isEmpty(phone_num.getText()) && CommonUtil.isphoneNumber(phone_num.getText()) && !TextUtils.isEmpty(pass_num.getText()) && pass_num.getText().length() >= 6) {
            mLoginBtn.setBackgroundResource(R.drawable.btn_orange_24);
            mLoginBtn.setTextColor(getResources().getColor(R.color.white));
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setBackgroundResource(R.drawable.btn_slight_orange_24);
            mLoginBtn.setTextColor(getResources().getColor(R.color.white));
            mLoginBtn.setEnabled(false);
        }
    }

    private void checkNumberLoginReady() {
        // The get-code action depends on the number alone, which is checked with its spaces
        // stripped, so a number typed with spaces can still enable it.
        if (CommonUtil.isphoneNumber(edt_mobile_id_check.getText().toString().replaceAll(" ", ""))) {
            edt_code_id_check.code_input_get.setEnabled(true);
            edt_code_id_check.code_input_get.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            edt_code_id_check.code_input_get.setEnabled(false);
            edt_code_id_check.code_input_get.setTextColor(getResources().getColor(R.color.text_color_B3));
        }
        String checkCode = edt_code_id_check.getText();
        String checkPhone = edt_mobile_id_check.getText();
        // The login button only needs both fields to be non-empty; the number's format is not
        // checked here, and the code is sent exactly as typed.
        if (TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(checkPhone)) {
            btn_login_check.setBackgroundResource(R.drawable.btn_slight_orange_24);
            btn_login_check.setTextColor(getResources().getColor(R.color.white));
            btn_login_check.setEnabled(false);
        } else {
            btn_login_check.setBackgroundResource(R.drawable.btn_orange_24);
            btn_login_check.setTextColor(getResources().getColor(R.color.white));
            btn_login_check.setEnabled(true);
        }
    }


    /**
     * Returns true when UserConfig reports the user as logged in. Otherwise it opens this screen
     * and returns false, so the caller can stop its own action.
     */
    public static boolean isLogin(Context context) {
        if (UserConfig.isLogout()) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // With CLEAR_TOP, an existing instance of this screen in the task comes to the front
            // and the activities above it are closed, so no second copy is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        // A tab click switches panels by visibility and sets shownPanel; it also turns the chosen
        // label orange and shows only that tab's underline.
        switch (view.getId()) {
            case R.id.btn_login:
                requestLogin();
                break;
            case R.id.btn_login_check:
                // The code is taken from the code field's raw text; smsLogin reads the number
                // itself.
                smsLogin(edt_code_id_check.edt_input.getText().toString());
                break;
            case R.id.pass_login_layout:
                passLoginTv.setTextColor(getResources().getColor(R.color.color_orange));
                passLoginBl.setVisibility(View.VISIBLE);
                codeLoginTv.setTextColor(getResources().getColor(R.color.text_color_666));
                codeLoginBl.setVisibility(View.INVISIBLE);
                edt_layout.setVisibility(View.VISIBLE);
                mLoginBtn.setVisibility(View.VISIBLE);
                check_layout.setVisibility(View.GONE);
                shownPanel = 0;
                break;
            case R.id.code_login_layout:
                passLoginTv.setTextColor(getResources().getColor(R.color.text_color_666));
                passLoginBl.setVisibility(View.INVISIBLE);
                codeLoginTv.setTextColor(getResources().getColor(R.color.color_orange));
                codeLoginBl.setVisibility(View.VISIBLE);
                edt_layout.setVisibility(View.GONE);
                mLoginBtn.setVisibility(View.GONE);
                check_layout.setVisibility(View.VISIBLE);
                shownPanel = 1;
                // The buttons are recomputed when the SMS panel opens, so they match the current
                // number and code.
                checkNumberLoginReady();
                break;
            case R.id.forget_password_tv:
                startFindPwd();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.to_regist_tv:
                startRegiste();
                break;
        }
        // Every click that reaches this listener is reported to the analytics helper, whichever
        // case ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * The checks run in order: empty number, then number format, then empty password, and each
     * failure shows a toast and stops. The six-character minimum is enforced only by the disabled
     * button.
     */
    private void requestLogin() {
        final String mobile = phone_num.getText();
        String password = pass_num.getText();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        }
        if (!CommonUtil.isphoneNumber(mobile)) {
            ToastUtil.Toast("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.Toast("密码不能为空");
            return;
        }
        // The progress shown here is cancelled in the callback's onDismiss.
        showProgress("努力加载中...");
        ParamLogin login = new ParamLogin();
        login.mobile = mobile;
        login.password = password;
        ReqUtil.createRestAPI().requestLogin(login).enqueue(new ZTNetCallBack<ResultLogin>() {
            @Override
            public void onDismiss() {
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultLogin result) {
                // The number that was sent in the request is saved through
                // UserConfig.setUserPhone, even if the field's current text differs.
                UserConfig.setUserPhone(login.mobile);  //保存最后一次账户信息
                UserConfig.saveUserInfo(result.data);  //保存用户信息
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sign_type", "密码");
                    jsonObject.put("is_success", true);
                    jsonObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The signResult event records the sign type, whether it succeeded and the failure
                // reason. finish() then sets RESULT_OK only if UserConfig no longer reports a
                // logout.
                AnalysisUtil.addEvent("signResult", jsonObject);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sign_type", "密码");
                    jsonObject.put("is_success", false);
                    // Concatenating with an empty string stores a null message as the text null
                    // instead of leaving the field out.
                    jsonObject.put("fail_reason", "" + msg);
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

    private void startRegiste() {
        Intent intent = new Intent(LoginActivity.this, RegisteActivity.class);
        // Request code 10 is matched in onActivityResult to take back the registered number.
        startActivityForResult(intent, 10);
    }

    private void startCheckNumber() {
        String mobileId = edt_mobile_id_check.getText();
        // This check uses the text as typed, without removing spaces.
        if (!CommonUtil.isphoneNumber(mobileId)) {
            ToastUtil.Toast("手机号格式不正确");
            return;
        }
        requestValidPhone(mobileId);
    }

    /**
     * Sends the number together with the image code and sid from the dialog. On success it closes
     * the dialog, calls setGetCode on the code input and shows a toast. On failure nothing is
     * done, so the dialog stays open for another try.
     */
    private void requestMsgCode(final Dialog dialog, String num, String vercode, String sid) {
        ParamSMSCode param = new ParamSMSCode();
        param.mobile = num;
        param.randomCode = vercode;
        param.sid = sid;
        ReqUtil.createRestAPI().requestMsgCode(param).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onSuccess(ResultString resultString) {
                dialog.cancel();
                edt_code_id_check.setGetCode();
                ToastUtil.Toast("短信验证码已发送，请注意查收");
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void startFindPwd() {
        startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registration screen's result carries the new number under mobileId, and that number
        // goes into the password panel's phone field.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            phone_num.setText(data.getStringExtra("mobileId"));
        }
    }

    /**
     * Every close path goes through here, including both receivers and the action_registe event.
     * The caller sees RESULT_OK only when UserConfig no longer reports a logout; otherwise it gets
     * the default canceled result.
     */
    public void finish() {
        if (!UserConfig.isLogout()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private class FinishLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The push analytics helper is told about the broadcast before the screen closes.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            finish();
        }
    }

    /**
     * On SET_PASSWORD_SHOW this switches to the password panel and sets shownPanel back to 0.
     * The tab labels and underlines are not changed.
     */
    private class SetPasswordLoginShowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            edt_layout.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.VISIBLE);
            check_layout.setVisibility(View.GONE);
            shownPanel = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where initData never created the receivers.
        if (showReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showReceiver);
        }
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key also uses back(), so it leaves the SMS panel before it closes the
        // screen.
        back();
    }

    /**
     * Sends the number as the field holds it now, together with the given code. Success and
     * failure are handled as in the password login, but tagged as SMS sign-ins.
     */
    private void smsLogin(String code) {
        showProgress("努力加载中...");
        final ParamSmsLogin param = new ParamSmsLogin();
        param.mobile = edt_mobile_id_check.getText();
        param.code = code;
        ReqUtil.createRestAPI().requestSmsLogin(param).enqueue(new ZTNetCallBack<ResultLogin>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultLogin result) {
                // The number sent with the request is saved, whatever the field holds now.
                UserConfig.setUserPhone(param.mobile);  //保存最后一次账户信息
                UserConfig.saveUserInfo(result.data);  //保存用户信息
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sign_type", "短信");
                    jsonObject.put("is_success", true);
                    jsonObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("signResult", jsonObject);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sign_type", "短信");
                    jsonObject.put("is_success", false);
                    jsonObject.put("fail_reason", "" + msg);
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
     * Asks whether the number is registered. A true answer opens the image-code dialog, whose
     * selection calls requestMsgCode with this number. A false answer shows an account-not-found
     * toast, and a failed request does nothing.
     */
    private void requestValidPhone(final String phone) {
        final ParamCheckRegiste param = new ParamCheckRegiste();
        param.phone = phone;
        ReqUtil.createRestAPI().requestChekRegiste(param).enqueue(new ZTNetCallBack<ResultBoolean>() {
            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onSuccess(ResultBoolean resultRegiste) {
                if (resultRegiste.data) {
                    DialogUtil.showVCodeAlert(LoginActivity.this, new OnCodeSelectListener() {
                        @Override
                        public void onSelect(Dialog dialog, String imgcode, String sid) {
                            requestMsgCode(dialog, param.phone, imgcode, sid);
                        }
                    });
                } else {
                    ToastUtil.Toast("账户不存在，请核实账户是否有误");
                }
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onNetError() {

            }
        });
    }

    private void checkNumberlogin() {

    }


}
