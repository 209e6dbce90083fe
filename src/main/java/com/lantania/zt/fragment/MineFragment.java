/*
 * Builds the personal page: a header with avatar, display name and service manager, three menu
 * grids and a banner, all filled by two asynchronous requests. requestMineData fills the grids and
 * banner and toggles the failure panel, whose reload button calls it again; requestUserData fills
 * the header and keeps the user record in mUserData, which the avatar click hands to the profile
 * screen. The login state from UserConfig decides which header part shows in onResume and sends
 * logged-out clicks to LoginActivity, while bus events for login and logout refresh or reset the
 * header. initAction dereferences the adapters and avatar view built in initView, so initView must
 * have run first.
 */
package com.lantania.zt.fragment;

import android.content.Intent;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MsgCenterActivity;
import com.lantania.zt.activity.PersonalInfoActivity;
import com.lantania.zt.activity.SettingActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.GridAdapter;
import com.lantania.zt.adapter.HomeImageAdapter;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.dto.DTOUserInfo;
import com.lantania.zt.listener.OnMenuClickListener;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultMineData;
import com.lantania.zt.result.ResultMineInfo;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DipUtil;
import com.lantania.zt.util.MenuUtil;
import com.lantania.zt.util.ViewUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * Serves as the click listener for its own header views and as the item listener shared by all
 * three menu grids.
 */
public class MineFragment extends BaseZTFratment implements View.OnClickListener , OnMenuClickListener {

    private AppCompatImageView mUserIv;
    private AppCompatTextView mUserNameTv;
    private AppCompatTextView mLoginTv;
    private AppCompatTextView mManagerTv;

    private LinearLayoutCompat mUserLayout;

    private RecyclerView mMenuARec;
    private RecyclerView mMenuBRec;
    private RecyclerView mMenuCRec;

    private GridAdapter mAAdapter;
    private GridAdapter mBAdapter;
    private GridAdapter mCAdapter;

    private Banner<DTOBanner, HomeImageAdapter> mBanner;
    private View mVipLayoutView;
    private View mVipTitleView;
    /**
     * Last user record from requestUserData; stays null until a reply with a user arrives and is
     * not cleared by the logout event.
     */
    private DTOUserInfo mUserData;
    /**
     * Failure panel, shown when the page data request fails or returns no data and hidden again on
     * the next successful reply.
     */
    private View mLoadingFailed;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        mLoadingFailed = view.findViewById(R.id.loading_failed_layout);
        View toolbar = view.findViewById(R.id.toolbar_layout);
        // The cast requires the toolbar's parent to be a LinearLayoutCompat; pushing the top
        // margin down by the status bar height keeps the toolbar from drawing under the status
        // bar.
        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = ViewUtil.getStatusBarHeight();
        toolbar.setLayoutParams(layoutParams);

        mBanner = view.findViewById(R.id.middle_banner_view);
        mBanner.setIndicator(new RectangleIndicator(getContext()));

        mVipTitleView = view.findViewById(R.id.vip_title);
        mVipLayoutView = view.findViewById(R.id.vip_layout);

        mUserIv = view.findViewById(R.id.user_iv);
        // 圆角
        mUserIv.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's current size with a fixed 24dp radius,
                // so a 48dp square avatar becomes a full circle while larger ones only get rounded
                // corners.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(24));
            }
        });
        // Without clipping to the outline the image still draws as a square; the outline on its
        // own only shapes shadows.
        mUserIv.setClipToOutline(true);
        mUserNameTv = view.findViewById(R.id.username_tv);
        mManagerTv = view.findViewById(R.id.manager_tv);

        mUserLayout = view.findViewById(R.id.user_layout);
        mLoginTv = view.findViewById(R.id.login_tv);


        mMenuARec = view.findViewById(R.id.menua_recyclerview);
        // Grid A uses four columns and the adapter's default constructor; grids B and C below use
        // three and four columns and pass their adapters a pixel size converted from 48dp and
        // 28dp.
        GridLayoutManager aLayoutManager = new GridLayoutManager(getContext(),4);
        mMenuARec.setLayoutManager(aLayoutManager);
        mAAdapter = new GridAdapter(getContext());
        mMenuARec.setAdapter(mAAdapter);


        mMenuBRec = view.findViewById(R.id.menub_recyclerview);
        GridLayoutManager bLayoutManager = new GridLayoutManager(getContext(),3);
        mMenuBRec.setLayoutManager(bLayoutManager);
        mBAdapter = new GridAdapter(getContext(),DipUtil.dip2px(48));
        mMenuBRec.setAdapter(mBAdapter);

        mMenuCRec = view.findViewById(R.id.function_recyclerview);
        GridLayoutManager cLayoutManager = new GridLayoutManager(getContext(),4);
        mMenuCRec.setLayoutManager(cLayoutManager);
        mCAdapter = new GridAdapter(getContext(),DipUtil.dip2px(28));
        mMenuCRec.setAdapter(mCAdapter);

        view.findViewById(R.id.userinfo_iv).setOnClickListener(this);
        // Header data is fetched only for a logged-in user, whereas page data is always fetched
        // because the menus and banner are shown to logged-out users too.
        if(!UserConfig.isLogout()){
            requestUserData();
        }
        requestMineData();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a show or hide transaction toggles this fragment; on becoming visible a
        // logged-in user gets both requests again, while a logged-out user keeps whatever the page
        // showed before.
        if(!hidden){
            if(!UserConfig.isLogout()){
                requestUserData();
                requestMineData();
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction(View view) {
        // observe(this) ties both subscriptions to this fragment's lifecycle; a login event
        // reloads the page data and the header.
        LiveEventBus.get("action_login", Integer.class)
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        requestMineData();
                        requestUserData();
                    }
                });
        LiveEventBus.get("action_logout", Integer.class)
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        // Logout only swaps the header back to the default avatar and the login
                        // prompt; the menus, banner and mUserData are left as they were.
                        mUserIv.setImageResource(R.drawable.icon_user_default);
                        mLoginTv.setVisibility(View.VISIBLE);
                        mUserLayout.setVisibility(View.GONE);
                    }
                });

        // All three grids route taps to onItemClick, which does not need to know which grid the
        // item came from.
        mAAdapter.setOnItemClickListener(this);
        mBAdapter.setOnItemClickListener(this);
        mCAdapter.setOnItemClickListener(this);


        view.findViewById(R.id.setting_iv).setOnClickListener(this);
        view.findViewById(R.id.login_layout).setOnClickListener(this);
        view.findViewById(R.id.iv_msg).setOnClickListener(this);
        mUserIv.setOnClickListener(this);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the login state on every resume so returning from LoginActivity or a logout
        // shows the right header part; no data is requested here, that is left to the login event
        // and onHiddenChanged.
        if(UserConfig.isLogout()){
            mLoginTv.setVisibility(View.VISIBLE);
            mUserLayout.setVisibility(View.GONE);
        }else{
            mLoginTv.setVisibility(View.GONE);
            mUserLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_msg://消息消息列表
                // Messages, settings and the avatar or login row all fall back to LoginActivity
                // when logged out; the customer service entry below opens without a login check.
                if (UserConfig.isLogout()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), MsgCenterActivity.class));
                }
                break;
            case R.id.setting_iv://设置
                if (UserConfig.isLogout()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), SettingActivity.class));
                }
                break;
            case R.id.login_layout:
            case R.id.user_iv:
                if (UserConfig.isLogout()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    Intent intent = new Intent(getContext(), PersonalInfoActivity.class);
                    // mUserData can still be null here if the header request has not returned or
                    // failed, so the profile screen may receive no user.
                    intent.putExtra("userInfo",mUserData);
                    startActivity(intent);
                }
                break;
            case R.id.userinfo_iv:
            {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // Opens the support chat page in the in-app WebView with a fixed title and records
                // the tap as an analytics button event under this page's label.
                intent.putExtra("url", "https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID");
                intent.putExtra("title", "智能客服");
                startActivity(intent);
                AnalysisUtil.trackButtonClick("在线客服", "我的");
            }
            break;
            case R.id.btn_reload:
                // Only the page data is retried; the header is not reloaded here.
                requestMineData();
                break;
        }
        // Reports every click to the analytics helper after the switch, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     *
     获取我的界面数据
     */
    private void requestMineData() {
        ReqUtil.createRestAPI().requestMineData()
                .enqueue(new ZTNetCallBack<ResultMineData>() {
                    @Override
                    public void onSuccess(ResultMineData result) {
                        // A reply without data is treated like a failure: the failure panel
                        // appears and the grids and banner keep their previous content.
                        if(result.data == null){
                            mLoadingFailed.setVisibility(View.VISIBLE);
                            return;
                        }
                        mLoadingFailed.setVisibility(View.GONE);
                        // The VIP heading and its block are hidden when menu A is null or empty;
                        // for example a reply with zero A items hides both while grids B and C
                        // still receive their lists.
                        if(result.data.menuA == null || result.data.menuA.size() == 0){
                            mVipTitleView.setVisibility(View.GONE);
                            mVipLayoutView.setVisibility(View.GONE);
                        }else{
                            mVipTitleView.setVisibility(View.VISIBLE);
                            mVipLayoutView.setVisibility(View.VISIBLE);
                        }
                        // Each adapter receives its list as given, including null, and the banner
                        // is rebuilt from the same reply.
                        mAAdapter.setData(result.data.menuA);
                        mBAdapter.setData(result.data.menuB);
                        mCAdapter.setData(result.data.menuC);
                        initBanner(result.data.banner);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        mLoadingFailed.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNetError() {
                        mLoadingFailed.setVisibility(View.VISIBLE);
                    }
                });
    }
    /**
     * Fills the header and stores email and nickname in UserConfig. Failures, network errors and a
     * reply without a user leave the header as it was.
     */
    private void requestUserData() {
        ReqUtil.createRestAPI().requestHomeMine()
                .enqueue(new ZTNetCallBack<ResultMineInfo>() {
                    @Override
                    public void onSuccess(ResultMineInfo result) {
                        if(result.data == null || result.data.user == null) return;
                        mUserData = result.data.user;
                        ImageLoadUtil.loadNormalImage(MineFragment.this, mUserData.headPic, mUserIv, R.drawable.icon_user_default);
                        if(!TextUtils.isEmpty(mUserData.name)){
                            mUserNameTv.setText(CommonUtil.starName(mUserData.name));
                        }else if(!TextUtils.isEmpty(mUserData.nickname)){
                            mUserNameTv.setText(mUserData.nickname);
                        }else{
                            mUserNameTv.setText(mUserData.mobile);
                        }
                        if(!TextUtils.isEmpty(mUserData.hxUserName)){
                            mManagerTv.setText("服务经理（"+CommonUtil.starName(mUserData.hxUserName)+"）");
                            mManagerTv.setVisibility(View.VISIBLE);
                        }else{
                            mManagerTv.setText("");
                            mManagerTv.setVisibility(View.GONE);
                        }
                        UserConfig.setEmail(mUserData.email);
                        UserConfig.setUserNickName(mUserData.nickname);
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
     * Builds a fresh adapter and click listener on every call, so each successful page reload
     * replaces the whole banner rather than updating it; the list reaches the adapter before the
     * empty check, and a null or empty list then hides the banner view.
     */
    private void initBanner(List<DTOBanner> bannerData) {
        HomeImageAdapter adapter = new HomeImageAdapter(getContext(), bannerData, true);
        mBanner.setAdapter(adapter);
        mBanner.setOnBannerListener(new OnBannerListener<DTOBanner>() {
            @Override
            public void OnBannerClick(DTOBanner data, int position) {
                // Login and authorization handling is passed to MenuUtil through the banner's own
                // flags and link, the same path onItemClick uses for menu items.
                MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.linkUrl);
                AnalysisUtil.trackBanner("", data.name,"我的",data.linkUrl);
            }
        });
        if(bannerData == null || bannerData.size() == 0){
            mBanner.setVisibility(View.GONE);
        }else{
            mBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position, DTOHomeMenu menu) {
        MenuUtil.onMenuClick(getContext(), menu.isNeedLogin, menu.needAuthStatus, menu.url);
        AnalysisUtil.trackButtonClick(menu.title, "我的");
    }
}
