/*
 * Builds and fills a health page made of a search bar, a banner, three menu grids, a list of exam
 * courses and tabbed news pages. initView wires up every view and then sends the first request.
 * requestHealthData's callback fills or hides each section from one ResultHealthData response.
 * Pull-to-refresh, the reload button and each login event posted on the event bus all re-run that
 * same request. Clicks on the search bar, message, reload and course views go through onClick,
 * which sends logged-out users to the login screen first, while menu taps go to onItemClick.
 */
package com.lantania.zt.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MsgCenterActivity;
import com.lantania.zt.activity.SearchActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.GridAdapter;
import com.lantania.zt.adapter.GridMatchAdapter;
import com.lantania.zt.adapter.HealthExamListAdapter;
import com.lantania.zt.adapter.HomeImageAdapter;
import com.lantania.zt.adapter.NewsFragmentAdapter;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeFoder;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.listener.OnMenuClickListener;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultHealthData;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.MenuUtil;
import com.lantania.zt.util.ViewUtil;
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

/**
 * Acts as the click listener for the header and reload views and as the item listener for all
 * three menu adapters, so both kinds of taps arrive on this instance.
 */
public class HealthFragment extends BaseZTFratment implements View.OnClickListener, OnMenuClickListener {
    private LinearLayoutCompat mSearchLayout;
    private GridAdapter mMenuAAdapter;
    private RecyclerView mMenuARec;
    private GridMatchAdapter mMenuBAdapter;
    private RecyclerView mMenuBRec;
    private GridMatchAdapter mMenuCAdapter;
    private RecyclerView mMenuCRec;
    private RecyclerView mExamRec;
    private View mHealthNewsLayout;
    private TabLayout mTabLayout;
    private ViewPager2 mPager;
    /**
     * Filled from each successful response and read only when the more-courses view is clicked;
     * stays null until the first response with data arrives.
     */
    private String courseUrl;
    private Banner mHealthBanner;
    private SmartRefreshLayout mRefresh;
    /**
     * Replaced by a new adapter on every successful response instead of being updated in place.
     */
    private HealthExamListAdapter mAdapter;
    private View mExamLayout;
    /**
     * Shown when the response has no data, the server reports failure or the network fails; hidden
     * again only by a response that carries data.
     */
    private View mLoadingFailed;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_health;
    }

    @Override
    protected void initView(View root) {
        mLoadingFailed = root.findViewById(R.id.loading_failed_layout);
        mSearchLayout = root.findViewById(R.id.ll_health_search);
        // The cast assumes the search bar's parent is a LinearLayoutCompat; the top margin equal
        // to the status bar height pushes the bar below it.
        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) mSearchLayout.getLayoutParams();
        layoutParams.topMargin = ViewUtil.getStatusBarHeight();
        mSearchLayout.setLayoutParams(layoutParams);
        mRefresh = root.findViewById(R.id.refresh_layout);
        // Only pull-down refresh is allowed, and it reloads the whole page; the spinner is stopped
        // in the request callback's onDismiss.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestHealthData();
            }
        });
        mMenuARec = root.findViewById(R.id.menua_recyclerview);
        mMenuAAdapter = new GridAdapter(getContext());
        // Four columns is only the starting value, because the span count for menu A is set again
        // on every response.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mMenuARec.setLayoutManager(gridLayoutManager);
        mMenuARec.setAdapter(mMenuAAdapter);

        mMenuBRec = root.findViewById(R.id.menub_recyclerview);
        // Menus B and C use the same item layout and differ only in column count, two here and
        // four below.
        mMenuBAdapter = new GridMatchAdapter(getContext(), R.layout.grid_item_match);
        GridLayoutManager gridLayoutManagerB = new GridLayoutManager(getContext(), 2);
        mMenuBRec.setLayoutManager(gridLayoutManagerB);
        mMenuBRec.setAdapter(mMenuBAdapter);


        mMenuCRec = root.findViewById(R.id.menuc_recyclerview);
        mMenuCAdapter = new GridMatchAdapter(getContext(), R.layout.grid_item_match);
        GridLayoutManager gridLayoutManagerC = new GridLayoutManager(getContext(), 4);
        mMenuCRec.setLayoutManager(gridLayoutManagerC);
        mMenuCRec.setAdapter(mMenuCAdapter);

        mExamLayout = root.findViewById(R.id.exam_layout);
        mExamRec = root.findViewById(R.id.exam_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // No adapter is set here; one is attached each time a response arrives.
        mExamRec.setLayoutManager(linearLayoutManager);

        mHealthBanner = root.findViewById(R.id.health_banner_view);
        mHealthBanner.setIndicator(new RectangleIndicator(getContext()));
        mHealthNewsLayout = root.findViewById(R.id.healthnews_layout);
        mTabLayout = root.findViewById(R.id.tab_layout);
        mPager = root.findViewById(R.id.viewpager_view);

        // The custom view is created here if it is missing, so the name and indicator lookups
        // below never run on a tab without one. A selected tab gets bold text and a visible
        // indicator, and an unselected tab gets normal text and an invisible one.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null){
                    tab.setCustomView(R.layout.tab_item_ins);
                }
                ((TextView) tab.getCustomView().findViewById(R.id.name_tv)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.getCustomView().findViewById(R.id.select_iv).setVisibility(View.VISIBLE);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null){
                    tab.setCustomView(R.layout.tab_item_ins);
                }
                ((TextView) tab.getCustomView().findViewById(R.id.name_tv)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab.getCustomView().findViewById(R.id.select_iv).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Observed with the fragment as lifecycle owner, so every login event delivered while it
        // is active reloads the page.
        LiveEventBus.get("action_login", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                requestHealthData();
            }
        });
        // Runs last so every view the callback touches is already found.
        requestHealthData();
    }

    @Override
    protected void initAction(View root) {
        root.findViewById(R.id.ll_health_search).setOnClickListener(this);
        // All three adapters report taps to onItemClick below.
        mMenuAAdapter.setOnItemClickListener(this);
        mMenuBAdapter.setOnItemClickListener(this);
        mMenuCAdapter.setOnItemClickListener(this);
        // Unlike the views routed through onClick, this button opens the web view without a login
        // check.
        root.findViewById(R.id.iv_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", "智能客服");
                intent.putExtra("url", "https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID");
                startActivity(intent);
                AnalysisUtil.trackButtonClick("在线客服","健康");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        root.findViewById(R.id.iv_msg).setOnClickListener(this);
        root.findViewById(R.id.btn_reload).setOnClickListener(this);
        root.findViewById(R.id.more_health_course_tv).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Checked before the switch, so a logged-out user who taps any view routed here, reload
        // included, is sent to login instead, and the click is still tracked.
        if (UserConfig.isLogout()){
            startActivity(new Intent(getContext(), LoginActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()){
            case R.id.ll_health_search:{
                startActivity(new Intent(getContext(), SearchActivity.class));
                // The put can only throw for a null key or invalid number, so the catch only logs.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("page_name", "健康");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("searchColumClick", jsonObject);
            }break;
            case R.id.iv_msg:{
                startActivity(new Intent(getContext(), MsgCenterActivity.class));
            }break;
            case R.id.btn_reload:{
                requestHealthData();
            }break;
            case R.id.more_health_course_tv:{
                // With no course URL yet, the click is tracked and nothing opens.
                if(TextUtils.isEmpty(courseUrl)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", courseUrl);
                startActivity(intent);
            }break;
        }
        // Tracks every path through the switch that did not return early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Each call builds a new pager adapter and attaches a new mediator, so the tabs are rebuilt
     * from the folder list on every response.
     */
    private void initNews(List<DTOHomeFoder> folders){
        NewsFragmentAdapter adapter = new NewsFragmentAdapter(getActivity(), folders);
        mPager.setAdapter(adapter);
        new TabLayoutMediator(mTabLayout, mPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Setting the custom view here gives the selection listener a name_tv to style;
                // the tab title comes from the folder at the same index as the page.
                tab.setCustomView(R.layout.tab_item_ins);
                ((TextView) tab.getCustomView().findViewById(R.id.name_tv)).setText(folders.get(position).title);
            }
        }).attach();
    }
    /**
     * Sends the health request; the callback updates the views and tracks the result.
     */
    private void requestHealthData(){
        ReqUtil.createRestAPI().requestHomeHealth().enqueue(new ZTNetCallBack<ResultHealthData>() {
            @Override
            public void onSuccess(ResultHealthData result) {
                // With no data, only the failure layout is shown and the sections already on
                // screen are left as they were.
                if (result.data == null) {
                    mLoadingFailed.setVisibility(View.VISIBLE);
                    return;
                }
                mLoadingFailed.setVisibility(View.GONE);
                // The news section is hidden when there are no folders, yet initNews is still
                // called, so the pager gets an adapter either way.
                if (null == result.data.folders ||
                        result.data.folders.size() == 0){
                    mHealthNewsLayout.setVisibility(View.GONE);
                }else {
                    mHealthNewsLayout.setVisibility(View.VISIBLE);
                }
                initNews(result.data.folders);
                mAdapter = new HealthExamListAdapter(R.layout.list_item_exam_video, result.data.xunliankecheng);
                mExamRec.setAdapter(mAdapter);
                // The exam section is hidden when the course list is null or empty, after its
                // adapter has already been set.
                if (null == result.data.xunliankecheng ||
                        result.data.xunliankecheng.size() == 0){
                    mExamLayout.setVisibility(View.GONE);
                }else {
                    mExamLayout.setVisibility(View.VISIBLE);
                }
                //设置菜单列表数
                if (result.data.menuA.size() > 0 && result.data.menuA.size() < 4){
                    ((GridLayoutManager)mMenuARec.getLayoutManager()).setSpanCount(result.data.menuA.size());
                }else{
                    ((GridLayoutManager)mMenuARec.getLayoutManager()).setSpanCount(4);
                }
                // Just above, menu A's span count was set to its item count when there are one to
                // three items, and to four otherwise, so 2 items fill the row as 2 columns while 0
                // or 6 items use 4.
                mMenuAAdapter.setData(result.data.menuA);
                mMenuBAdapter.setData(result.data.menuB);
                mMenuCAdapter.setData(result.data.menuC);
                // Overwritten on each successful response, even with null, which makes the
                // more-courses click do nothing.
                courseUrl = result.data.xunliankechengurl;

                //设置Banner
                HomeImageAdapter bannerAdapter = new HomeImageAdapter(getContext(), result.data.banner, true);
                // A new banner adapter and click listener are set on every response; visibility is
                // decided after, from the same list.
                mHealthBanner.setAdapter(bannerAdapter);
                mHealthBanner.setOnBannerListener(new OnBannerListener<DTOBanner>() {
                    @Override
                    public void OnBannerClick(DTOBanner data, int position) {
                        // Banners without a link are not tracked and do not open anything.
                        if(TextUtils.isEmpty(data.linkUrl)){
                            return;
                        }
                        AnalysisUtil.trackBanner("", data.name, "健康", data.linkUrl);
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url", data.linkUrl);
                        startActivity(intent);
                    }
                });
                if (result.data.banner == null || result.data.banner.size() == 0){
                    mHealthBanner.setVisibility(View.GONE);
                }else {
                    mHealthBanner.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailed(String code, String msg) {
                mLoadingFailed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetError() {
                mLoadingFailed.setVisibility(View.VISIBLE);
            }

            // Calls the parent first, then stops the refresh spinner started by a pull-down.
            @Override
            public void onDismiss() {
                super.onDismiss();
                mRefresh.finishRefresh();
            }
        });
    }

    @Override
    public void onItemClick(int position, DTOHomeMenu data) {
        // Login and authorization checks for menu items are passed to MenuUtil along with the URL,
        // and the tap is then tracked by the item title.
        MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.url);
        AnalysisUtil.trackButtonClick(data.title,"健康");
    }
}
