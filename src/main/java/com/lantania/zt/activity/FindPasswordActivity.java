/*
 * First step of password recovery: it gets a phone number, sends an SMS code to it and checks that
 * code before opening FindPasswordNextActivity. The phone comes from the input field or from the
 * MOBILE_ID extra, and mIsMobileEnable decides which one each request uses. The get-code tap runs
 * a chain: requestValidPhone asks the server whether the account exists, an image-code dialog
 * follows, and requestMsgCode then sends the SMS. The submit tap runs onClick and then
 * requestValidSmsCode, which passes phone, code and the server's uuid forward. Text watchers keep
 * the get-code and submit buttons in step with what has been typed.
 */
package com.lantania.zt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.lantania.zt.R;
import com.lantania.zt.param.ParamCheckRegiste;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.param.ParamValidSms;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultBoolean;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.result.ResultValidSms;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.OnCodeSelectListener;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTCodeInputLayout;
import com.lantania.zt.widget.BDTPhoneInputLayout;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class FindPasswordActivity extends BaseZTActivity implements View.OnClickListener {
    public static final String SOURCE = "source";
    public static final String SOUCRE_FIND_PWD = "findpasswordActivity";

    public static final int RESULT_CHANG_PWD_SUCCESS = 200;
    /**
     * Intent extra keys read in initView; a missing MOBILE_ENABLE counts as true.
     */
    public static final String MOBILE_ID = "mobile_id";
    public static final String MOBILE_ENABLE = "mobile_enable";

    private Button mSubmitBtn;

    /**
     * Phone handed in by the caller; when present, the field shows only its masked form, so
     * requests that use it read this raw value instead of the field text.
     */
    private String mMobileId;
    /**
     * When false, the prefilled phone is locked and every request uses mMobileId; when true, the
     * field text is used where mMobileId would otherwise apply.
     */
    private boolean mIsMobileEnable;

    private BDTTitleView titleView;
    private BDTPhoneInputLayout phone_input;
    private BDTCodeInputLayout code_input;

    @Override
    protected void initData() {

    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initView() {
        this.titleView = (BDTTitleView) findViewById(R.id.title_layout);
        this.titleView.setTitleLayLineGone();
        this.phone_input = (BDTPhoneInputLayout) findViewById(R.id.phone_input);
        this.code_input = (BDTCodeInputLayout) findViewById(R.id.code_input);
        this.mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        this.mMobileId = getIntent().getStringExtra(MOBILE_ID);
        this.mIsMobileEnable = getIntent().getBooleanExtra(MOBILE_ENABLE, true);
        // A supplied phone is shown masked at indices 3 to 6, e.g. "12345678901" is shown as
        // "123****8901".
        if (this.mMobileId != null) {
            this.phone_input.edt_input.setEncryption(true);
            this.phone_input.edt_input.setText(replaceStar(this.mMobileId, 3, 6));
            // With a locked field the get-code button is enabled directly, since no typing will
            // pass through the phone watcher's check.
            if (!this.mIsMobileEnable) {
                this.phone_input.edt_input.setEnabled(false);
                this.phone_input.iv_tel_clear.setVisibility(View.GONE);
                this.code_input.code_input_get.setEnabled(true);
                this.code_input.code_input_get.setTextColor(getResources().getColor(R.color.color_orange));
            } else {
                this.phone_input.edt_input.setEncryption(false);
                this.phone_input.edt_input.setEnabled(true);
                this.phone_input.iv_tel_clear.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void initAction() {
        this.titleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        this.mSubmitBtn.setOnClickListener(this);
        // After each edit the clear icon shows only for non-empty text, and get-code is enabled
        // only when the text passes CommonUtil.isphoneNumber; submit readiness is then recomputed.
        phone_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phone_input.edt_input.getText().toString())) {
                    phone_input.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    phone_input.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                // Spaces are stripped before the check, so "123 4567 8901" is tested as
                // "12345678901".
                String phone = s.toString().replaceAll(" ", "");
                if (CommonUtil.isphoneNumber(phone)) {
                    code_input.code_input_get.setEnabled(true);
                    code_input.code_input_get.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    code_input.code_input_get.setEnabled(false);
                    code_input.code_input_get.setTextColor(getResources().getColor(R.color.text_color_B3));
                }
                checkSubmitReady();
            }
        });

        // The code field only affects whether submit is enabled.
        code_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSubmitReady();
            }
        });

        // The get-code tap starts the chain through requestValidPhone.
        code_input.getCodeListener(new BDTCodeInputLayout.GetCodeListener() {
            @Override
            public void click() {
                requestValidPhone();
            }
        });
    }

    /**
     * Unlike onClick and requestMsgCode, this prefers mMobileId whenever it is non-empty, whatever
     * mIsMobileEnable says. The phone is checked here by length alone (exactly 11 characters); the
     * full format check comes later in requestMsgCode.
     */
    private void requestValidPhone() {
        String phone = null;
        if (TextUtils.isEmpty(this.mMobileId)) {
            phone = phone_input.getText();
        } else {
            phone = this.mMobileId;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        } else if (phone.length() != 11) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }
        ParamCheckRegiste paramCheckRegiste = new ParamCheckRegiste();
        paramCheckRegiste.phone = phone;
        ReqUtil.createRestAPI().requestChekRegiste(paramCheckRegiste).enqueue(new ZTNetCallBack<ResultBoolean>() {
            @Override
            public void onSuccess(ResultBoolean data) {
                // A true data means the account exists; only then does the image-code dialog open,
                // and its callback hands the dialog on so requestMsgCode can close it.
                boolean isExist = data.data;
                if (isExist) {
                    DialogUtil.showVCodeAlert(FindPasswordActivity.this, new OnCodeSelectListener() {
                        @Override
                        public void onSelect(Dialog dialog, String imgcode, String sid) {
                            requestMsgCode(dialog, imgcode, sid);
                        }
                    });
                } else {
                    ToastUtil.Toast("账户不存在，请核实手机号码是否正确!");
                }
            }

            // Failure and network-error callbacks do nothing here, so the user gets no local
            // message.
            @Override
            public void onFailed(String errorCode, String errorMsg) {

            }

            @Override
            public void onNetError() {

            }

            // onDismiss clears any progress indicator once the request ends, whatever the outcome.
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }
        });
    }


    /**
     * Submit is enabled only when both fields are non-empty; the phone format is checked at click
     * time. The text stays white either way, and only the background and enabled state change.
     */
    private void checkSubmitReady() {
        boolean phoneFlag = true;
        boolean codeFlag = true;

        if (TextUtils.isEmpty(phone_input.getText())) {
            phoneFlag = false;
        }

        if (TextUtils.isEmpty(code_input.getText())) {
            codeFlag = false;
        }

        if (phoneFlag && codeFlag) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.white));
            mSubmitBtn.setBackgroundResource(R.drawable.btn_orange_24);
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.white));
            mSubmitBtn.setBackgroundResource(R.drawable.btn_slight_orange_24);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String phone = null;
                // The field is read when no phone was supplied or the field is editable; otherwise
                // the raw mMobileId is used, because the field holds the masked text.
                if (TextUtils.isEmpty(this.mMobileId) || this.mIsMobileEnable == true) {
                    phone = phone_input.edt_input.getString();
                } else {
                    phone = this.mMobileId;
                }

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.Toast("手机号不能为空");
                    break;
                }
                if (!CommonUtil.isphoneNumber(phone)) {
                    ToastUtil.Toast("请输入正确的手机号");
                    break;
                }

                // The code is sent as typed; the enabled state of the button has only ensured it
                // is non-empty.
                requestValidSmsCode(phone, code_input.getText());
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
        // Every click is reported to the analytics helper, including clicks that stopped at a
        // validation toast.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends the phone, the image code and the sid from the dialog. The dialog is closed only in
     * onSuccess, so it stays open if the request fails.
     */
    private void requestMsgCode(final Dialog dialog, String imgCode, String sid) {
        String phone = null;
        if (TextUtils.isEmpty(this.mMobileId) || this.mIsMobileEnable) {
            phone = phone_input.edt_input.getString();
        } else {
            phone = this.mMobileId;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        }
        if (!CommonUtil.isphoneNumber(phone)) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }
        ParamSMSCode paramSMSCode = new ParamSMSCode();
        paramSMSCode.mobile = phone;
        paramSMSCode.randomCode = imgCode;
        paramSMSCode.sid = sid;
        ReqUtil.createRestAPI().requestMsgCode(paramSMSCode).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString data) {
                // code_input.setGetCode() is called only once the server has accepted the send.
                code_input.setGetCode();
                dialog.cancel();
                ToastUtil.Toast("短信验证码已发送，请注意查收");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {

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
     * Shows progress before the call, and onDismiss removes it. On success the next screen opens
     * while this activity stays on the stack.
     */
    private void requestValidSmsCode(final String phone, String smsCode) {
        ParamValidSms paramValidSms = new ParamValidSms();
        paramValidSms.mobile = phone;
        paramValidSms.code = smsCode;
        showProgress("努力加载中...");
        ReqUtil.createRestAPI().requestValidSms(paramValidSms).enqueue(new ZTNetCallBack<ResultValidSms>() {
            @Override
            public void onSuccess(ResultValidSms data) {
                Intent intent = new Intent(FindPasswordActivity.this, FindPasswordNextActivity.class);
                intent.putExtra("phone", phone);
                // The code is read from the field again when the response arrives, not taken from
                // the smsCode argument.
                intent.putExtra("code", code_input.getText());
                intent.putExtra("uuid", data.data.uuid);
                startActivity(intent);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {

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

    // Masks the characters from startIndex to endIndex (inclusive) with '*'.
    private String replaceStar(String oldStr, int startIndex, int endIndex) {
        // Bounds are checked against the untrimmed length, and trim runs only afterwards; any
        // out-of-range pair returns the string unchanged.
        if (startIndex >= 0 && endIndex >= 0 && startIndex <= endIndex && endIndex <= oldStr.length() - 1) {
            oldStr = oldStr.trim();
            StringBuilder sb = new StringBuilder(oldStr);
            int len = endIndex - startIndex + 1;

            // len is the inclusive count: for 3..6 it is 4, replacing positions 3, 4, 5 and 6 one
            // character at a time.
            for (int i = 0; i < len; ++i) {
                sb.replace(startIndex + i, startIndex + i + 1, "*");
            }

            return sb.toString();
        } else {
            return oldStr;
        }
    }

}
