/*
 * Shows the app name and version on the about screen, and opens the user agreement or the privacy
 * policy in WebViewActivity when their text views are tapped.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Description  关于.
 */

public class AboutActivity extends BaseZTActivity implements View.OnClickListener {

    private BDTTitleView mTitleLayout;
    /**
     * 初始化视图.
     */
    @Override
    protected void initView() {
        mTitleLayout = (BDTTitleView) findViewById(R.id.title_layout);
        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        // The version string comes from CommonUtil.getVersion and is prefixed with the label shown
        // on screen.
        versionText.setText("版本号 " + CommonUtil.getVersion());
        TextView app_name_tv = (TextView) findViewById(R.id.app_name_tv);
        app_name_tv.setText(R.string.app_name);
    }

    /**
     * 初始化事件.
     */
    @Override
    protected void initAction() {
        // mTitleLayout is assigned in initView, so this must run after initView or it throws
        // NullPointerException.
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        // Both links share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_zhengce).setOnClickListener(this);
    }

    /**
     * 初始化数据.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement:
                Intent intent = new Intent(this,WebViewActivity.class);
                // The address is passed under the extra key url; the privacy branch below uses the
                // same key.
                intent.putExtra("url", Constant.USER_PROTOCOL);
                startActivity(intent);
                break;
            case R.id.tv_zhengce:
                Intent intent1 = new Intent(this,WebViewActivity.class);
                intent1.putExtra("url",Constant.PRIVACY_PROTOCOL);
                startActivity(intent1);
                break;
        }
        // Runs after the switch, so the click is reported to the analytics SDK for any view routed
        // here, matched or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_set_guanyu;
    }
}
