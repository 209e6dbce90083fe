/*
 * Binds the account by job number. The text watcher enables the next button only while the field
 * has text. A tap sends the number through ReqUtil and, on success, replaces this screen with
 * PersonalInfoActivity.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.param.ParamBindManager;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 绑定入职（按工号绑定）.
 */

public class BindManagerActivity extends BaseZTActivity {
    private BDTTitleView mTitleLayout;
    private EditText mNumEdt;
    private TextView mErrorTv;
    private Button mNextBtn;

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
        mNumEdt = (EditText) findViewById(R.id.num_edt);
        mErrorTv = (TextView) findViewById(R.id.error_tv);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mNumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Non-empty text enables next and hides the error hint; clearing the field
                // disables next and shows the hint again.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    mNextBtn.setEnabled(true);
                    mErrorTv.setVisibility(View.INVISIBLE);
                } else {
                    mNextBtn.setEnabled(false);
                    mErrorTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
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
        // mNextBtn is set in initView, so this relies on initView running first.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestBindManager();
                // The click is reported to the analytics SDK after the request is queued.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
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
        return R.layout.activity_bind_manager;
    }

    private void requestBindManager() {
        ParamBindManager param = new ParamBindManager();
        // The number is sent as typed, with no trimming or format check.
        param.jobNumber = mNumEdt.getText().toString();
        // This overload makes the dialog non-cancelable by the back key, and it is closed only
        // from onDismiss.
        showProgress("努力加载中...");
        ReqUtil.createRestAPI().requestBindManager(param).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {
                // On success the next screen is PersonalInfoActivity, and finish removes this one
                // so back does not return to the job number form.
                Intent intent = new Intent(BindManagerActivity.this, PersonalInfoActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                // The server's message is shown as is, and the field and button stay as they were,
                // so the user can try again.
                ToastUtil.Toast(errMsg);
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
}
