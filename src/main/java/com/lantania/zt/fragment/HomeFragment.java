/*
 * Builds the home screen: a pull-to-refresh page with three menu grids, two banners, group tabs
 * with their products, a news pager and a pop-up ad. initView finds and sets up the views, then
 * fires the home-data and pop-up ad requests; initAction attaches the click and tab listeners. The
 * home request runs again on pull-down, when the fragment is shown again, on a login event and on
 * reload. A home response fills the grids, banners, news pages and group tabs, and keeps the group
 * list so that a tab click can request that group's products. Clicks routed to onClick send a
 * logged-out user to the login page first, and the pop-up ad may check real-name status before
 * opening its link.
 */
package com.lantania.zt.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MsgCenterActivity;
import com.lantania.zt.activity.RealNameActivity;
import com.lantania.zt.activity.SearchActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.GridAdapter;
import com.lantania.zt.adapter.GridMatchAdapter;
import com.lantania.zt.adapter.HomeImageAdapter;
import com.lantania.zt.adapter.InsAdapter;
import com.lantania.zt.adapter.NewsFragmentAdapter;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.dto.DTOAd;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeFoder;
import com.lantania.zt.dto.DTOHomeGroup;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.listener.OnMenuClickListener;
import com.lantania.zt.param.ParamHomePrd;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultAdv;
import com.lantania.zt.result.ResultHomeData;
import com.lantania.zt.result.ResultHomePrd;
import com.lantania.zt.result.ResultRealNameStatus;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.MenuUtil;
import com.lantania.zt.util.ViewUtil;
import com.lantania.zt.widget.InsTabItem;
import com.lantania.zt.widget.RedEnvelopeDialog;
import com.lantania.zt.widget.TabGroup;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseZTFratment implements View.OnClickListener, OnMenuClickListener {
    //结果
    private    View                                          mLoadingFailed;
    //工具栏
    private                     LinearLayoutCompat            mSearchLayout;
    //下拉刷新
    private                     SmartRefreshLayout            mRefresh;
    //保单信息
    private                     AppCompatTextView             mOrderTv;
    //菜单
    private                     RecyclerView mMenuARec, mMenuBRec, mMenuCRec;
    private                     GridAdapter                  mGridAAdapter;
    private                     GridMatchAdapter             mGridBAdapter, mGridCAdapter;
    //banner
    private                     Banner<DTOBanner, HomeImageAdapter> mTopBanner, mMiddleBanner;
    private                     RectangleIndicator            mTopIndicator;
    //资讯
    private                     TabGroup                      mPagerGroup;
    private                     ViewPager2                    mPager;
    //分组
    private                     TabGroup                      mTabGroup;
    private                     RecyclerView                  mInsRec;
    //产品:
    private                     List<DTOHomeGroup>            mGroups;
    /**
     * Code of the group whose products were requested last; a product reply for any other code is
     * dropped.
     */
    private                     String                        mPrdCode;
    //弹窗
    private                     RedEnvelopeDialog             imageDialog;
    private                     HomeVM homeVm;

    /**
     * 布局资源
     */
    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_home;
    }

    /**
     * 设置初始化执行的方法
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        // The ViewModel is scoped to this fragment, so its banner value outlives a configuration
        // change of the view.
        homeVm = new ViewModelProvider(this).get(HomeVM.class);
        homeVm.topBanner.observe(this, new Observer<DTOBanner>() {
            @Override
            public void onChanged(DTOBanner bannerA) {
            }
        });

        mLoadingFailed = view.findViewById(R.id.loading_failed_layout);
        mSearchLayout = view.findViewById(R.id.ll_home_search);
        // Pushes the search bar down by the status bar height so it is not drawn under the status
        // bar; the cast assumes the bar's parent is a RelativeLayout.
        RelativeLayout.LayoutParams paramsSearch = (RelativeLayout.LayoutParams) mSearchLayout.getLayoutParams();
        paramsSearch.topMargin = ViewUtil.getStatusBarHeight();
        mSearchLayout.setLayoutParams(paramsSearch);
        mOrderTv = view.findViewById(R.id.order_num_tv);
        mRefresh = view.findViewById(R.id.refresh_layout);
        // Only pull-down refresh is used, and each refresh reruns the whole home request rather
        // than loading a single section.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestHomeData();
            }
        });
        //菜单
        mMenuARec = view.findViewById(R.id.function_recyclerview);
        // Menu A is laid out four items per row, menus B and C three per row, each with its own
        // adapter that the home response fills.
        GridLayoutManager managerA = new GridLayoutManager(getContext(), 4);
        mMenuARec.setLayoutManager(managerA);
        mGridAAdapter = new GridAdapter(getContext());
        mMenuARec.setAdapter(mGridAAdapter);
        //菜单B
        mMenuBRec = view.findViewById(R.id.functionb_recyclerview);
        GridLayoutManager managerB = new GridLayoutManager(getContext(), 3);
        mMenuBRec.setLayoutManager(managerB);
        mGridBAdapter = new GridMatchAdapter(getContext(), R.layout.grid_item_match);
        mMenuBRec.setAdapter(mGridBAdapter);
        //菜单C
        mMenuCRec = view.findViewById(R.id.functionc_recyclerview);
        GridLayoutManager managerC = new GridLayoutManager(getContext(), 3);
        mMenuCRec.setLayoutManager(managerC);
        mGridCAdapter = new GridMatchAdapter(getContext(), R.layout.grid_item_match);
        mMenuCRec.setAdapter(mGridCAdapter);
        //顶部轮播
        mTopBanner = view.findViewById(R.id.top_banner_view);
        mTopIndicator = view.findViewById(R.id.top_indicator);
        // The false argument keeps the indicator as the separate view found in the layout instead
        // of attaching it inside the banner.
        mTopBanner.setIndicator(mTopIndicator, false);
        mMiddleBanner = view.findViewById(R.id.middle_banner_view);
        mMiddleBanner.setBannerGalleryEffect(10, 10);
        //保障
        mTabGroup = view.findViewById(R.id.tab_group);
        mPagerGroup = view.findViewById(R.id.pager_group);
        mInsRec = view.findViewById(R.id.ins_recyclerview);
        // Products of the selected group scroll horizontally in a single row.
        LinearLayoutManager insRecLayoutManager = new LinearLayoutManager(getContext());
        insRecLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mInsRec.setLayoutManager(insRecLayoutManager);
        mPager = view.findViewById(R.id.viewpager_view);
        // Swiping the news pager moves the tab highlight. The mPagerGroup listener in initAction
        // does the reverse, so the tabs and the pager stay in step.
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mPagerGroup.setItemSeledted(position, false);
            }
        });
        //数据拉取
        requestHomeData();
        requestAd();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Home data is fetched again each time the fragment becomes visible, and not when it is
        // hidden.
        if (!hidden) {
            requestHomeData();
        }
    }

    @Override
    protected void initAction(View view) {
        view.findViewById(R.id.my_protect_layout).setOnClickListener(this);
        view.findViewById(R.id.ll_home_search).setOnClickListener(this);
        // Any posted action_login event reloads home data, whatever its integer value; the
        // observer is bound to this fragment's lifecycle.
        LiveEventBus.get("action_login", Integer.class)
        .observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                requestHomeData();
            }
        });
        // All three grids report clicks to onItemClick on this fragment.
        mGridAAdapter.setOnItemClickListener(this);
        mGridBAdapter.setOnItemClickListener(this);
        mGridCAdapter.setOnItemClickListener(this);
        mTabGroup.setOnTabSelectListener(new TabGroup.OnTabSelectListener() {
            @Override
            public void onSelected(int position) {
                // The guard avoids indexing a missing or empty group list; position is used
                // directly as an index into mGroups, so the tab order must match the list order
                // used in initPrdList.
                if (mGroups != null && mGroups.size() != 0) {
                    requestHomePrdList(mGroups.get(position).code);
                }
            }
        });
        mPagerGroup.setOnTabSelectListener(new TabGroup.OnTabSelectListener() {
            @Override
            public void onSelected(int position) {
                // Selecting a tab scrolls the pager with animation, which in turn fires
                // onPageSelected registered in initView.
                mPager.setCurrentItem(position, true);
            }
        });
        view.findViewById(R.id.my_protect_layout).setOnClickListener(this);
        view.findViewById(R.id.iv_service).setOnClickListener(this);
        view.findViewById(R.id.iv_msg).setOnClickListener(this);
        view.findViewById(R.id.home_ins_order).setOnClickListener(this);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click routed here, reload included, opens the login page instead while the user is
        // logged out, and the click is still recorded before returning.
        if(UserConfig.isLogout()){
            startActivity(new Intent(getContext(), LoginActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_reload:
                requestHomeData();
                break;
            case R.id.home_ins_order:
                // The policy page address carries the current user as a query parameter and is
                // opened through the shared menu router.
                String url = Constant.BASE_URL + "/api/third/baibao/policymanger?user=" + UserConfig.getUser();
                MenuUtil.onMenuClick(getContext(), true, true, url, true);
                break;
            case R.id.iv_msg:
                startActivity(new Intent(getContext(), MsgCenterActivity.class));
                break;
            case R.id.iv_service:
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // Customer service opens in the in-app web view at a fixed chat address, and the
                // click is recorded as 在线客服 on 首页.
                intent.putExtra("url", "https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID");
                intent.putExtra("title", "智能客服");
                startActivity(intent);
                AnalysisUtil.trackButtonClick("在线客服","首页");
                break;
            case R.id.ll_home_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                // The search click is logged as a searchColumClick event with page_name 首页;
                // JSONException is caught because JSONObject.put declares it.
                JSONObject properties = new JSONObject();
                try {
                    properties.put("page_name", "首页");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("searchColumClick",properties);
                break;
            case R.id.my_protect_layout:
                Intent orderListIntent = new Intent(getContext(), WebViewActivity.class);
                // The order list address puts the user token straight into the query string after
                // the hash route.
                orderListIntent.putExtra("url", Constant.BASE_URL + "/#/serve/orderList" + "?token=" + UserConfig.getUserToken());
                startActivity(orderListIntent);
                break;
        }
        // Each click that passes the login check is recorded here once, after its action,
        // including ids with no matching case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Rebuilds the group tabs from scratch, one InsTabItem per group name in list order; with null
     * input the tab group stays empty, yet selecting index 0 is still requested.
     */
    private void initPrdList(List<DTOHomeGroup> datas) {
        mTabGroup.clear();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                InsTabItem item = new InsTabItem(getContext())
                        .setText(datas.get(i).name);
                mTabGroup.addTab(item);
            }
        }
        // Selects the first tab after rebuilding; the second argument is true here, while the
        // pager callback in initView passes false.
        mTabGroup.setItemSeledted(0, true);
    }

    private void initNews(List<DTOHomeFoder> data) {
        // A new pager adapter hosted by the activity is made for each response, and the tabs are
        // rebuilt from the folder titles so that tab i names page i.
        NewsFragmentAdapter adapter =new NewsFragmentAdapter(getActivity(),data);
        mPager.setAdapter(adapter);
        mPagerGroup.clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                InsTabItem item = new InsTabItem(getContext())
                        .setText(data.get(i).title);
                mPagerGroup.addTab(item);
            }
        }
        mPagerGroup.setItemSeledted(0, true);
    }

    private void initTopBanner(List<DTOBanner> data) {
        // Unlike the middle banner, the top banner is never hidden; a click goes through the
        // shared menu router with the item's login and real-name flags, then is tracked under 首页.
        HomeImageAdapter adapter = new HomeImageAdapter(getContext(), data, true);
        mTopBanner.setAdapter(adapter);
        mTopBanner.setOnBannerListener(new OnBannerListener<DTOBanner>() {
            @Override
            public void OnBannerClick(DTOBanner data, int position) {
                MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.linkUrl);
                AnalysisUtil.trackBanner("", data.name, "首页", data.linkUrl);
            }
        });
    }

    private void initMiddleBanner(List<DTOBanner> data) {
        HomeImageAdapter adapter = new HomeImageAdapter(getContext(), data, true);
        mMiddleBanner.setAdapter(adapter);
        mMiddleBanner.setOnBannerListener(new OnBannerListener<DTOBanner>() {
            @Override
            public void OnBannerClick(DTOBanner data, int position) {
                MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.linkUrl);
                AnalysisUtil.trackBanner("", data.name, "首页", data.linkUrl);
            }
        });
        // The middle banner shows only when it has at least one item; a null or empty list hides
        // it entirely.
        if (data != null && data.size() != 0) {
            mMiddleBanner.setVisibility(View.VISIBLE);
        } else {
            mMiddleBanner.setVisibility(View.GONE);
        }
    }

    /**
     * 拉取首页数据
     */
    private void requestHomeData() {
        ReqUtil.createRestAPI().requestHomeData().enqueue(new ZTNetCallBack<ResultHomeData>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                // The pull-down spinner is stopped in onDismiss rather than in the success or
                // failure branches.
                mRefresh.finishRefresh();
            }

            @Override
            public void onSuccess(ResultHomeData result) {
                // A response with no data body counts as a failure: the failed layout is shown and
                // the content already on screen is left as it was.
                if (result.data == null) {
                    mLoadingFailed.setVisibility(View.VISIBLE);
                    return;
                } else {
                    mLoadingFailed.setVisibility(View.GONE);
                }
                // mGroups is replaced before the tabs are rebuilt, so a tab selection fired while
                // initPrdList runs already reads the new group list.
                mGroups = result.data.group;
                mGridAAdapter.setData(result.data.menuA);
                mGridBAdapter.setData(result.data.menuB);
                mGridCAdapter.setData(result.data.menuC);
                initPrdList(result.data.group);
                initNews(result.data.folders);
                initTopBanner(result.data.bannerA);
                initMiddleBanner(result.data.bannerB);
                // The count is shown with a fixed suffix; for example, policyNum 3 is shown as
                // 3张保单.
                mOrderTv.setText(result.data.policyNum + "张保单");
            }

            @Override
            public void onFailed(String code, String msg) {
                // Server failure and network failure both show the same failed layout, whose
                // reload button calls requestHomeData again.
                mLoadingFailed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetError() {
                mLoadingFailed.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 拉取首页商品列表
     */
    private void requestHomePrdList(String code) {
        ParamHomePrd param = new ParamHomePrd();
        param.ztappgroup = code;
        // mPrdCode records the newest requested group before the call is queued; the check in
        // onSuccess compares against it, so if group A and then group B are selected quickly, only
        // B's reply is shown.
        mPrdCode = code;
        ReqUtil.createRestAPI().requestHomePrd(param).enqueue(new ZTNetCallBack<ResultHomePrd>() {
            @Override
            public void onSuccess(ResultHomePrd result) {
                // Each response gets a fresh adapter, so products from the previously selected
                // group are dropped. A reply for a group no longer selected is ignored.
                if (!TextUtils.equals(code, mPrdCode)) return;
                InsAdapter insAdapter = new InsAdapter(getContext());
                mInsRec.setAdapter(insAdapter);
                insAdapter.setData(result.data);
            }

            // A failed product request leaves the previous product list on screen.
            @Override
            public void onFailed(String code, String msg) {
            }

            @Override
            public void onNetError() {
            }
        });
    }

    /**
     * 首页菜单回调
     */
    @Override
    public void onItemClick(int position, DTOHomeMenu data) {
        // One handler serves all three menu grids; the item's login and real-name flags are passed
        // to the router, and the title is tracked under 首页.
        MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.url);
        AnalysisUtil.trackButtonClick(data.title,"首页");
    }

    /**
     * 首页弹窗广告
     */
    private void requestAd() {
        ReqUtil.createRestAPI().requestPopAd().enqueue(new ZTNetCallBack<ResultAdv>() {
            @Override
            public void onSuccess(ResultAdv result) {
                // Only the first ad in the list is used, and only when its picture address is
                // present; any missing piece means no pop-up.
                if (result == null || result.data == null || result.data.size() == 0 || result.data.get(0).pictureurl == null) {
                    return;
                }
                showAdvert(result.data.get(0));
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
     * 仅对本站地址附加用户token
     */
    private static String appendTokenForOwnHost(String url) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Constant.BASE_URL);
        String host = target.getHost();
        String scheme = target.getScheme();
        // The token is added or replaced only when the link's host equals the host of
        // Constant.BASE_URL, ignoring case, and its scheme is http or https; a link to another
        // host, a relative path with no host, or a custom scheme on the same host is returned
        // unchanged.
        if (host != null && host.equalsIgnoreCase(base.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
        }
        return url;
    }

    /**
     * 显示弹窗
     */
    private void showAdvert(DTOAd bean) {
        // A null ad, or one with neither a picture nor a jump address, shows nothing; the dialog
        // is created once and reused across calls.
        if (bean == null) {
            return;
        }
        if (imageDialog == null) {
            imageDialog = new RedEnvelopeDialog(getContext());
        }
        if (TextUtils.isEmpty(bean.pictureurl) && TextUtils.isEmpty(bean.jumpurl)) {
            return;
        }
        imageDialog.showAdvert(bean.pictureurl, bean.jumpurl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad that needs login or real-name verification sends a logged-out user to the
                // login page and closes the dialog.
                if ((bean.needAuthStatus || bean.isNeedLogin) && UserConfig.isLogout()) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    imageDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // For real-name ads the status is fetched first: authStatus "1" opens the link in
                // the web view and any other value opens real-name verification; the dialog closes
                // only after a successful status reply, so it stays open on failure.
                if (bean.needAuthStatus) {
                    ReqUtil.createRestAPI().requestIfRealName().enqueue(new ZTNetCallBack<ResultRealNameStatus>() {
                        @Override
                        public void onSuccess(ResultRealNameStatus result) {
                            if ("1".equals(result.data.authStatus)) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("url", appendTokenForOwnHost(bean.jumpurl));
                                getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), RealNameActivity.class);
                                getContext().startActivity(intent);
                            }
                            imageDialog.dismiss();
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                        }

                        @Override
                        public void onNetError() {
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                } else {
                    // Ads without the real-name flag open their link directly, with the token
                    // attached only for the site's own host, and the dialog is not closed here.
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", appendTokenForOwnHost(bean.jumpurl));
                    getContext().startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
        });
        // With winOpenRule 0 there is no countdown; 1 counts down winOpenRuleSec seconds and then
        // cancels the dialog; 2 counts down and then clicks the dialog's img_red_bg view before
        // dismissing; any other value behaves like 0.
        switch (bean.winOpenRule) {
            case 0:
                break;
            case 1:
                imageDialog.countDown(new RedEnvelopeDialog.CountDownCallBack() {
                    @Override
                    public void onHandle() {
                        imageDialog.cancel();
                    }
                }, "秒后自动关闭", bean.winOpenRuleSec);
                break;
            case 2:
                imageDialog.countDown(new RedEnvelopeDialog.CountDownCallBack() {
                    @Override
                    public void onHandle() {
                        imageDialog.findViewById(R.id.img_red_bg).performClick();
                        imageDialog.dismiss();
                    }
                }, "秒后自动跳转", bean.winOpenRuleSec);
                break;
        }
    }
}
