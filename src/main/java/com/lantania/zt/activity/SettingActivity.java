/*
 * Builds the settings screen and routes its taps. initView fills in the cache size, sets the fee
 * switch image from UserConfig and adds one row per privacy tip. initAction points the tappable
 * views at onClick, which opens other screens, toggles the fee setting, or, after confirmation,
 * clears the cache or logs out. LoginOut asks the server first and clears local user state only on
 * success. Feedback is started for a result, and onActivityResult closes this screen when result
 * code 1 comes back.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.CleanMessageUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.AppUpdateDialog;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.widget.CommonDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class SettingActivity extends BaseZTActivity implements View.OnClickListener {
    private BDTTitleView mTitleLayout;
    public TextView tv_huancun;
    public LinearLayout ll_tuiguang;
    public ImageView feeSwitch;
    public LinearLayout ll_huancun;
    public LinearLayout ll_update;
    public LinearLayout ll_feedback;
    public LinearLayout ll_welcomeCode;
    public RelativeLayout ll_permission;
    public TextView tv_exit;
    public TextView tv_unregiste;
    private LinearLayout mPrivacyContainer;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_setting;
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

        tv_huancun = (TextView) findViewById(R.id.hrhb_setting_tv_huancun);
        ll_tuiguang = (LinearLayout) findViewById(R.id.hrhb_setting_ll_tuiguang);
        feeSwitch = (ImageView) findViewById(R.id.img_setting_switch);
        ll_huancun = (LinearLayout) findViewById(R.id.hrhb_setting_ll_huancun);
        ll_update = (LinearLayout) findViewById(R.id.hrhb_setting_ll_update);
        ll_feedback = (LinearLayout) findViewById(R.id.hrhb_setting_ll_feedback);
        ll_welcomeCode = (LinearLayout) findViewById(R.id.hrhb_setting_ll_welcomeCode);
        ll_permission = (RelativeLayout) findViewById(R.id.hrhb_setting_ll_permission);
        tv_exit = (TextView) findViewById(R.id.hrhb_setting_tv_exit);
        tv_unregiste = (TextView) findViewById(R.id.unregiste_tv);

        UserConfig.getSupportDelUser();

        mPrivacyContainer = (LinearLayout) findViewById(R.id.protocol_container);
        
        //隐私协议
        initPrivacy();

        //切换费率
        feeSwitch.setOnClickListener(this);
        // The image mirrors the stored fee flag on opening; each tap in onClick swaps it.
        feeSwitch.setImageResource(UserConfig.getFeeSwitch() ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);

        //缓存大小
        try {
            tv_huancun.setText(CleanMessageUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPrivacy() {
        // Each tip is read as title;link. Exactly two parts give a row whose label drops the 《 and
        // 》 marks and whose tap opens the link in WebViewActivity, so 《A》;x shows A and loads x.
        // Any other split still adds a row, but with no label text and no click handler.
        for (String tip : UserConfig.getCurrentPrivacyTips()) {
            String[] strs = tip.split(";");
            // Inflated with attachToRoot false so that the addView call below attaches it exactly
            // once.
            View item = LayoutInflater.from(this).inflate(R.layout.list_item_privacy, mPrivacyContainer, false);
            TextView titleText = item.findViewById(R.id.label_tv);
            if (strs.length == 2) {
                String title = strs[0];
                // Declared final so the anonymous click listener can capture it.
                final String link = strs[1];
                titleText.setText(title.replaceAll("《", "").replaceAll("》", ""));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                        intent.putExtra("url", link);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            mPrivacyContainer.addView(item);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Request code for the feedback screen; onActivityResult compares the returned result code
     * against this same value, 1.
     */
    public static final int MYREPLY_REQUEST = 1;
    @Override
    protected void initAction() {
        findViewById(R.id.hrhb_setting_ll_contact_us).setOnClickListener(this);
        findViewById(R.id.hrhb_setting_ll_about_us).setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        ll_huancun.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_welcomeCode.setOnClickListener(this);
        ll_permission.setOnClickListener(this);
        tv_unregiste.setOnClickListener(this);
        findViewById(R.id.personal_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hrhb_setting_ll_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;

            case R.id.hrhb_setting_ll_about_us:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.hrhb_setting_ll_update:
                new AppUpdateDialog(this).check(true);
                break;

            case R.id.hrhb_setting_ll_feedback:
                startActivityForResult(new Intent(this, FeedbackActivity.class), MYREPLY_REQUEST);
                break;

            case R.id.img_setting_switch:
                // Reads the stored flag, shows the image for the opposite state and stores the
                // flipped value, so on becomes off and off becomes on.
                boolean isFeeH = UserConfig.getFeeSwitch();
                feeSwitch.setImageResource(isFeeH ? R.drawable.icon_switch_close : R.drawable.icon_switch_open);
                UserConfig.setFeeSwitch(!isFeeH);
                break;

            case R.id.hrhb_setting_ll_huancun:
                // An anonymous CommonDialog whose initView reuses the small common layout with its
                // title hidden and body text shown; the findViewById and cancel calls inside it
                // act on the dialog.
                CommonDialog clearCacheDialog = new CommonDialog(this, R.style.BXBDialogStyle, R.layout.dialog_common_small, 0, Gravity.CENTER) {
                    @Override
                    protected void initView() {
                        findViewById(R.id.title_linear).setVisibility(View.GONE);
                        findViewById(R.id.no_title_body).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.no_title_body)).setText("确定要清除本地缓存?");
                        ((TextView) findViewById(R.id.dismiss)).setText("取消");
                        ((TextView) findViewById(R.id.yes)).setText("确定");
                        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancel();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cache is cleared at once, then a progress indicator shows
                                // for 800 ms before the size label is read again and a success
                                // toast appears; the dialog closes right after the delayed task is
                                // posted.
                                CleanMessageUtil.clearAllCache(SettingActivity.this);
                                showProgress("正在删除...");
                                // new Handler() binds to the looper of the calling thread, here
                                // the main thread, so the delayed runnable can update views.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgress();
                                        ToastUtil.Toast("清除成功");
                                        try {
                                            tv_huancun.setText(CleanMessageUtil.getTotalCacheSize(SettingActivity.this));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 800);
                                cancel();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                };

                clearCacheDialog.show();
                break;

            case R.id.hrhb_setting_tv_exit:
                // Logout does not start directly from this tap; LoginOut runs from the listener
                // handed to the alert.
                DialogUtil.showIOSStyleAlert(this, "取消", "确定", "您确定要退出当前账号?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginOut();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;

            case R.id.hrhb_setting_ll_permission:
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, PermissionManagementActivity.class);
                startActivity(intent);
                break;

            case R.id.personal_info:
                startActivity(new Intent(this,PersonalInfoActivity.class));
                break;

            case R.id.unregiste_tv:
                Intent unregiste = new Intent(this,WebViewActivity.class);
                // The current user token is appended as a token query parameter, and this screen
                // finishes so it does not stay behind the web page.
                unregiste.putExtra("url", Constant.UNREGISTE_URL + "?token=" + UserConfig.getUserToken());
                startActivity(unregiste);
                finish();
                break;
                
            default:
                break;
        }
        // Each tap that reaches the end of the switch, the default case included, is tracked here
        // once.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared, so any activity started for a result that returns code
        // 1 closes settings; feedback is the only one started that way in this file.
        if (resultCode == MYREPLY_REQUEST) {
            finish();
        }
    }

    private void LoginOut() {
        // The progress shown here is removed again in onDismiss.
        showProgress("正在退出");

        ReqUtil.createRestAPI().requestLogout().enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultString result) {
                // On success the login screen is opened, local user data is cleared with
                // UserConfig.logout, and settings finishes; failures and network errors do nothing
                // here, so the user stays signed in.
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                UserConfig.logout();
                finish();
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
}
