/*
 * Lets the signed-in user replace the account phone number. The current number from UserConfig is
 * shown masked and locked, and two text watchers re-run checkMsgBtn and checkRegisterReady on
 * every edit to enable the send-code and finish buttons. Tapping send-code runs requestValidPhone,
 * which asks the server whether the new number is already registered. If it is not, an image-code
 * dialog opens, and its answer and sid feed requestMsgCode; success there starts a 60-second
 * countdown held in the timer field. Tapping finish sends the old number, the new number and the
 * SMS code, then stores the new number, logs out and returns to MainActivity asking for login.
 */
package com.lantania.zt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamCheckRegiste;
import com.lantania.zt.param.ParamModifyMobile;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultBoolean;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.OnCodeSelectListener;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.widget.NumberEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class SetNewTelActivity extends BaseZTActivity implements View.OnClickListener
{
    private BDTTitleView mTitleLayout;
    public TextView tv_wancheng;
    public TextView tv_num;
    public EditText et_num;
    /**
     * Holds the new number: the requests send its getString() value, while the enable checks read
     * the raw text with spaces removed.
     */
    private NumberEditText et_tel;
    /**
     * Shows the current number masked; initView makes it non-focusable when a number is stored, so
     * it cannot be edited.
     */
    public EditText old_et_tel;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_set_new_tel;
    }

    @Override
    protected void initView()
    {
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack()
        {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        tv_wancheng = (TextView) findViewById(R.id.hrhb_set_new_tel_tv_wancheng);
        tv_num = (TextView) findViewById(R.id.hrhb_set_new_tel_tv_num);
        et_num = (EditText) findViewById(R.id.hrhb_set_new_tel_et_num);
        et_tel = (NumberEditText) findViewById(R.id.hrhb_set_new_tel_et_tel);
        old_et_tel = (EditText) findViewById(R.id.hrhb_set_old_tel_et_tel);

        // With no stored phone the field stays editable and empty; with one, the characters at
        // indices 3 to 6 become stars, so 13812345678 shows as 138****5678.
        if(!TextUtils.isEmpty(UserConfig.getPhone())) {
            old_et_tel.setText(replaceStar(UserConfig.getPhone(),3, 6));
            old_et_tel.setFocusable(false);
            old_et_tel.clearFocus();
        }

        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The new number affects both buttons, so both checks run after every change.
                checkRegisterReady();
                checkMsgBtn();
            }
        });

        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code field only matters to the finish button, so only its check runs here.
                checkRegisterReady();
            }
        });
    }

    private void checkMsgBtn() {
        // While the countdown runs the button stays disabled.
        if (timer != null) {
            return;
        }
        // Spaces are stripped before CommonUtil.isphoneNumber sees the text, so a number typed
        // with separators is judged on its digits alone; a failing number greys the button out.
        if (TextUtils.isEmpty(et_tel.getText().toString())
                ||  !CommonUtil.isphoneNumber(et_tel.getText().toString().replaceAll(" ",""))) {
            tv_num.setEnabled(false);
            tv_num.setTextColor(getResources().getColor(R.color.text_color_999));
        } else {
            tv_num.setEnabled(true);
            tv_num.setTextColor(getResources().getColor(R.color.color_orange));
        }
    }

    private void checkRegisterReady()
    {
        // The finish button needs a valid new number and any non-empty code; only the background
        // differs between the two states, since the text colour is white in both.
        if (TextUtils.isEmpty(et_tel.getText().toString())
                ||  !CommonUtil.isphoneNumber(et_tel.getText().toString().replaceAll(" ",""))
                || TextUtils.isEmpty(et_num.getText().toString())) {
            tv_wancheng.setEnabled(false);
            tv_wancheng.setTextColor(getResources().getColor(R.color.white));
            tv_wancheng.setBackgroundResource(R.drawable.btn_slight_orange_24);
        } else {
            tv_wancheng.setEnabled(true);
            tv_wancheng.setTextColor(getResources().getColor(R.color.white));
            tv_wancheng.setBackgroundResource(R.drawable.btn_orange_24);
        }
    }

    /**
     * Last check before submitting: unlike checkRegisterReady it reads getString() and does not
     * re-check the number format, so it only rejects empty input, each case with its own toast.
     */
    private boolean isCompleteInfo() {
        if (TextUtils.isEmpty(et_tel.getString())) {
            ToastUtil.Toast("电话号码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(et_num.getEditableText())) {
            ToastUtil.Toast("请输入验证码");
            return false;
        }

        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        tv_wancheng.setOnClickListener(this);
        tv_num.setOnClickListener(this);
    }

    //校检改手机是否可以使用
    private void requestValidPhone() {
        String phone = et_tel.getString();
        String codeStr = tv_num.getText().toString();

        if(TextUtils.isEmpty(phone)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        }

        // Only the length is checked here, not the digits, so a 10-character entry stops with a
        // toast before any request is made.
        if( phone.length() != 11) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }

        final ParamCheckRegiste registe = new ParamCheckRegiste();
        registe.phone = phone;
        // The server result picks the next step: data false goes on to the image-code dialog, data
        // true stops with a toast that the number is already bound.
        ReqUtil.createRestAPI().requestChekRegiste(registe).enqueue(new ZTNetCallBack<ResultBoolean>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultBoolean result) {
                if (!result.data) {
                    // The dialog hands back the typed image code and its sid; the dialog itself is
                    // passed along so requestMsgCode can close it once the SMS request succeeds.
                    DialogUtil.showVCodeAlert(SetNewTelActivity.this, new OnCodeSelectListener() {
                        @Override
                        public void onSelect(Dialog dialog, String imgcode, String sid) {
                            requestMsgCode(dialog, imgcode, sid);
                        }
                    });
                } else {
                    ToastUtil.Toast("手机号码已被绑定请更换其他手机号码绑定");
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                return;
            }

            @Override
            public void onNetError() {
                return;
            }
        });
    }

    /**
     * Non-null only while a countdown runs; checkMsgBtn and onDestroy both test it, and onFinish
     * sets it back to null.
     */
    private CountDownTimer timer;
    private void requestMsgCode(final Dialog dialog, String vercode, String sid) {
        String phone = et_tel.getString();
        String codeStr = tv_num.getText().toString();

        if(TextUtils.isEmpty(phone)) {
            ToastUtil.Toast("手机号不能为空");
            return;
        }

        if( phone.length() != 11) {
            ToastUtil.Toast("请输入正确的手机号");
            return;
        }

        // The image code and sid from the dialog travel with the number in the SMS request.
        final ParamSMSCode code = new ParamSMSCode();
        code.mobile = phone;
        code.randomCode = vercode;
        code.sid = sid;
        ReqUtil.createRestAPI().requestMsgCode(code).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultString result) {
                // This code closes the dialog only on success; the failure and network-error
                // callbacks leave it as it is.
                dialog.cancel();
                ToastUtil.Toast("短信验证码已下发，请注意查收");
                // 60000 ms with 1000 ms ticks: the button shows whole seconds left, so 59400 ms
                // remaining shows 59, and it stays disabled until onFinish.
                timer = new CountDownTimer(60000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long num = millisUntilFinished / 1000;
                        tv_num.setText(num + "");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the field lets checkMsgBtn, run by the text watcher, control
                        // the button again.
                        timer = null;
                        tv_num.setText("重新获取");
                        tv_num.setEnabled(true);
                    }
                };
                timer.start();
                tv_num.setEnabled(false);
            }

            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onNetError() {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hrhb_set_new_tel_tv_wancheng:
                // An incomplete form returns early, which skips the tracking call at the end of
                // the method, so the click is tracked here instead.
                if(!isCompleteInfo()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                final String newmobile = et_tel.getString();
                String msgCode = et_num.getText().toString().trim();

                ParamModifyMobile mobile = new ParamModifyMobile();
                // The request carries the stored current number, the new number and the trimmed
                // SMS code.
                mobile.mobile = UserConfig.getPhone();
                mobile.newmobile = newmobile;
                mobile.code = msgCode;

                ReqUtil.createRestAPI().requestModifyMobile(mobile).enqueue(new ZTNetCallBack<ResultString>() {
                    @Override
                    public void onSuccess(ResultString result) {
                        ToastUtil.Toast("修改成功");
                        // The new number is saved before logout, then MainActivity is opened with
                        // showLogin true so the user signs in again.
                        UserConfig.setUserPhone(newmobile);
                        UserConfig.logout();
                        Intent intent = new Intent();
                        intent.putExtra("showLogin", true);
                        intent.setClass(SetNewTelActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailed(String code, String msg) {

                        return;
                    }

                    @Override
                    public void onNetError() {

                        return;
                    }
                });

                break;

            case R.id.hrhb_set_new_tel_tv_num:
                // 发送验证码
                requestValidPhone();

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Replaces the characters from beginIndex through endIndex, both inclusive, with stars;
     * negative, reversed or out-of-range indices return the input unchanged, for example a
     * 6-character string with endIndex 6 fails the endIndex > length - 1 test.
     */
    private String replaceStar(String oldStr, int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex < 0 || beginIndex > endIndex
                || endIndex > oldStr.length() - 1) {
            return oldStr;
        }
        StringBuilder stringBuilder = new StringBuilder(oldStr.trim());
        // Inclusive range, so indices 3 to 6 give 6 - 3 + 1 = 4 stars.
        int starNum = endIndex - beginIndex + 1;

        for (int i = 0; i < starNum; i++) {
            stringBuilder.replace(beginIndex + i, beginIndex + i + 1, "*");
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
