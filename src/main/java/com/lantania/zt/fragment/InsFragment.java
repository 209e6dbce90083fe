/*
 * Builds the insurance home screen from one home-data request. initView binds the views, gives
 * each grid its layout manager and adapter, and starts the first load. initAction then wires the
 * clicks, and it must run after initView because it attaches listeners to adapters that initView
 * creates. requestInsHome runs on first creation, on pull-to-refresh, on the reload button and
 * whenever an "action_login" event is posted. Its success callback fills every section from that
 * single response: the four menu adapters are refilled, while the product, video and banner
 * adapters are rebuilt each time.
 */
package com.lantania.zt.fragment;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MsgCenterActivity;
import com.lantania.zt.activity.PrdListActivity;
import com.lantania.zt.activity.SearchActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.GridAdapter;
import com.lantania.zt.adapter.GridMatchAdapter;
import com.lantania.zt.adapter.GridNewsAdapter;
import com.lantania.zt.adapter.GroupAdapter;
import com.lantania.zt.adapter.HomeImageAdapter;
import com.lantania.zt.adapter.InsListAdapter;
import com.lantania.zt.adapter.InsVideoListAdapter;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.dto.DTOBanner;
import com.lantania.zt.dto.DTOHomeGroup;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.listener.OnMenuClickListener;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultInsHomeData;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DipUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险首页
 */
public class InsFragment extends BaseZTFratment implements OnMenuClickListener {
    /**
     * Failure panel, made visible on a failed request, a network error or a response with null
     * data, and hidden again on a successful load.
     */
    private View mLoadingFailed;
    private LinearLayoutCompat mSearchLayout;
    private SmartRefreshLayout mRefresh;
    private RecyclerView mGridRec;
    /**
     * Five-column group grid; a click opens the product list filtered by the group's code.
     */
    private GroupAdapter mGridAdapter;
    private RecyclerView mMenuB;
    /**
     * Despite the letter, this adapter is fed menuA, mCAdapter gets menuB and mDAdapter gets menuC
     * (see onSuccess).
     */
    private GridAdapter mBAdapter;
    private RecyclerView mMenuC;
    private GridMatchAdapter mCAdapter;
    private RecyclerView mMenuD;
    private GridNewsAdapter mDAdapter;
    private RecyclerView mInsRec;
    /**
     * Recreated on every successful load, not refilled, so it is null until the first success
     * arrives.
     */
    private InsListAdapter mAdapter;
    private Banner mInsBanner;
    /**
     * Header section around the video grid, shown only when the response has at least one video.
     */
    private View mTalkInsLayout;
    private RecyclerView mVideoRec;
    private InsVideoListAdapter mVideoAdapter;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_ins;
    }

    @Override
    protected void initView(View rootView) {
        mLoadingFailed = rootView.findViewById(R.id.loading_failed_layout);
        mSearchLayout = rootView.findViewById(R.id.ll_prd_search);
        // The cast assumes the search bar's parent is a LinearLayoutCompat; the status bar height
        // becomes its top margin so the bar sits below the status bar.
        LinearLayoutCompat.LayoutParams layoutPara = (LinearLayoutCompat.LayoutParams) mSearchLayout.getLayoutParams();
        layoutPara.topMargin = ViewUtil.getStatusBarHeight();
        mSearchLayout.setLayoutParams(layoutPara);
        mRefresh = rootView.findViewById(R.id.refresh_layout);
        // Only pull-down refresh is enabled, because the whole page comes from one request with no
        // paging.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestInsHome();
            }
        });
        mGridRec = rootView.findViewById(R.id.function_recyclerview);
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getContext(), 5);
        mGridRec.setLayoutManager(gridlayoutManager);
        mGridAdapter = new GroupAdapter(getContext());
        mGridRec.setAdapter(mGridAdapter);

        mMenuB = rootView.findViewById(R.id.menub_recyclerview);
        GridLayoutManager gridBManager = new GridLayoutManager(getContext(), 3);
        mMenuB.setLayoutManager(gridBManager);
        mBAdapter = new GridAdapter(getContext(), DipUtil.dip2px(48), true);
        mMenuB.setAdapter(mBAdapter);


        mMenuC = rootView.findViewById(R.id.menuc_recyclerview);
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 2);
        mMenuC.setLayoutManager(gridManager);
        mCAdapter = new GridMatchAdapter(getContext(), R.layout.grid_item_match);
        mMenuC.setAdapter(mCAdapter);

        mMenuD = rootView.findViewById(R.id.menud_recyclerview);
        GridLayoutManager gridManagerNews = new GridLayoutManager(getContext(), 2);
        mMenuD.setLayoutManager(gridManagerNews);
        mDAdapter = new GridNewsAdapter(getContext(), R.layout.list_item_grid_news);
        mMenuD.setAdapter(mDAdapter);


        mInsRec = rootView.findViewById(R.id.ins_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // No adapter is set here; one is attached on the first successful load, so the list stays
        // empty until then.
        mInsRec.setLayoutManager(linearLayoutManager);

        mInsBanner = rootView.findViewById(R.id.middle_banner_view);
        mInsBanner.setIndicator(new RectangleIndicator(getContext()));

        mTalkInsLayout = rootView.findViewById(R.id.talk_ins_layout);
        mVideoRec = rootView.findViewById(R.id.video_recyclerview);
        GridLayoutManager videoManager = new GridLayoutManager(getContext(), 2);
        mVideoRec.setLayoutManager(videoManager);

        // The observer is bound to this fragment's lifecycle; the posted integer is ignored and
        // every event simply reloads the page.
        LiveEventBus.get("action_login", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                requestInsHome();
            }
        });

        // The first load starts here, after all views and adapters above exist, because the
        // success callback writes to them.
        requestInsHome();
    }

    @Override
    protected void initAction(View rootView) {
        rootView.findViewById(R.id.all_prd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to the login screen instead; the click is tracked on both
                // branches.
                if (UserConfig.isLogout()) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Intent intent = new Intent(getContext(), PrdListActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rootView.findViewById(R.id.ll_prd_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("productType","A");
                startActivity(intent);
                // Analytics payload for the search click; if put throws, the exception is only
                // printed and the event is still sent with whatever the object holds.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("page_name", "保险");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("searchColumClick", jsonObject);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mGridAdapter.setOnItemClickListener(new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DTOHomeGroup data) {
                // Unlike the "all products" button, this branch returns without tracking the
                // click.
                if (UserConfig.isLogout()) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                AnalysisUtil.trackButtonClick(data.name, "健康");
                Intent intent = new Intent(getContext(), PrdListActivity.class);
                intent.putExtra("code", data.code);
                startActivity(intent);
            }
        });
        // The three menu grids share this fragment's onItemClick, so their items open links
        // through MenuUtil.
        mBAdapter.setOnItemClickListener(this);
        mCAdapter.setOnItemClickListener(this);
        mDAdapter.setOnItemClickListener(this);
        rootView.findViewById(R.id.iv_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                String easeId = "YOUR_EASEMOB_CONFIG_ID";
                // Opens a hosted customer-service chat page inside the in-app WebView, with the
                // config id appended as a query parameter.
                intent.putExtra("url", "https://YOUR-TENANT-ID.kefu.easemob.com/webim/im.html?configId=" + easeId);
                intent.putExtra("title", "智能客服");
                startActivity(intent);
                AnalysisUtil.trackButtonClick("在线客服", "保险");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rootView.findViewById(R.id.iv_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MsgCenterActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Retries the same request; the failure panel is hidden only if the retry returns non-null
        // data.
        rootView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInsHome();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void requestInsHome() {
        ReqUtil.createRestAPI().requestHomeIns().enqueue(new ZTNetCallBack<ResultInsHomeData>() {
            @Override
            public void onSuccess(ResultInsHomeData bean) {
                // A success with null data is treated as a failure; the adapters keep whatever
                // they showed before.
                if (bean.data == null) {
                    mLoadingFailed.setVisibility(View.VISIBLE);
                    return;
                }
                mLoadingFailed.setVisibility(View.GONE);
                // Note the one-step offset between views and payload fields: the B menu shows
                // menuA, C shows menuB and D shows menuC.
                mGridAdapter.setData(bean.data.group);
                mBAdapter.setData(bean.data.menuA);
                mCAdapter.setData(bean.data.menuB);
                mDAdapter.setData(bean.data.menuC);

                // The lists are passed as received, including null, and the adapters are rebuilt
                // rather than updated.
                mAdapter = new InsListAdapter(R.layout.list_item_ins_ver, bean.data.productList);
                mInsRec.setAdapter(mAdapter);
                mVideoAdapter = new InsVideoListAdapter(R.layout.list_item_ins_video, bean.data.videolist);
                mVideoRec.setAdapter(mVideoAdapter);
                // For example, videolist of size 0 or null hides the section, and size 3 shows it;
                // the adapter is set either way.
                if (bean.data.videolist == null || bean.data.videolist.size() == 0) {
                    mTalkInsLayout.setVisibility(View.GONE);
                } else {
                    mTalkInsLayout.setVisibility(View.VISIBLE);
                }

                // A new banner adapter and click listener are installed on each load, replacing
                // the previous ones.
                HomeImageAdapter adapter = new HomeImageAdapter(getContext(), bean.data.banner, true);
                mInsBanner.setAdapter(adapter);
                mInsBanner.setOnBannerListener(new OnBannerListener<DTOBanner>() {
                    @Override
                    public void OnBannerClick(DTOBanner data, int position) {
                        // MenuUtil receives the banner's login and auth flags together with
                        // linkUrl, and decides from them whether to open the link or ask for login
                        // first.
                        MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.linkUrl);
                        // The first tracking argument is always passed as an empty string here.
                        AnalysisUtil.trackBanner("", data.name, "保险", data.linkUrl);
                    }
                });
                // Banner visibility follows the same rule as the video section: hidden when the
                // list is null or empty.
                if (bean.data.banner == null || bean.data.banner.size() == 0) {
                    mInsBanner.setVisibility(View.GONE);
                } else {
                    mInsBanner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                // Only the failure panel is shown; previously loaded sections are not cleared.
                mLoadingFailed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                // The refresh indicator is finished only here, not in onSuccess or the failure
                // callbacks, so every completed request ends it whatever started the request.
                mRefresh.finishRefresh();
            }

            @Override
            public void onNetError() {
                // A network error is handled the same way as a server failure.
                mLoadingFailed.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(int position, DTOHomeMenu data) {
        MenuUtil.onMenuClick(getContext(), data.isNeedLogin, data.needAuthStatus, data.url);
        AnalysisUtil.trackButtonClick(data.title, "保险");
    }

    @Override
    protected void initData() {

    }
}
