/*
 * Shows the starting search screen: saved history for the current searchType, hot words fetched
 * from the server, and star product groups, each in its own ranked list. initView reads the
 * arguments, inflates the hot-word stub, loads history from DBManager and starts two requests
 * whose callbacks fill the views later. Taps on history or hot-word tags go to the host through
 * the ClickListener, labelled with their source. Tapping a star product sends a logged-out user to
 * login; otherwise it asks the server for the product page and opens it in one of two web view
 * activities, sometimes after a message dialog.
 */
package com.lantania.zt.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.adapter.PrdRankdingAdapter;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.db.DBManager;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.param.ParamPrdUrl;
import com.lantania.zt.param.ParamStartSearch;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultH5Product;
import com.lantania.zt.result.ResultHotWords;
import com.lantania.zt.result.ResultStarsProduct;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.util.ViewUtil;
import com.lantania.zt.widget.CommonDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchInitFragment extends BaseZTFratment {
    /**
     * Backing list for the history tag adapter; updateRecords refills it in place from the
     * database, so the adapter and the click handler index the same entries.
     */
    private List<String> records = new ArrayList<>();
    private View historyView;
    private TagFlowLayout mFlowLayout;
    private TagFlowLayout mProductFlowLayout;
    private View hot;
    /**
     * Hot words shown in mProductFlowLayout; the hot-tag click handler reads the tapped word by
     * position from this list, so it must hold what the adapter was built with.
     */
    private List<String> mHotProduct=new ArrayList<>();

    /**
     * Passed with searchType to every history query and delete; nothing in this class assigns it,
     * so it keeps its default false.
     */
    private boolean isHRHB;
    /**
     * Read from the fragment arguments under SEARCH_TYPE, -1 when absent; history is loaded and
     * deleted per value of this field.
     */
    private int searchType = -1;
    private static final String SEARCH_TYPE = "searchType";
    private String productType;

    /**
     * Parent for the star product groups; addOneGroup appends one inflated ranking view per group
     * and never removes any.
     */
    private LinearLayoutCompat mContainer;

    /**
     * Last dialog opened by showAlert, kept so its window can be resized after show().
     */
    private AlertDialog ad;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_search_init;
    }

    @Override
    protected void initView(View inflatedView) {
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        searchType = getArguments().getInt(SEARCH_TYPE, -1);
        productType = getArguments().getString("productType", "");
        mContainer=inflatedView.findViewById(R.id.starsprd_container);
        //删除只删掉当前这一级(searchType)的搜索记录，不是全部本地记录
        mFlowLayout = inflatedView.findViewById(R.id.flowlayout);
        inflatedView.findViewById(R.id.iv_delete_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.closeKeyboard(getActivity());
                // Only the confirm dialog is opened here; records are deleted later, from its yes
                // button.
                showConfirmDeleteDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        historyView = inflatedView.findViewById(R.id.ll_search_history);

        ViewStub hotStub = inflatedView.findViewById(R.id.stub_hot);
        // inflate() replaces the stub with the hot-word layout and returns that layout; a stub can
        // be inflated only once, so initView must run once per view.
        hot = hotStub.inflate();
        if (hot != null) {
            mProductFlowLayout = hot.findViewById(R.id.flowlayout_hot);
            // Starts the hot-word request; whether the section is shown is decided in its
            // callback.
            getHotWords();
            mProductFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if(null!=clickListener){
                        // The full hot word at the tapped position goes to the host, with the
                        // hot-word source label.
                        clickListener.click(mHotProduct.get(position),"热词");
                    }
                    return true;
                }
            });
        }

        // History is read synchronously from the database before the star product request starts.
        updateRecords();

        getStarsProduct();
    }
    /**
     * Reloads this searchType's history and rebuilds the tags; called from initView and again
     * after a delete. With no records both the header and the tag layout are hidden, otherwise a
     * new adapter is set over records.
     */
    public void updateRecords() {
        records.clear();
        records.addAll(DBManager.getInstance().getSearchRecord("", searchType, isHRHB));
        if (records.size() == 0) {
            historyView.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
        } else {
            // findViewById returns the view itself when its id matches, so this makes historyView
            // visible again after an earlier empty load hid it.
            historyView.findViewById(R.id.ll_search_history).setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.VISIBLE);
            mFlowLayout.setAdapter(new TagAdapter<String>(records) {
                @Override
                public View getView(FlowLayout parent, int position, String record) {
                    TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_search_tv, mFlowLayout, false);
                    // Long entries are cut to eight characters plus an ellipsis, so "abcdefghij"
                    // shows as "abcdefgh...". The click handler still passes the untruncated
                    // record.
                    tv.setText(record != null && record.length() > 8 ? record.substring(0, 8) + "..." : record);
                    return tv;
                }
            });
            mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if(null!=clickListener){
                        clickListener.click(records.get(position),"最近搜索");
                    }
                    return false;
                }
            });
        }
    }


    @Override
    protected void initData() {
    }

    @Override
    protected void initAction(View inflatedView) {
    }

    //热词
    private void getHotWords(){
        // Failures and network errors leave the hot section as inflated; only a successful reply
        // shows or hides it.
        ReqUtil.createRestAPI().requestHotWords().enqueue(new ZTNetCallBack<ResultHotWords>() {
            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onSuccess(ResultHotWords result) {
                // The reply can arrive after the fragment has left its activity; the views are not
                // touched then.
                if(getActivity()==null) return;
                if(result.data != null && result.data.size()!=0){
                    if(hot!=null) hot.setVisibility(View.VISIBLE);
                    setHotProduct(result.data);
                }else {
                    if(hot!=null) hot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetError() {

            }
        });
    }
    /**
     * Copies the words into mHotProduct and sets a fresh adapter; unlike history tags, hot tags
     * show the full word.
     */
    private void setHotProduct(List<String> result) {
        mHotProduct.clear();
        mHotProduct.addAll(result);
        mProductFlowLayout.setAdapter(new TagAdapter<String>(mHotProduct) {
            @Override
            public View getView(FlowLayout parent, int position, String dataBean) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_search_tv, mFlowLayout, false);
                tv.setText(dataBean);
                return tv;
            }
        });
    }

    //明星产品
    private void getStarsProduct(){
        // The request is sent with a default parameter object; no field is set.
        ParamStartSearch param=new ParamStartSearch();
        ReqUtil.createRestAPI().requestStarPrd(param).enqueue(new ZTNetCallBack<ResultStarsProduct>() {
            @Override
            public void onFailed(String code, String msg) {
                // Concatenating with an empty string turns a null message into the text "null"
                // rather than failing.
                ToastUtil.Toast(""+msg);
            }

            @Override
            public void onSuccess(ResultStarsProduct result) {
                if(getActivity()==null) return;
                // A missing or empty list adds no groups, leaving mContainer as inflated.
                if(result.data==null||result.data.size()==0)return;
                initStarsProduct(result.data);
            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * Groups are added in the order the server returns them, each below the previous one.
     */
    private void initStarsProduct(List<ResultStarsProduct.StarsProductGroup> data) {
        for(ResultStarsProduct.StarsProductGroup group:data){
            addOneGroup(group.column_name,group.product_list);
        }
    }

    /**
     * Builds one ranking block: a title and a vertical RecyclerView whose PrdRankdingAdapter
     * reports taps by product code.
     */
    private void addOneGroup(String title, List<ResultStarsProduct.StarsProduct> prds) {
        View child= LayoutInflater.from(getContext()).inflate(R.layout.view_prd_ranking,mContainer,false);
        RecyclerView recyclerView=child.findViewById(R.id.prd_recyclerview);
        TextView textView=child.findViewById(R.id.ranking_title_tv);
        textView.setText(title);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        PrdRankdingAdapter adapter=new PrdRankdingAdapter(getContext(),prds);
        adapter.setPrdClickListener(new PrdRankdingAdapter.PrdClickListener() {
            @Override
            public void onPrdClick(String prdcode) {
                //明星产品去第三方跳转
                if(UserConfig.isLogout()){
                    // A logged-out user is sent to login and no product URL is requested.
                    Intent intent=new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else
                    requestThird(prdcode);
            }
        });
        recyclerView.setAdapter(adapter);
        mContainer.addView(child);
    }


    /**
     * Asks the server for the product page and decides how to open it. allowInsure must equal the
     * string "true"; anything else, null included, shows the notice and stops. With an empty msg
     * the page opens at once, otherwise msg is shown first and the page opens only from its
     * confirm button.
     */
    private void requestThird(String prdcode) {
        ParamPrdUrl paramPrdUrl = new ParamPrdUrl();
        paramPrdUrl.productCode = prdcode;
        // The product type is fixed to "A" for star products.
        paramPrdUrl.producttype = "A";
        ReqUtil.createRestAPI().requestPrdUrl(paramPrdUrl).enqueue(new ZTNetCallBack<ResultH5Product>() {
            @Override
            public void onNetError() {

            }

            @Override
            public void onSuccess(ResultH5Product result) {
                // Nothing is opened once the fragment has no context.
                if(getContext()==null) return;
                if(!"true".equals(result.data.allowInsure))
                {
                    DialogUtil.showIOSStyleAlert(getContext(), "知道了",
                            "本产品仅限云帆业务员投保，\n您尚未开通我司工号，请联系客服开通。",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                    return;
                }
                if (TextUtils.isEmpty(result.data.msg))
                {
                    //产品详情
                    if("B".equals(result.data.viewType))
                    {
                        // View type "B" opens the JS bridge web view, and the user token is set as
                        // the url's token parameter whenever the url is non-empty.
                        String url = result.data.url;
                        if (!TextUtils.isEmpty(url))
                        {
                            url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                        }
                        Intent intent = new Intent(getContext(), HBJSBridgeWebViewActivity.class);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // Other view types open the plain web view; the token is added only when
                        // the url contains that host name, so other urls pass unchanged.
                        if (!TextUtils.isEmpty(result.data.url) && result.data.url.contains("yunfan-insure.example"))
                        {
                            intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
                        } else
                        {
                            intent.putExtra("url", result.data.url);
                        }
                        getContext().startActivity(intent);
                    }

                }else
                {
                    // Runs the same opening rules as the branch above from the dialog's confirm
                    // button; the second button only records the click and closes the dialog.
                    showAlert(result.data.msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("B".equals(result.data.viewType))
                            {
                                String url = result.data.url;
                                if (!TextUtils.isEmpty(url))
                                {
                                    url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
                                }
                                Intent intent = new Intent(getContext(), HBJSBridgeWebViewActivity.class);
                                intent.putExtra("url", url);
                                getContext().startActivity(intent);
                            }else {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                if (!TextUtils.isEmpty(result.data.url) && result.data.url.contains("yunfan-insure.example"))
                                {
                                    intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
                                } else
                                {
                                    intent.putExtra("url", result.data.url);
                                }
                                getContext().startActivity(intent);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                }
            }

            @Override
            public void onFailed(String errorCode, String errorDes) {

            }
        });
    }

    /**
     * Builds a custom dialog and keeps it in ad. Each button closes its own dialog.
     */
    protected void showAlert(String message, final View.OnClickListener listener, final View.OnClickListener secondlistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_vertical_layout, null);
        final AlertDialog dialog = builder.setView(view).create();
        TextView msg = view.findViewById(R.id.alert_message);
        msg.setText(message);
        TextView cancelBtn = view.findViewById(R.id.alert_cancel);
        TextView okBtn = view.findViewById(R.id.alert_ok);
        TextView modifyBtn = view.findViewById(R.id.alert_modify);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Without a confirm listener the cancel button is hidden and confirm only closes the
        // dialog, giving a single-button alert.
        if (listener == null) {
            cancelBtn.setVisibility(View.GONE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // With no second listener the modify button gets no click handler from this method.
        if (secondlistener != null) {
            modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    secondlistener.onClick(v);
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }


        ad = dialog;
        ad.show();


        // Attributes are changed after show(); the width becomes 80% of ZTApp.sWidth, so 1080
        // gives 864 pixels, truncated by the int cast.
        WindowManager.LayoutParams p = ad.getWindow().getAttributes();  //获取对话框当前的参数值
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        p.width = (int) (ZTApp.sWidth * 0.8);    //宽度为屏幕宽度的0.8
        ad.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * Receives taps on history and hot-word tags; while null, those taps do nothing.
     */
    private ClickListener clickListener;
    public void setClickListener(ClickListener listener){
        clickListener=listener;
    }
    public interface ClickListener{
        /**
         * searchword is the full word; source is the label for hot words or for recent searches.
         */
        void click(String searchword,String source);
    }

    /**
     * Yes clears the in-memory list, deletes this searchType's records from the database, then
     * calls updateRecords, which finds nothing and hides the history section.
     */
    private void showConfirmDeleteDialog() {

        CommonDialog dialog = new CommonDialog(getActivity(), R.style.BXBDialogStyle, R.layout.dialog_common_small,
                Gravity.NO_GRAVITY, Gravity.CENTER) {

            @Override
            protected void initView() {
                findViewById(R.id.title_linear).setVisibility(View.GONE);
                TextView content = findViewById(R.id.no_title_body);
                content.setVisibility(View.VISIBLE);
                content.setText("确定删除全部历史记录?");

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
                        records.clear();
                        DBManager.getInstance().deleteAllRecords(searchType,isHRHB);
                        updateRecords();
                        cancel();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        };
        dialog.show();
    }
}
