package com.lantania.zt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.lantania.tool.base.AppManager;
import com.lantania.zt.R;
import com.lantania.zt.fragment.BaseZTFratment;
import com.lantania.zt.fragment.HealthFragment;
import com.lantania.zt.fragment.HomeFragment;
import com.lantania.zt.fragment.InsFragment;
import com.lantania.zt.fragment.MineFragment;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.MenuUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.AppUpdateDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts four bottom tabs indexed 0 home, 1 ins, 2 health, 3 mine. The same index selects the icon
 * and colour in setSelect and decides which tab fragment is shown.
 */
public class MainActivity extends BaseZTActivity implements View.OnClickListener {
    public static final String VALUE_SELECT = "view_select";
    //底部按钮
    private LinearLayout mBtnHome, mBtnHealth, mBtnMine;
    public LinearLayout mBtnIns;

    private ImageView mHealthIv, mHomeIv, mMineIv, mInsIv;
    private TextView mHomeTv, mInsTv, mHealthTv, mMineTv;

    /**
     * Index of the highlighted tab. It starts at 0, so the first setSelect(0) resets home to
     * default and then highlights it again.
     */
    private int mCurrentIndex=0;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        LiveEventBus.get("action_login", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {

            }
        });
        mBtnHome = (LinearLayout) findViewById(R.id.btn_home);
        mBtnIns = (LinearLayout) findViewById(R.id.btn_ins);
        mBtnHealth = (LinearLayout) findViewById(R.id.btn_health);
        mBtnMine = (LinearLayout) findViewById(R.id.btn_mine);

        mHomeIv = (ImageView) findViewById(R.id.iv_home);
        mInsIv = (ImageView) findViewById(R.id.iv_ins);
        mHealthIv = (ImageView) findViewById(R.id.iv_health);
        mMineIv = (ImageView) findViewById(R.id.iv_mine);

        mHomeTv = (TextView) findViewById(R.id.home_tv);
        mInsTv = (TextView) findViewById(R.id.ins_tv);
        mHealthTv = (TextView) findViewById(R.id.health_tv);
        mMineTv = (TextView) findViewById(R.id.mine_tv);

        // Must run after all tab views are found, because setSelect changes their icons and text
        // colours.
        handleExtras(getIntent());

        updateCheck();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * Acts on the extras FlashActivity, ADFragment and SetNewTelActivity send: the tab to select,
     * the login screen, and a link or push link opened through MenuUtil with its login flag.
     */
    private void handleExtras(Intent intent) {
        setSelect(intent.getIntExtra(VALUE_SELECT, mCurrentIndex));
        if (intent.getBooleanExtra("showLogin", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            MenuUtil.onMenuClick(this, intent.getBooleanExtra("isNeedLogin", false), false, intent.getStringExtra("url"));
        } else if (intent.getBooleanExtra("isPush", false)) {
            MenuUtil.onMenuClick(this, intent.getBooleanExtra("isPushNeedLogin", false), false, intent.getStringExtra("pushUrl"));
        }
    }

    private void updateCheck() {
        new AppUpdateDialog(this).check(false);
    }

    @Override
    protected void initAction() {
        mBtnHome.setOnClickListener(this);
        mBtnIns.setOnClickListener(this);
        mBtnHealth.setOnClickListener(this);
        mBtnMine.setOnClickListener(this);
    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Switches to tab i (0 to 3). It un-highlights the tab in mCurrentIndex, highlights i, hides
     * every existing tab fragment, then shows the one for i or creates it. Any other i
     * un-highlights the current tab, hides all fragments and shows none.
     */
    public void setSelect(int i) {
        switch (mCurrentIndex) {
            case 0:
                mHomeIv.setImageResource(R.drawable.home_default);
                mHomeTv.setTextColor(getResources().getColor(R.color.text_color_666));
                break;
            case 1:
                mInsIv.setImageResource(R.drawable.ins_default);
                mInsTv.setTextColor(getResources().getColor(R.color.text_color_666));
                break;
            case 2:
                mHealthIv.setImageResource(R.drawable.health_default);
                mHealthTv.setTextColor(getResources().getColor(R.color.text_color_666));
                break;
            case 3:
                mMineIv.setImageResource(R.drawable.mine_default);
                mMineTv.setTextColor(getResources().getColor(R.color.text_color_666));
                break;
        }
        switch (i) {
            case 0:
                mHomeIv.setImageResource(R.drawable.home_sel);
                mHomeTv.setTextColor(getResources().getColor(R.color.color_orange));
                break;
            case 1:
                mInsIv.setImageResource(R.drawable.ins_sel);
                mInsTv.setTextColor(getResources().getColor(R.color.color_orange));
                break;
            case 2:
                mHealthIv.setImageResource(R.drawable.health_sel);
                mHealthTv.setTextColor(getResources().getColor(R.color.color_orange));
                break;
            case 3:
                mMineIv.setImageResource(R.drawable.mine_sel);
                mMineTv.setTextColor(getResources().getColor(R.color.color_orange));
                break;
        }
        // Stored here so the next call knows which tab to reset to default.
        mCurrentIndex = i;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments are looked up by class simple name, the same tag addFragment uses. Keeping the
        // two in step lets a tab reuse its fragment instead of adding a second copy.
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        Fragment insFragment = getSupportFragmentManager().findFragmentByTag(InsFragment.class.getSimpleName());
        Fragment healthFragment = getSupportFragmentManager().findFragmentByTag(HealthFragment.class.getSimpleName());
        Fragment mineFragment = getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName());

        // Every existing tab fragment is hidden, including the target one, which is shown again
        // below.
        if (homeFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(homeFragment).commit();
        }
        if (insFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(insFragment).commit();
        }
        if (healthFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(healthFragment).commit();
        }
        if (mineFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mineFragment).commit();
        }

        BaseZTFratment fratment=null;
        switch (i) {
            case 0:
                homeFragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
                if (homeFragment != null) {
                    transaction.show(homeFragment);
                    transaction.commit();
                } else {
                    // First visit to this tab: the fragment is created and added under its
                    // class-name tag.
                    fratment = new HomeFragment();
                    addFragment(fratment);
                }
                break;
            case 1:
                insFragment = getSupportFragmentManager().findFragmentByTag(InsFragment.class.getSimpleName());
                if (insFragment != null) {
                    transaction.show(insFragment);
                    transaction.commit();
                } else {
                    fratment = new InsFragment();
                    addFragment(fratment);
                }
                break;
            case 2:
                healthFragment = getSupportFragmentManager().findFragmentByTag(HealthFragment.class.getSimpleName());
                if (healthFragment != null) {
                    transaction.show(healthFragment);
                    transaction.commit();
                } else {
                    fratment = new HealthFragment();
                    addFragment(fratment);
                }
                break;
            case 3:
                mineFragment = getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName());
                if (mineFragment != null) {
                    transaction.show(mineFragment);
                    transaction.commit();
                } else {
                    fratment = new MineFragment();
                    addFragment(fratment);
                }
                break;
        }
    }

    /**
     * Adds the fragment to main_container tagged with its class simple name and shows it.
     * setSelect finds the fragment later only through this tag.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_container, fragment, fragment.getClass().getSimpleName());
        transaction.show(fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. Example: a press at t=10000 shows the hint, a
        // press at 11500 (1500 later) exits, and a press at 12500 (2500 later) shows the hint
        // again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime=System.currentTimeMillis();
            ToastUtil.Toast("再按一次退出应用");
        }else {
            AppManager.getInstance().exitApp();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click switches the tab first, then logs a "tabPageview" event carrying that
        // tab's page_name.
        switch (v.getId()) {
            case R.id.btn_home:
                setSelect(0);

                JSONObject homeEvent = new JSONObject();
                try {
                    homeEvent.put("page_name", "首页");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("tabPageview", homeEvent);
                break;
            case R.id.btn_ins:
                setSelect(1);

                JSONObject insEvent = new JSONObject();
                try {
                    insEvent.put("page_name", "保险");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("tabPageview", insEvent);
                break;
            case R.id.btn_health:
                setSelect(2);

                JSONObject healthEvent = new JSONObject();
                try {
                    healthEvent.put("page_name", "健康");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("tabPageview", healthEvent);
                break;
            case R.id.btn_mine:
                setSelect(3);

                JSONObject mineEvent = new JSONObject();
                try {
                    mineEvent.put("page_name", "我的");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("tabPageview", mineEvent);
                break;
            default:
                break;
        }
        // Runs for every click, including ids not listed above, after the tab handling.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
