/*
 * Shows a paged list of products of type "A" with a filter bar of up to four condition groups
 * (sales region, category, age, company) whose options come from a condition request. initData
 * reads an optional category code, and initView wires the views and adapters and calls
 * getClassifyList. That method fills the four group adapters, preselects the code if one was
 * passed, and triggers the first page through getProductList. Tapping a header opens a drop-down
 * panel and records the open group in currentSelect. Confirming gathers the checks of all four
 * adapters into a map, and onFilterSeleted resets paging and reloads. getProductList appends each
 * page to cacheList, the list that the product adapter is built with.
 */
package com.lantania.zt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.lantania.tool.util.LogUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.SearchActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.ConditionAdapter;
import com.lantania.zt.adapter.ConditionGridAdapter;
import com.lantania.zt.adapter.ProductCenterRVAdapter;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.dto.DTOProductCenter;
import com.lantania.zt.param.ParamProductCenter;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultProduct;
import com.lantania.zt.result.ResultProductCondition;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DipUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.TabGroup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductCenter extends BaseZTFratment implements View.OnClickListener, TabGroup.OnTabSelectListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Handed to ProductCenterRVAdapter when it is constructed. getProductList clears it on a
     * first-page load and appends each page before calling notifyDataSetChanged.
     */
    private List<DTOProductCenter> cacheList = new ArrayList<>();
    private ProductCenterRVAdapter adapter;
    private View mNoDataView;
    private TextView mNoDataTv;
    private ImageView mNoDataIv;

    //搜索
    private LinearLayout mSearchLayout;

    //筛选
    private View conditon_lay;
    private View insurance_region_lay;
    private View insurance_conditon_lay;
    private View age_conditon_lay;
    private View conditions_set;
    private View gridview_layout;

    private TextView mRegionConditonTv;
    private ImageView mRegionConditonIv;
    private TextView mInsuranceConditonTv;
    private ImageView mInsuranceConditonIv;
    private TextView mAgeConditonTv;
    private ImageView mAgeConditonIv;
    private TextView mCompanyConditonTv;
    private ImageView mCompanyConditonIv;
    private RecyclerView mCatRec;
    private GridView mRegionConditionGrid;
    private GridView mAgeConditionGrid;
    private GridView mCompanyConditionGrid;
    private TextView mClearConditionTv;
    private TextView mMakeSureConditionTv;
    private View mConditionsLayer;
    private ViewGroup mConditionsLayout;
    private LinearLayout mWarningLayout;//底部警告内容布局
    private TextView mWarningTv;//底部警告文本

    private ConditionGridAdapter mRegionConditionAdapter;
    private ConditionGridAdapter mAgeConditionAdapter;
    private ConditionGridAdapter mCompanyConditionAdapter;
    private ConditionAdapter mCatAdapter;

    private ResultProductCondition.FirstLevelCondition mHbRegionCondition;
    /**
     * The category group, taken from index 2 of the condition response. Its key names the category
     * entry in the filter map, and its values feed the category list adapter.
     */
    private ResultProductCondition.FirstLevelCondition mCategories;

    private RelativeLayout mTopSearchLayout;//顶部搜索布局
    private AppBarLayout mAppBar;

    private View mNoNetWork;
    private RelativeLayout mPagerLayout;


    //筛选参数返回map
    private Map<String,List<String>> mConditions;
    /**
     * When an activity started with this request code returns RESULT_OK, onActivityResult reloads
     * the first page.
     */
    public static final int REQUEST_CODE_DETAIL = 323;
    /**
     * Page 0 is the first page. Pull-to-refresh, retries and filter changes always request it, and
     * a successful first-page load replaces the whole list.
     */
    private final int refreshPage = 0;
    /**
     * The page that the next load-more requests. A successful first-page load sets it to 1, and
     * each later non-empty page adds one. For example, page 0 loads and mPage becomes 1; page 1
     * returns 10 rows and mPage becomes 2.
     */
    public int mPage = refreshPage;
    /**
     * getProductList attaches mConditions only while this is true. onFilterSeleted sets it, and so
     * does the preselection in getClassifyList. Nothing in this class sets it back to false.
     */
    private boolean isFilterProduct = false;
    /**
     * Set by onSelected: tab 0 makes it true and tab 1 makes it false. It is passed to the list
     * adapter on every successful product load.
     */
    private boolean isOnlineProduct = true;//true-线上 false-线下;
    /**
     * Becomes true only after a condition response with exactly four groups. The confirm handler
     * and onSelected check it before reading the group fields, which stay null until then.
     */
    private boolean isClassifyGot = false;
    //当前页来着全部，首页传递过来的险种
    private String currentCode;
    //获取到的筛选条件
    private List<ParamProductCenter.Condition> mLocalConditions;

    /**
     * The map that every confirm fills and then passes to onFilterSeleted, so after a confirm
     * mConditions is this same object. clearConditions, which clears mConditions in place,
     * therefore empties this map too.
     */
    Map<String,List<String>> allConditions = new HashMap<>();

    /**
     * Identify which group's panel is open. Each header click compares currentSelect against its
     * own constant to decide whether to open or close.
     */
    private static final int AGE_SELECTED = 0;
    private static final int COMPANY_SELECTED = 1;
    private static final int INSURANCE_SELECTED = 2;
    private static final int REGION_SELECTED = 3;//销售地区

    /**
     * NOONE_SELECTED is declared below, and this is legal because it is a static final
     * compile-time constant. The value means no panel is open; dismissCondition resets it to that
     * value.
     */
    private int currentSelect = NOONE_SELECTED;//在选状态
    private static final int NOONE_SELECTED = -1;//全部没有选中

    /**
     * Filled from the condition response by position: region from index 0, company from index 1
     * and age from index 3.
     */
    private ResultProductCondition.FirstLevelCondition regionCondition;
    private ResultProductCondition.FirstLevelCondition ageCondition;
    private ResultProductCondition.FirstLevelCondition companyCondition;

    @Override
    protected void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        conditon_lay = view.findViewById(R.id.conditon_lay);
        insurance_region_lay = view.findViewById(R.id.insurance_region_lay);
        conditions_set = view.findViewById(R.id.conditions_set);
        gridview_layout = view.findViewById(R.id.gridview_layout);
        age_conditon_lay = view.findViewById(R.id.age_conditon_lay);
        insurance_conditon_lay = view.findViewById(R.id.insurance_conditon_lay);
        mWarningTv = view.findViewById(R.id.warning_tv);
        mWarningLayout = view.findViewById(R.id.prd_warning_layout);

        //顶部自适应搜索
        mTopSearchLayout = view.findViewById(R.id.top_search_layout);
        mAppBar = view.findViewById(R.id.app_bar);
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            }
        });

        mConditionsLayer = view.findViewById(R.id.conditions_layer);
        mConditionsLayout = view.findViewById(R.id.conditions_layout);
        mRegionConditonTv = view.findViewById(R.id.insurance_region_tv);
        mRegionConditonIv = view.findViewById(R.id.insurance_region_iv);
        mInsuranceConditonTv = view.findViewById(R.id.insurance_conditon_tv);
        mInsuranceConditonIv = view.findViewById(R.id.insurance_conditon_iv);
        mAgeConditonTv = view.findViewById(R.id.age_conditon_tv);
        mAgeConditonIv = view.findViewById(R.id.age_conditon_iv);
        mCompanyConditonTv = view.findViewById(R.id.company_condition_tv);
        mCompanyConditonIv = view.findViewById(R.id.company_condition_iv);
        mCatRec = view.findViewById(R.id.cat_condition_rec);
        // Vertical layout for the category list inside the drop-down panel.
        LinearLayoutManager catLayoutManager = new LinearLayoutManager(getContext());
        catLayoutManager.setOrientation(RecyclerView.VERTICAL);
        catLayoutManager.setSmoothScrollbarEnabled(true);
        mCatRec.setLayoutManager(catLayoutManager);
        mRegionConditionGrid = view.findViewById(R.id.insurance_region_grid);
        mAgeConditionGrid = view.findViewById(R.id.age_condition_grid);
        mCompanyConditionGrid = view.findViewById(R.id.company_condition_grid);
        mClearConditionTv = view.findViewById(R.id.clear_condition_tv);
        mMakeSureConditionTv = view.findViewById(R.id.make_sure_condition_tv);

        mPagerLayout = view.findViewById(R.id.pager_layout);
        mNoNetWork = view.findViewById(R.id.view_noNetwork);

        mCatAdapter = new ConditionAdapter(getContext(),mMakeSureConditionTv);
        mCatRec.setAdapter(mCatAdapter);
        mRegionConditionAdapter = new ConditionGridAdapter(getActivity());
        mRegionConditionGrid.setAdapter(mRegionConditionAdapter);
        // A tap in the region grid confirms at once by clicking the confirm view. So a region
        // choice is applied and the panel closes without a separate confirm tap.
        mRegionConditionAdapter.setClickListener(new ConditionGridAdapter.ClickListener() {
            @Override
            public void click(String name, String code) {
                mMakeSureConditionTv.performClick();
            }
        });
        mAgeConditionAdapter = new ConditionGridAdapter(getActivity());
        mAgeConditionGrid.setAdapter(mAgeConditionAdapter);
        mCompanyConditionAdapter = new ConditionGridAdapter(getActivity());
        mCompanyConditionGrid.setAdapter(mCompanyConditionAdapter);

        UserConfig.getFeeSwitch();

        mSearchLayout = view.findViewById(R.id.serach_layout);
        getClassifyList();//分类接口

        mNoDataView = view.findViewById(R.id.product_no_lay);
        mNoDataTv = view.findViewById(R.id.product_no_value);
        mNoDataIv = view.findViewById(R.id.product_no_img);
        // Tapping the empty or error placeholder retries the first page with the current filter.
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getProductList(refreshPage);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        recyclerView = view.findViewById(R.id.product_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ProductCenterRVAdapter(getActivity(),cacheList);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh always reloads page 0, while load-more asks for mPage. The indicators
        // for both are finished in the request callback's onDismiss.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getProductList(refreshPage);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getProductList(mPage);
            }
        });

        // Toggles nested scrolling by the first visible row. At index 0 or 1 it returns early,
        // leaving the last setting in place. At index 2 it enables nested scrolling, and at 3 or
        // more it disables it. For example, scrolling so that row 5 is at the top turns nested
        // scrolling off, and scrolling back to row 2 turns it on again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int firstVisibleItemPosition =  manager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition <= 1){
                    return;
                }
                if (firstVisibleItemPosition < 3){
                    recyclerView.setNestedScrollingEnabled(true);
                }else {
                    recyclerView.setNestedScrollingEnabled(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!UserConfig.isLogout()){
            boolean isAllowShow = "true".equals(UserConfig.getShowEye());
        }
        // Refreshes the list adapter's switch state on every resume, so a change made while
        // another screen was open shows up on return.
        adapter.updateTGFSwitch();
    }

    private void getClassifyList(){
        UserConfig.setProductPhone(UserConfig.getPhone());
        ReqUtil.createRestAPI().requestPrdCondition().enqueue(new ZTNetCallBack<ResultProductCondition>() {
            @Override
            public void onSuccess(ResultProductCondition result) {
                // Filter setup and the first product load run only when there are exactly four
                // groups. With any other count, or a null result, both are skipped, yet the views
                // below still switch from the no-network state to the content.
                if (result != null && result.data.bdtQueryCond != null && result.data.bdtQueryCond.size()==4) {
                    isClassifyGot = true;
                    regionCondition = result.data.bdtQueryCond.get(0);
                    mCategories = result.data.bdtQueryCond.get(2);
                    ageCondition = result.data.bdtQueryCond.get(3);
                    companyCondition = result.data.bdtQueryCond.get(1);
                    // An empty or missing region group hides the region header. The value list, or
                    // null for a missing group, is still passed to the adapter below.
                    if (regionCondition == null || regionCondition.value == null || regionCondition.value.size() == 0){
                        insurance_region_lay.setVisibility(View.GONE);
                    }
                    mRegionConditionAdapter.setData(regionCondition == null ? null : regionCondition.value,true);
                    // Preselects the code passed in arguments. Any second-level child whose
                    // displaycode equals it is marked checked and selected, and the category
                    // header shows that child's parent displayname. The break ends only the child
                    // loop, so the scan continues with later parents.
                    if(!TextUtils.isEmpty(currentCode)){
                        LogUtil.i("dsy","current-->" +currentCode);
                        for (int i = 0;i<mCategories.value.size();i++){
                            ResultProductCondition.SecondLevelCondition second = mCategories.value.get(i);
                            if (second.child != null) {
                                for (int j=0;j<second.child.size();j++){
                                    ResultProductCondition.SecondLevelCondition child = second.child.get(j);
                                    if(currentCode.equals(child.displaycode)){
                                        child.isChecked = true;
                                        child.isSelected = true;
                                        mInsuranceConditonTv.setText(second.displayname);
                                        LogUtil.i("dsy","have equal-->" +currentCode);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the marking above, so the category adapter receives data with the
                    // preselected flags already set.
                    mCatAdapter.setData(mCategories.value);
                    mAgeConditionAdapter.setData(ageCondition.value,false);
                    mCompanyConditionAdapter.setData(companyCondition.value,false);
                    // With a preselected code, the filter map holds only the category key and the
                    // adapter's checked list. isFilterProduct makes the first load use that map.
                    // Clearing currentCode stops a later retry of this request from preselecting
                    // again.
                    if(!TextUtils.isEmpty(currentCode)){
                        mConditions = new HashMap<>();
                        mConditions.put(mCategories.key,mCatAdapter.getCheckList());
                        isFilterProduct = true;
                        currentCode = "";
                    }
                    // This is the only place the first product page is requested at start-up. If
                    // the condition request never succeeds, no product request is made until the
                    // no-network view is tapped and the retry succeeds.
                    getProductList(refreshPage);
                }
                mNoNetWork.setVisibility(View.GONE);
                mPagerLayout.setVisibility(View.VISIBLE);
                conditon_lay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String code,String msg) {
                mNoNetWork.setVisibility(View.VISIBLE);
                mPagerLayout.setVisibility(View.GONE);
                conditon_lay.setVisibility(View.GONE);
            }

            @Override
            public void onNetError() {

            }
        });
    }

    @Override
    protected void initData() {
        Bundle extras = getArguments();
        // Without an arguments bundle, currentCode stays null, which TextUtils.isEmpty treats like
        // an empty code, so nothing is preselected.
        if (extras != null){
            currentCode = extras.getString("code","");
        }
    }

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_product_center;
    }

    @Override
    protected void initAction(View view) {
        mConditionsLayer.setOnClickListener(this);
        mClearConditionTv.setOnClickListener(this);
        mMakeSureConditionTv.setOnClickListener(this);
        mNoNetWork.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        view.findViewById(R.id.insurance_conditon_lay).setOnClickListener(this);
        view.findViewById(R.id.age_conditon_lay).setOnClickListener(this);
        view.findViewById(R.id.company_condition_lay).setOnClickListener(this);
        view.findViewById(R.id.cs_iv).setOnClickListener(this);
        view.findViewById(R.id.insurance_region_lay).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){

            // Opens the customer-service web page in WebViewActivity and logs the button click
            // with the page name.
            case R.id.cs_iv:
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "https://TENANT_ID.kefu.easemob.com/webim/im.html?configId=CONFIG_ID");
                startActivity(intent);
                AnalysisUtil.trackButtonClick("在线客服","产品列表");
                break;

            // A second tap on the open header closes the panel and restores this header's colour
            // and arrow. Otherwise it switches the panel to the region grid, hides the other three
            // views, highlights region and resets the other three headers. The same pattern
            // repeats for each header below.
            case R.id.insurance_region_lay:
                if(currentSelect == REGION_SELECTED){
                    dismissCondition();
                    //复原xml控件颜色
                    mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mRegionConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                }else{
                    currentSelect = REGION_SELECTED;
                    mRegionConditionGrid.setVisibility(View.VISIBLE);
                    mRegionConditionAdapter.notifyDataSetChanged();
                    mAgeConditionGrid.setVisibility(View.GONE);
                    mCompanyConditionGrid.setVisibility(View.GONE);
                    mCatRec.setVisibility(View.GONE);
                    showCondition();
                    mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_blue));
                    mRegionConditonIv.setImageResource(R.drawable.icon_prd_up_arrow);
                    //复原其他险种颜色
                    mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    //复原其他险种颜色
                    mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mAgeConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    //复原其他险种颜色
                    mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mCompanyConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                }

                break;

            // Opens the category list instead of a grid. Like the region panel, showCondition
            // hides conditions_set for it.
            case R.id.insurance_conditon_lay:
                if(currentSelect == INSURANCE_SELECTED){
                    dismissCondition();
                    //复原xml控件颜色
                    mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);

                }else{
                    currentSelect = INSURANCE_SELECTED;
                    mCatRec.setVisibility(View.VISIBLE);
                    mCatAdapter.notifyDataSetChanged();
                    mAgeConditionGrid.setVisibility(View.GONE);
                    mCompanyConditionGrid.setVisibility(View.GONE);
                    mRegionConditionGrid.setVisibility(View.GONE);

                    showCondition();
                    mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_blue));
                    mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_up_arrow);

                    mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mRegionConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    //复原其他险种颜色
                    mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mAgeConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    //复原其他险种颜色
                    mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mCompanyConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                }
                break;

            // Unlike the region and category panels, the age grid is told setIsClearCheck before
            // it is redrawn. The company panel below does the same.
            case R.id.age_conditon_lay:
                if(currentSelect == AGE_SELECTED){
                    dismissCondition();
                    //复原xml控件颜色
                    mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mAgeConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                }else{
                    currentSelect = AGE_SELECTED;
                    mCatRec.setVisibility(View.GONE);
                    mAgeConditionGrid.setVisibility(View.VISIBLE);
                    mAgeConditionAdapter.setIsClearCheck();
                    mAgeConditionAdapter.notifyDataSetChanged();


                    mCompanyConditionGrid.setVisibility(View.GONE);
                    mRegionConditionGrid.setVisibility(View.GONE);

                    showCondition();
                    mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mRegionConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_blue));
                    mAgeConditonIv.setImageResource(R.drawable.icon_prd_up_arrow);
                    mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mCompanyConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                }

                break;

            case R.id.company_condition_lay:
                if(currentSelect == COMPANY_SELECTED){
                    dismissCondition();
                    //复原xml控件颜色
                    mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mCompanyConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                }else{
                    currentSelect = COMPANY_SELECTED;
                    mCatRec.setVisibility(View.GONE);
                    mAgeConditionGrid.setVisibility(View.GONE);
                    mCompanyConditionGrid.setVisibility(View.VISIBLE);
                    mRegionConditionGrid.setVisibility(View.GONE);
                    mCompanyConditionAdapter.setIsClearCheck();
                    mCompanyConditionAdapter.notifyDataSetChanged();
                    showCondition();
                    //复原其他险种颜色
                    mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    //复原其他险种颜色
                    mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mRegionConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    //复原其他险种颜色
                    mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                    mAgeConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                    mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_blue));
                    mCompanyConditonIv.setImageResource(R.drawable.icon_prd_up_arrow);
                }

                break;
            // Clears only the open group's checks and resets its header label. The product list is
            // not reloaded until the next confirm.
            case R.id.clear_condition_tv:
                //清空
                if (currentSelect == REGION_SELECTED){
                    mRegionConditionAdapter.clearCheck();
                    mRegionConditonTv.setText("销售地区");
                }else if (currentSelect == INSURANCE_SELECTED){
                    mCatAdapter.clearCheck();
                    mInsuranceConditonTv.setText("全部险种");
                } else if (currentSelect == AGE_SELECTED){
                    mAgeConditionAdapter.clearCheck();
                    mAgeConditonTv.setText("全部年龄");
                } else if (currentSelect == COMPANY_SELECTED){
                    mCompanyConditionAdapter.clearCheck();
                    mCompanyConditonTv.setText("保险公司");
                }

                break;
            // Each group's header is set from its checked names, falling back to the group's
            // default label when nothing is checked. For example, an age group with nothing
            // checked reads "全部年龄".
            case R.id.make_sure_condition_tv:
                //确定
                if (currentSelect == REGION_SELECTED){
                    if (TextUtils.isEmpty(mRegionConditionAdapter.getCheckedConditionsName())){
                        mInsuranceConditonTv.setText("销售地区");
                    }else {
                        mInsuranceConditonTv.setText(mRegionConditionAdapter.getCheckedConditionsName());
                    }
                }
                if (currentSelect == INSURANCE_SELECTED){
                    if (TextUtils.isEmpty(mCatAdapter.getCheckName())){
                        mInsuranceConditonTv.setText("全部险种");
                    }else {
                        mInsuranceConditonTv.setText(mCatAdapter.getCheckName());
                    }
                }

                if (currentSelect == AGE_SELECTED){
                    if (TextUtils.isEmpty(mAgeConditionAdapter.getCheckedConditionsName())){
                        mAgeConditonTv.setText("全部年龄");
                    }else {
                        mAgeConditonTv.setText(mAgeConditionAdapter.getCheckedConditionsName());
                    }
                }

                if (currentSelect == COMPANY_SELECTED){
                    if (TextUtils.isEmpty(mCompanyConditionAdapter.getCheckedConditionsName())){
                        mCompanyConditonTv.setText("保险公司");
                    }else {
                        mCompanyConditonTv.setText(mCompanyConditionAdapter.getCheckedConditionsName());
                    }
                }
                // Every confirm rebuilds the filter from all four groups, not just the open one,
                // so the request always carries the full selection. The keys come from the groups
                // loaded in getClassifyList. Before those load, regionCondition and the other
                // group fields are null, so without isClassifyGot confirming only closes the panel.
                // A missing region group sends no region key.
                if (isClassifyGot) {
                    if (regionCondition != null)
                        allConditions.put(regionCondition.key,mRegionConditionAdapter.getCheckedConditions());
                    allConditions.put(ageCondition.key,mAgeConditionAdapter.getCheckedConditions());
                    allConditions.put(mCategories.key,mCatAdapter.getCheckList()); //险种
                    allConditions.put(companyCondition.key,mCompanyConditionAdapter.getCheckedConditions());
                    onFilterSeleted(allConditions);
                }
                // Clicking the layer runs the conditions_layer case: it closes the panel, rewrites
                // the header labels and resets all colours and arrows. That nested call also sends
                // its own click to the analytics helper.
                mConditionsLayer.performClick();
                break;
            case R.id.view_noNetwork:
                // Retries loading the filter groups, which in turn loads the first product page if
                // the response has four groups.
                getClassifyList();
                break;
            case R.id.conditions_layer:
                // Tapping the dimmed layer outside the panel closes it without applying a filter.
                // Checks made in the panel stay in the adapters.
                dismissCondition();
                //复原其他险种颜色
                mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
                mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));

                mRegionConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                mAgeConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                mCompanyConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
                break;
            case R.id.serach_layout:
                // Search requires a logged-in user; otherwise the login screen opens instead.
                // productType "A" matches the product type that getProductList requests.
                if(UserConfig.isLogout()){
                    Intent intentLogin = new Intent(getContext(), LoginActivity.class);
                    startActivity(intentLogin);
                }else{
                    Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                    searchIntent.putExtra("searchType", 0);
                    searchIntent.putExtra("productType", "A");
                    startActivity(searchIntent);
                    //添加搜索栏点击埋点
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("page_name","产品列表");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisUtil.addEvent("searchColumClick",jsonObject);
                }
                break;

            default:
                break;
        }

        // Every click handled here is reported to the analytics helper, including ids that match
        // no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void refreshChildFeeSwitch(){
        adapter.updateTGFSwitch();
    }

    private void showCondition(){
        // Callers set currentSelect before calling, because the visibility of conditions_set and
        // the grid padding below depend on it.
        mConditionsLayer.setVisibility(View.VISIBLE);
        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.condition_in);
        mConditionsLayout.requestLayout();
        mConditionsLayout.startAnimation(inAnimation);
        mConditionsLayout.setVisibility(View.VISIBLE);

        // The category and region panels hide conditions_set and keep a 10dp bottom padding. The
        // age and company panels show it and use 43dp of bottom padding.
        if(currentSelect == INSURANCE_SELECTED || currentSelect == REGION_SELECTED){
            conditions_set.setVisibility(View.GONE);
            gridview_layout.setPadding(0,0,0, DipUtil.dip2px(10.0F));
        }else {
            conditions_set.setVisibility(View.VISIBLE);
            gridview_layout.setPadding(0,0,0, DipUtil.dip2px(43.0F));
        }
    }

    private void dismissCondition(){
        // Marks no panel as open before hiding anything, so the next tap on any header opens its
        // panel instead of closing it.
        currentSelect = NOONE_SELECTED;
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.condition_out);
        mConditionsLayout.startAnimation(outAnimation);
        mConditionsLayout.setVisibility(View.GONE);
        mConditionsLayer.setVisibility(View.GONE);

        // The labels are rebuilt from each adapter's current checks, whether or not those checks
        // were confirmed, falling back to each group's default label when none are checked.
        if (TextUtils.isEmpty(mRegionConditionAdapter.getCheckedConditionsName())){
            mRegionConditonTv.setText("销售地区");
        }else {
            mRegionConditonTv.setText(mRegionConditionAdapter.getCheckedConditionsName());
        }
        if (TextUtils.isEmpty(mAgeConditionAdapter.getCheckedConditionsName())){
            mAgeConditonTv.setText("全部年龄");
        }else {
            mAgeConditonTv.setText(mAgeConditionAdapter.getCheckedConditionsName());
        }
        if (TextUtils.isEmpty(mCompanyConditionAdapter.getCheckedConditionsName())){
            mCompanyConditonTv.setText("保险公司");
        }else{
            mCompanyConditonTv.setText(mCompanyConditionAdapter.getCheckedConditionsName());
        }

        if (TextUtils.isEmpty(mCatAdapter.getCheckName())){
            mInsuranceConditonTv.setText("全部险种");
        }else {
            mInsuranceConditonTv.setText(mCatAdapter.getCheckName());
        }
    }

    /*********
     *筛选条件数据回调
     * *****/
    public void filterSelected(Map<String,List<String>> data) {
        // Public entry point that forwards a finished filter map to onFilterSeleted, giving the
        // same paging reset and reload.
        onFilterSeleted(data);
    }

    /**
     * 获取产品列表
     * @param page
     */
    public void getProductList(final int page) {
        ParamProductCenter paramProductCenter = new ParamProductCenter();
        // Every request uses product type "A" and 10 rows per page, with the page number sent as a
        // string.
        paramProductCenter.producttype = "A";
        paramProductCenter.pageSize = "10";
        paramProductCenter.page = String.valueOf(page);

        // Conditions are attached only when the map is non-empty and filtering is on. Each entry
        // becomes one Condition holding its key and one ValueData per code. For example, {"age":
        // ["a1", "a2"]} yields a single Condition with two ValueData. Entries follow HashMap
        // iteration order.
        if (mConditions != null && mConditions.size() > 0 && isFilterProduct) {
            List<ParamProductCenter.Condition> conditions = new ArrayList<>();
            for (final Map.Entry<String, List<String>> entry : mConditions.entrySet()) {
                final String key = entry.getKey();
                List<String> valueList = entry.getValue();
                ParamProductCenter.Condition condition = new ParamProductCenter.Condition();
                List<ParamProductCenter.ValueData> valueDatas = new ArrayList<>();
                for (final String value : valueList) {
                    ParamProductCenter.ValueData valueData = new ParamProductCenter.ValueData(value);
                    valueDatas.add(valueData);
                }
                condition.key = key;
                condition.value = valueDatas;
                conditions.add(condition);
            }
            paramProductCenter.querycondition = conditions;
        }

        ReqUtil.createRestAPI().requestPrdList(paramProductCenter).enqueue(new ZTNetCallBack<ResultProduct>() {
            @Override
            public void onSuccess(ResultProduct result) {
                // A null data list leaves the list and the paging unchanged. A first-page load
                // clears the cache and sets the next page to 1. An empty later page marks no more
                // data and leaves mPage as it is; a non-empty one advances it.
                if (result.data != null) {
                    if (page == refreshPage) {
                        cacheList.clear();
                        mPage = refreshPage + 1;
                    } else if (result.data.size() == 0) {
                        mRefreshLayout.setNoMoreData(true);
                    } else {
                        mPage++;
                    }
                    cacheList.addAll(result.data);
                    adapter.setIsOnlineProduct(isOnlineProduct);
                    adapter.notifyDataSetChanged();
                    mNoDataView.setVisibility(View.GONE);
                    // An empty first page swaps the list for the "no data" message with its image
                    // hidden. Tapping that message retries page 0.
                    if (page == refreshPage && result.data.size() == 0) {
                        mNoDataTv.setText("没有数据～");
                        mNoDataIv.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        mNoDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onFailed(String code,String msg) {
                // The server message is always toasted. The placeholder shows it only when nothing
                // is cached, so rows already loaded stay visible after a failed load-more.
                ToastUtil.Toast(msg);
                if (cacheList.size() == 0) {
                    mNoDataIv.setVisibility(View.VISIBLE);
                    mNoDataTv.setText(msg);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNetError() {
                // Same as a failure but with a fixed timeout message and no toast.
                if (cacheList.size() == 0) {
                    mNoDataIv.setVisibility(View.VISIBLE);
                    mNoDataTv.setText("网络超时，刷新试试~");
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //确定过滤商品
    public void onFilterSeleted(Map<String, List<String>> conditions) {
        // Stores the map itself, not a copy, so later changes to allConditions reach mConditions.
        // The adapter is emptied and paging reset before page 0 is requested.
        mConditions = conditions;
        isFilterProduct = true;
        adapter.clearData();
        mPage = refreshPage;
        getProductList(refreshPage);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for REQUEST_CODE_DETAIL reloads page 0; any other result leaves
        // the list as it is.
        if(requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK){
            getProductList(refreshPage);
        }
    }
    @Override
    public void onSelected(int index) {
        // Clears checks and the filter map before the early returns below. Re-selecting the tab
        // already shown therefore still clears every filter, but nothing is reloaded and the panel
        // is not closed.
        clearConditions();
        // Tab 0 shows the online products with the category and age headers visible. Tab 1 shows
        // the offline ones and hides those two headers. Any other index changes neither the mode
        // nor the header visibility.
        if (index == 0){
            if (isOnlineProduct){
                return;
            }
            isOnlineProduct = true;
            mRegionConditonTv.setText("销售地区");
            mAgeConditonTv.setText("全部年龄");
            mCompanyConditonTv.setText("保险公司");
            mInsuranceConditonTv.setText("全部险种");
            insurance_conditon_lay.setVisibility(View.VISIBLE);
            age_conditon_lay.setVisibility(View.VISIBLE);
        }else if (1 == index){
            if (!isOnlineProduct){
                return;
            }
            isOnlineProduct = false;
            mRegionConditonTv.setText("销售地区");
            mAgeConditonTv.setText("全部年龄");
            mCompanyConditonTv.setText("保险公司");
            mInsuranceConditonTv.setText("全部险种");
            insurance_conditon_lay.setVisibility(View.GONE);
            age_conditon_lay.setVisibility(View.GONE);
        }
        // The adapters get their group data again after clearConditions. The reload then sends no
        // conditions: the map was emptied, and getProductList skips an empty map even while
        // isFilterProduct stays true.
        if (isClassifyGot){
            mCatAdapter.setData(mCategories.value);
            mRegionConditionAdapter.setData(regionCondition == null ? null : regionCondition.value,true);
            mAgeConditionAdapter.setData(ageCondition.value,false);
            mCompanyConditionAdapter.setData(companyCondition.value,false);
            getProductList(refreshPage);
        }

        // Closes any open panel and resets every header's colour and arrow, so the new tab starts
        // with the filter bar collapsed.
        dismissCondition();
        //复原其他险种颜色
        mInsuranceConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
        mInsuranceConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
        mAgeConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
        mAgeConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
        mCompanyConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
        mCompanyConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
        mRegionConditonTv.setTextColor(getResources().getColor(R.color.text_color_333));
        mRegionConditonIv.setImageResource(R.drawable.icon_prd_down_arrow);
    }

    private void clearConditions(){
        // Empties the map in place rather than replacing it. isFilterProduct is left as it is, but
        // an empty map is not sent. Nothing is reloaded here; callers decide whether to request a
        // page.
        if (mConditions != null)
            mConditions.clear();
        //重置筛选条件
        mAgeConditonTv.setText("全部年龄");
        mCompanyConditonTv.setText("保险公司");
        mInsuranceConditonTv.setText("全部险种");
        mRegionConditonTv.setText("销售地区");
        mCatAdapter.clearCheck();
        mAgeConditionAdapter.clearCheck();
        mCompanyConditionAdapter.clearCheck();
        mRegionConditionAdapter.clearCheck();
    }
}
