/*
 * Fetches the user's verification record once, from initAction, and fills the status line and the
 * masked name and ID number. The progress dialog opened before the request is closed only in
 * onDismiss. The success and failure callbacks just set text.
 */
package com.lantania.zt.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultRealnameInfo;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.widget.BDTTitleView;

/**
 * 实名认证结果: 显示已认证的姓名和身份证号 (requestRealNameInfo).
 */
public class RealNameResultActivity extends BaseZTActivity {

    private BDTTitleView mTitleLayout;
    private TextView mStatusTv;
    private TextView mNameTv;
    private TextView mIdNoTv;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_real_name_result;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setTitleText("实名认证");
        mStatusTv = findViewById(R.id.status_tv);
        mNameTv = findViewById(R.id.name_tv);
        mIdNoTv = findViewById(R.id.idno_tv);
    }

    @Override
    protected void initAction() {
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        // The callbacks write into the views found in initView, so this request depends on
        // initView having run first.
        requestRealNameInfo();
    }

    private void requestRealNameInfo() {
        showProgress("努力加载中...");
        ReqUtil.createRestAPI().requestRealNameInfo().enqueue(new ZTNetCallBack<ResultRealnameInfo>() {
            @Override
            public void onSuccess(ResultRealnameInfo result) {
                // With no data, only the status text changes, and the name and ID views keep their
                // layout text.
                if (result.data == null) {
                    mStatusTv.setText("暂无实名信息");
                    return;
                }
                // authStatus "1" 为已认证
                if ("1".equals(result.data.authStatus)) {
                    mStatusTv.setText("已完成实名认证");
                } else {
                    mStatusTv.setText("未完成实名认证");
                }
                // The name is masked by CommonUtil.starName, and the ID number by starIdNo below.
                mNameTv.setText(CommonUtil.starName(result.data.name));
                mIdNoTv.setText(starIdNo(result.data.cardNo));
            }

            @Override
            public void onFailed(String code, String msg) {
                // On a server or network failure, the name and ID views are left untouched.
                mStatusTv.setText("获取实名信息失败");
            }

            @Override
            public void onNetError() {
                mStatusTv.setText("获取实名信息失败");
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                // Keeping the dialog close in onDismiss, rather than in each outcome callback,
                // gives it a single exit point.
                cancelProgress();
            }
        });
    }

    /**
     * 身份证号只显示首尾各一位, 例: 1****************X
     */
    private static String starIdNo(String idNo) {
        // Null, empty or strings under 3 characters have no middle to hide and come back as they
        // are, with null turned into "". For example, "AB" returns "AB".
        if (TextUtils.isEmpty(idNo) || idNo.length() < 3) {
            return idNo == null ? "" : idNo;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(idNo.charAt(0));
        // Each middle character becomes a star, so the length is kept. An 18-character number
        // gives its first character, 16 stars, and its last character.
        for (int i = 1; i < idNo.length() - 1; i++) {
            sb.append('*');
        }
        sb.append(idNo.charAt(idNo.length() - 1));
        return sb.toString();
    }
}
