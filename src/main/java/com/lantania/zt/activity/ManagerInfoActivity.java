package com.lantania.zt.activity;

import android.widget.EditText;

import com.lantania.zt.R;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultManagerInfo;
import com.lantania.zt.widget.BDTTitleView;

/**
 * Shows name, ID number, phone and job number from requestBindManagerInfo. They are loaded once,
 * when the view is set up.
 */
public class ManagerInfoActivity extends BaseZTActivity {
    private BDTTitleView mTitleLayout;
    private EditText mNameEdt;
    private EditText mIdnoEdt;
    private EditText mPhoneEdt;
    private EditText mWorkNumEdt;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTitleLayout = (BDTTitleView) findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        mNameEdt=(EditText)findViewById(R.id.name_edt);
        mIdnoEdt=(EditText)findViewById(R.id.idno_edt);
        mPhoneEdt=(EditText)findViewById(R.id.phone_edt);
        mWorkNumEdt=(EditText)findViewById(R.id.work_num_edt);

        // The request starts only after all four fields are found, so onSuccess can fill them.
        requestManagerInfo();
    }

    private void requestManagerInfo() {
        ReqUtil.createRestAPI().requestBindManagerInfo().enqueue(new ZTNetCallBack<ResultManagerInfo>() {
            @Override
            public void onFailed(String errCode, String errMsg) {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onSuccess(ResultManagerInfo result) {
                // When data is null, the fields keep what they had. Failures and network errors
                // leave them unchanged as well.
                if(result.data!=null){
                    mNameEdt.setText(result.data.saleman);
                    mIdnoEdt.setText(result.data.cardId);
                    mPhoneEdt.setText(result.data.phone);
                    mWorkNumEdt.setText(result.data.jobNumber);
                }
            }
        });
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_manager_info;
    }
}
