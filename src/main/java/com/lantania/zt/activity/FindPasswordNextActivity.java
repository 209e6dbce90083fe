/*
 * Second step of password recovery: it takes the phone, code and uuid produced by
 * FindPasswordActivity and collects a new password twice. Both text watchers update the clear
 * icons and enable submit once each entry has at least six characters. On submit, requestFindPass
 * checks the first entry with CommonUtil.isPassword and sends mobile, uuid and both entries to the
 * server. On success it opens LoginActivity tagged with SOURCE and finishes itself.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.lantania.zt.R;
import com.lantania.zt.param.ParamFindPass;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTPassInputLayout;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class FindPasswordNextActivity extends BaseZTActivity implements View.OnClickListener {
    /**
     * Used as the extra key and value put on the login intent after a successful reset.
     */
    public static final String SOURCE = "source";
    public static final String SOUCRE_FIND_PWD = "findpasswordActivity";

    public static final int RESULT_CHANG_PWD_SUCCESS = 200;
    public static final String MOBILE_ID = "mobile_id";
    public static final String MOBILE_ENABLE = "mobile_enable";

    private Button mSubmitBtn;


    /**
     * Filled from the extras put by FindPasswordActivity; code is stored, but only phone and uuid
     * go into the reset request.
     */
    private String phone;
    private String code;
    private String uuid;

    private BDTTitleView titleView;
    private BDTPassInputLayout pass_input;
    private BDTPassInputLayout pass_confirm_input;

    @Override
    protected void initData() {

    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_find_pass_next;
    }

    @Override
    protected void initView() {
        // These key strings must match the ones used in FindPasswordActivity.requestValidSmsCode.
        this.phone = getIntent().getStringExtra("phone");
        this.code = getIntent().getStringExtra("code");
        this.uuid = getIntent().getStringExtra("uuid");
        this.titleView = (BDTTitleView) findViewById(R.id.title_layout);
        this.titleView.setTitleLayLineGone();
        this.pass_confirm_input = (BDTPassInputLayout) findViewById(R.id.confirm_pass_input);
        this.pass_input = (BDTPassInputLayout) findViewById(R.id.pass_input);
        this.mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        this.pass_input.input_layout.setHint("请设置新登录密码");
        this.pass_confirm_input.input_layout.setHint("请再次输入新登录密码");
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

        // The clear icon shows only for non-empty text, and each edit recomputes submit readiness.
        pass_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(pass_input.edt_input.getText().toString())) {
                    pass_input.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    pass_input.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkSubmitReady();
            }
        });

        pass_confirm_input.edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(pass_confirm_input.edt_input.getText().toString())) {
                    pass_confirm_input.iv_tel_clear.setVisibility(View.GONE);
                } else {
                    pass_confirm_input.iv_tel_clear.setVisibility(View.VISIBLE);
                }
                checkSubmitReady();
            }
        });
    }


    /**
     * Submit is enabled only when both entries have at least six characters, e.g. "abc12" (5)
     * keeps it disabled; equality of the two entries is not checked here.
     */
    private void checkSubmitReady() {
        boolean passFlag = true;
        boolean confirmPassFlag = true;

        // isEmpty is tested first, so length() is never called on a null text.
        if (TextUtils.isEmpty(pass_input.getText()) || pass_input.getText().length() < 6) {
            passFlag = false;
        }
        if (TextUtils.isEmpty(pass_confirm_input.getText()) || pass_confirm_input.getText().length() < 6) {
            confirmPassFlag = false;
        }

        if (passFlag && confirmPassFlag) {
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
                requestFindPass();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
        // Every click is reported to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only the first entry is validated locally; an empty value and a value failing isPassword
     * each stop with their own toast.
     */
    private void requestFindPass() {
        String pass = pass_input.getText();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.Toast("密码不能为空");
            return;
        } else if (!CommonUtil.isPassword(pass)) {
            ToastUtil.Toast("请设置6~12位数字+字母组合密码");
            return;
        }

        ParamFindPass paramFindPass = new ParamFindPass();
        paramFindPass.mobile = this.phone;
        paramFindPass.uuid = this.uuid;
        paramFindPass.password = pass;
        // The confirm entry is sent unchanged, leaving the match check to the server.
        paramFindPass.comfirmpassword = pass_confirm_input.getText();
        showProgress("努力加载中...");
        ReqUtil.createRestAPI().requestFindPass(paramFindPass).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString data) {
                ToastUtil.Toast("密码找回成功，请重新登录");
                // finish() after startActivity removes this screen, so back navigation from the
                // login screen does not return here.
                Intent intent = new Intent(FindPasswordNextActivity.this, LoginActivity.class);
                intent.putExtra(SOURCE, SOUCRE_FIND_PWD);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onDismiss() {
                // onDismiss clears the progress shown before the call, whatever the outcome.
                super.onDismiss();
                cancelProgress();
            }
        });
    }

    // Masks the characters from startIndex to endIndex (inclusive) with '*'.
    private String replaceStar(String oldStr, int startIndex, int endIndex) {
        // Bounds are checked before trimming; for "12345678901" with 3 and 6 the result is
        // "123****8901", and any out-of-range pair returns the input unchanged.
        if (startIndex >= 0 && endIndex >= 0 && startIndex <= endIndex && endIndex <= oldStr.length() - 1) {
            oldStr = oldStr.trim();
            StringBuilder sb = new StringBuilder(oldStr);
            int len = endIndex - startIndex + 1;

            for (int i = 0; i < len; ++i) {
                sb.replace(startIndex + i, startIndex + i + 1, "*");
            }

            return sb.toString();
        } else {
            return oldStr;
        }
    }

}
