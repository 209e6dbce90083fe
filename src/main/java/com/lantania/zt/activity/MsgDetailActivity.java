/*
 * Shows one message's title and body, then marks it read on the server. initData takes the message
 * id from the launching intent (-1 when absent), and initView finds the views and asks for the
 * detail. The detail's success callback starts the read request, so a message is marked read only
 * after its text has loaded.
 */
package com.lantania.zt.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lantania.zt.R;
import com.lantania.zt.param.ParamMsgDetail;
import com.lantania.zt.param.ParamSetMsgRead;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultMsgDetail;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MsgDetailActivity extends BaseZTActivity implements View.OnClickListener {

    private AppCompatTextView mContentTv;
    private BDTTitleView mTitleLayout;
    /**
     * Id sent in both the detail and the read requests; -1 when the intent carries no msgId.
     */
    private int msgId;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_msg_detail;
    }

    @Override
    protected void initData() {
        msgId = getIntent().getIntExtra("msgId", -1);
    }

    @Override
    protected void initView() {
        mTitleLayout = (BDTTitleView) findViewById(R.id.title_layout);
        mContentTv = (AppCompatTextView) findViewById(R.id.content_tv);
        requestMsgDetail();
    }

    private void requestMsgDetail() {
        ParamMsgDetail param = new ParamMsgDetail();
        param.messageId = msgId;
        ReqUtil.createRestAPI().requestMsgDetail(param).enqueue(new ZTNetCallBack<ResultMsgDetail>() {
            @Override
            public void onSuccess(ResultMsgDetail result) {
                // The server title replaces the header text. The read call is chained here, so
                // failed or offline loads never mark the message read.
                mTitleLayout.setTitleText(result.data.title);
                mContentTv.setText(result.data.message);
                requestMsgRead();
            }

            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * Marks the shown message as read.
     */
    private void requestMsgRead() {
        ParamSetMsgRead param = new ParamSetMsgRead();
        param.messageId = msgId;
        // The result of marking read is ignored in every branch; the screen shows the same content
        // either way.
        ReqUtil.createRestAPI().requestMsgRead(param).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {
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
    protected void initAction() {
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to the analytics helper and takes no other action.
        int id = v.getId();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
