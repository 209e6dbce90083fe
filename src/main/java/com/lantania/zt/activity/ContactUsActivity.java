/*
 * Shows the customer-service phone and QQ number from UserConfig and opens the dialler, a QQ chat
 * or a WeChat QR dialog when the matching row is tapped. initView seeds a default phone number
 * into the configuration when none is set. onClick reads the values again from UserConfig at tap
 * time instead of taking them from the labels.
 */
package com.lantania.zt.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.PermissionUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ContactUsActivity extends BaseZTActivity implements View.OnClickListener {

    // 此页面的标题
    private BDTTitleView mTitleLayout;
    // 联系我们
    private LinearLayout contact_us_call_lay,contact_us_qq_lay,contact_us_wechat_lay;
    private TextView contact_us_call,contact_us_qq,contact_us_email,contact_us_wechat;

    @Override
    protected void initView() {
        // The back arrow is wired here and again in initAction; both callbacks call onBackClick.
        mTitleLayout = (BDTTitleView)findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        contact_us_call_lay = (LinearLayout)findViewById(R.id.contact_us_call_lay);
        contact_us_qq_lay = (LinearLayout)findViewById(R.id.contact_us_qq_lay);
        contact_us_wechat_lay = (LinearLayout)findViewById(R.id.contact_us_wechat_lay);
        contact_us_call = (TextView)findViewById(R.id.contact_us_call);
        contact_us_qq = (TextView)findViewById(R.id.contact_us_qq);
        contact_us_email = (TextView)findViewById(R.id.contact_us_email);
        contact_us_wechat = (TextView)findViewById(R.id.contact_us_wechat);

        // The built-in number is stored only when none is configured, so the label and the dialler
        // both use the configured value.
        if (TextUtils.isEmpty(UserConfig.getCustomerServiceMobile())) {
            UserConfig.setCustomerServiceMobile("4000-123-456");
        }
        contact_us_qq.setText(UserConfig.getCustomerServiceQQ());
        contact_us_call.setText(UserConfig.getCustomerServiceMobile());
    }

    @Override
    protected void initAction() {
        contact_us_call_lay.setOnClickListener(this);
        contact_us_qq_lay.setOnClickListener(this);
        contact_us_wechat_lay.setOnClickListener(this);
        // The phone row and the phone label share the same call case in onClick.
        contact_us_call.setOnClickListener(this);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_us_call_lay:
            case R.id.contact_us_call:
                // Two gates apply: the app-level call setting in UserConfig, then the runtime
                // CALL_PHONE permission through PermissionUtil. Failing either shows a toast and
                // places no call.
                if(UserConfig.hasCallPermission()){
                    PermissionUtil.checkPermission(this, new PermissionUtil.GrantedCallback() {
                        @Override
                        public void onGranted() {
                            // The number is read again only once permission is granted, so the
                            // value in UserConfig at that moment is the one dialled.
                            String mobile = UserConfig.getCustomerServiceMobile();
                            if(TextUtils.isEmpty(mobile)){
                                ToastUtil.Toast("客服电话为空");
                            }else{
                                CommonUtil.callPhone(ContactUsActivity.this,mobile);
                            }
                        }
                    }, new PermissionUtil.UnGrantedCallback() {
                        @Override
                        public void onUnGranted() {
                            ToastUtil.Toast("请在开启拨打电话权限");
                        }
                    }, Manifest.permission.CALL_PHONE);
                }else{
                    ToastUtil.Toast("请在App设置中勾选拨打电话权限");
                }
                break;
            case R.id.contact_us_qq_lay:
                String qq = UserConfig.getCustomerServiceQQ();
                if(TextUtils.isEmpty(qq)){
                    ToastUtil.Toast("客服QQ为空");
                }else if (!CommonUtil.isQQClientAvailable(this)) {
                    ToastUtil.Toast("请确保您的手机已安装了手机QQ");
                } else {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                break;
            case R.id.contact_us_wechat_lay:
                DialogUtil.showWeixinQrCode(this);
                break;
            default:
                break;
        }
        // Every tap, including the default case, is reported to analytics after the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_contact_us;
    }
}
