/*
 * Lets the user edit the bound email. The field is prefilled from UserConfig, and tapping the
 * title bar's right-hand 完成 text calls updateEmail. That method validates the input with
 * checkEmail, posts it through ReqUtil, stores it in UserConfig on success and closes the screen.
 */
package com.lantania.zt.activity;

import android.text.TextUtils;
import android.widget.ScrollView;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamBindEmail;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTEmailInputLayout;
import com.lantania.zt.widget.BDTTitleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定邮箱.
 */
public class BindEmailActivity extends BaseZTActivity {
    private BDTEmailInputLayout email_input;
    private BDTTitleView mTitleLayout;
    private ScrollView scrollView;
    private BDTTitleView mTitleView;

    /**
     * 初始化视图.
     */
    @Override
    protected void initView() {
        mTitleLayout = (BDTTitleView) findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Looks up the same title_layout view as mTitleLayout, so both fields refer to one title
        // bar.
        mTitleView = (BDTTitleView) findViewById(R.id.title_layout);
        mTitleView.setTitleTextRightVisible(true);
        mTitleView.setTitleTextRight("完成");
        mTitleView.setOnClickTitleRightView(new BDTTitleView.TitleRightViewCallBack() {
            @Override
            public void onRightViewClick() {
                updateEmail();
            }
        });
        // 初始化邮箱的
        email_input = (BDTEmailInputLayout) findViewById(R.id.email_input);
        email_input.setLister(scrollView, email_input, null);
        // 赋值
        String email = UserConfig.getEmail();
        // An empty or missing stored email leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(email)) {
            email_input.setText(email);
        }

    }

    /**
     * 初始化事件.
     */
    @Override
    protected void initAction() {
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
    }

    /**
     * 初始化数据.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_email;
    }

    /***
     * 邮箱验证.
     *
     * @param email
     * @return
     */
    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Validates first: invalid input shows a toast and sends no request. Valid input shows a
     * progress dialog that the back key cannot cancel and that only onDismiss closes.
     */
    private void updateEmail() {
        // 检查邮箱是否通过
        if (!checkEmail(email_input.getText())) {
            ToastUtil.Toast("请输入正确的邮箱号");
            return;
        }
        showProgress("努力加载中...");

        ParamBindEmail param = new ParamBindEmail();
        param.email = email_input.getText().toString();
        ReqUtil.createRestAPI().requestBindEmail(param).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {
                // The local copy is updated only after the server accepts the change, so a failed
                // request leaves UserConfig unchanged.
                UserConfig.setEmail(email_input.getText());
                finish();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                ToastUtil.Toast(errMsg);
            }

            // No message is shown for a network error.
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
}
