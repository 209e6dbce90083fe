/*
 * Shows the launch splash and decides where the app goes next. initView handles a deep-link URI or
 * push extras, and when another activity already sits below this one it forwards them straight to
 * MainActivity. Otherwise a 1500 ms fade runs while the app config is fetched, and whichever of
 * the two finishes first calls startMain; hasStartMain keeps the other from calling it again.
 * startMain walks the steps in a fixed order: privacy dialog, permission dialog, guide, and
 * finally the ad fragment. Each dialog's OK handler clears its own UserConfig flag and calls
 * startMain again, so the next step in the chain runs.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.fragment.ADFragment;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultInitConfig;
import com.lantania.zt.widget.PermissionManagementDialog;
import com.lantania.zt.widget.PrivacyStatementDialog;

import java.util.HashSet;
import java.util.Set;

public class FlashActivity extends BaseZTActivity implements Animation.AnimationListener {

    private RelativeLayout mRootLayout;

    /**
     * 是否已进入启动流程
     */
    private boolean hasStartMain = false;
    private PrivacyStatementDialog privacyStatementDialog;
    private PermissionManagementDialog permissionManagementDialog;

    private String optType;
    private boolean isNeedLogin;
    private String url;
    private String pushUrl;//消息推送URL
    private boolean isPush;
    private String pushType;
    private boolean isPushNeedLogin;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_flash;
    }

    @Override
    protected void initView() {
        // Translucent navigation is only added on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Intent intent = getIntent();
        if (intent != null) {
            // 解析外部链接传入的参数
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    optType = uri.getQueryParameter("optType");
                    isNeedLogin = uri.getBooleanQueryParameter("isNeedLogin", false);
                    url = uri.getQueryParameter("url");
                }
            }

            isPush = intent.getBooleanExtra("isPush", false);
            pushUrl = intent.getStringExtra("pushUrl");
            pushType = intent.getStringExtra("pushType");
            isPushNeedLogin = intent.getBooleanExtra("isPushNeedLogin", false);
        }

        // This activity is not the task root when the app is already running. In that case only
        // the deep link or push is passed to MainActivity, with optType taking priority over push,
        // and the splash finishes without showing anything.
        if (!isTaskRoot()) {
            if (!TextUtils.isEmpty(optType)) {//GO to MainActity
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("optType", optType);
                i.putExtra("isNeedLogin", isNeedLogin);
                i.putExtra("url", url);
                i.putExtra("view_select", 0);
                startActivity(i);
            } else if (intent.getBooleanExtra("isPush", false)) {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("isPush", true);
                i.putExtra("pushType", pushType);
                i.putExtra("isPushNeedLogin", isPushNeedLogin);
                i.putExtra("pushUrl", pushUrl);
                startActivity(i);
            }
            finish();
            return;
        }
        mRootLayout = findViewById(R.id.root_layout);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        animation.setAnimationListener(this);
        animation.setDuration(1500);
        // On first launch there is no network wait: the built-in privacy text is stored and the
        // flow starts at once. Otherwise the config request and the fade race each other.
        if (UserConfig.isFirstPrivacy()) {
            initOrigionPrivacy();
            startMain();
        } else {
            requestInitConfig();
            mRootLayout.startAnimation(animation);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void initOrigionPrivacy() {
        //默认版本
        String privacyContent = getString(R.string.privacy_protocol_content);
        Set<String> set = new HashSet<>();
        if (Constant.IS_DEBUG) {
            set.add("隐私政策;" + "http://api.test.app.example/#/clause/yinsizhengce");
            set.add("用户协议;" + "http://api.test.app.example/#/clause/yonghuxieyi");
        } else {
            set.add("隐私政策;" + "https://app.example/#/clause/yinsizhengce");
            set.add("用户协议;" + "https://app.example/#/clause/yonghuxieyi");
        }
        UserConfig.setCurrentPrivacyTips(set);
        UserConfig.setCurrentPrivacy("1");
        UserConfig.setCurrentPrivacyContent(privacyContent);
        UserConfig.setHasNewPrivacy(true);
    }

    private void requestInitConfig() {
        ReqUtil.createRestAPI().requestAppConfig().enqueue(new ZTNetCallBack<ResultInitConfig>() {
            @Override
            public void onSuccess(ResultInitConfig result) {
                // When the server's protocol version differs from the stored one, the new text and
                // tips are saved and hasNewPrivacy is raised, so the dialog appears again on the
                // next startMain.
                if (!UserConfig.getCurrentPrivacy().equals(result.data.protocol.version)) {
                    UserConfig.setHasNewPrivacy(true);
                    UserConfig.setCurrentPrivacy(result.data.protocol.version);
                    UserConfig.setCurrentPrivacyContent(result.data.protocol.content);
                    Set<String> set = new HashSet<>();
                    // Each tip is stored as "name;link", the same format initOrigionPrivacy uses.
                    for (int i = 0; i < result.data.protocol.tips.size(); i++) {
                        ResultInitConfig.ProtocolTip protocolTip = result.data.protocol.tips.get(i);
                        set.add(protocolTip.name + ";" + protocolTip.link);
                    }
                    UserConfig.setCurrentPrivacyTips(set);
                }
                if (UserConfig.isFirstPrivacy()) {
                    startMain();
                } else {
                    // If the fade has already ended and the flow has started, the response only
                    // updates the stored config.
                    if (!hasStartMain) {
                        startMain();
                    }
                }
            }

            @Override
            public void onFailed(String returnCode, String message) {
            }

            @Override
            public void onNetError() {
            }
        });
    }

    private void startGuide() {
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * 依次处理隐私政策、权限提示、引导页和广告页
     */
    private void startMain() {
        hasStartMain = true;
        // Each branch either waits on a dialog whose OK calls back into this method, or leaves the
        // chain.
        if (UserConfig.hasNewPrivacy()) {
            //弹出隐私政策
            showPrivacyDialog();
        } else if (UserConfig.hasPermissionTips()) {
            showPermissionManagementDialog();
        } else if (Constant.INNER_VERSION > UserConfig.getLastVersion()) {
            startGuide();
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // This method can run from a network callback after the activity is gone; adding a
                // fragment to a destroyed activity would fail. isDestroyed needs API 17.
                if (isDestroyed()) {
                    return;
                }
            }

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            ADFragment adFragment = new ADFragment();
            Bundle bundle = new Bundle();
            // Passes the deep-link and push values on to ADFragment, which carries them forward.
            bundle.putString("optType", optType);
            bundle.putBoolean("isNeedLogin", isNeedLogin);
            bundle.putString("url", url);
            bundle.putBoolean("isPush", isPush);
            bundle.putString("pushUrl", pushUrl);
            bundle.putString("pushType", pushType);
            bundle.putBoolean("isPushNeedLogin", isPushNeedLogin);
            adFragment.setArguments(bundle);
            t.add(R.id.fg_adFragment, adFragment);
            // Allowing state loss avoids an IllegalStateException when the callback arrives after
            // the activity's state has been saved.
            t.commitAllowingStateLoss();
        }
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Startup only continues here when it has not started yet and the first-launch path was
        // not taken, since that path already started the flow.
        if (!hasStartMain) {
            if (!UserConfig.isFirstPrivacy()) {
                startMain();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    //显示隐私政策弹框
    private void showPrivacyDialog() {
        privacyStatementDialog = new PrivacyStatementDialog(this);
        privacyStatementDialog.setClickOkListener(new PrivacyStatementDialog.ClickOkListener() {
            @Override
            public void clickOk() {
                // Clearing firstPrivacy sends later launches through the network config path;
                // clearing hasNewPrivacy lets the next startMain move past this step.
                UserConfig.setFirstPrivacy(false);
                UserConfig.setHasNewPrivacy(false);
                startMain();
            }
        });
        privacyStatementDialog.setClickOutListener(new PrivacyStatementDialog.ClickOutListener() {
            @Override
            public void clickOut() {
                // Dismissing the dialog from outside closes the splash, so the app does not
                // continue without acceptance.
                finish();
            }
        });
        privacyStatementDialog.show();
    }

    //显示权限管理弹框
    private void showPermissionManagementDialog() {
        // OK clears the permission flag and runs the app-wide initAll before the chain continues,
        // so that initialisation happens only after this dialog.
        permissionManagementDialog = new PermissionManagementDialog(this, true, true, true, true, true, new PermissionManagementDialog.ClickOkListener() {
            @Override
            public void clickOk() {
                UserConfig.setHasPermissionTips(false);
                ZTApp.getInstance().initAll();
                startMain();
            }
        });
        permissionManagementDialog.show();
    }
}
