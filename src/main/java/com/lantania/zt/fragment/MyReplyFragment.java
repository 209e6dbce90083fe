/*
 * Shows the user's replies as a paged list with pull-to-refresh and load-more. myReply requests
 * one page of ten; a pull asks for page 0, load-more for currentPage, and each success moves
 * currentPage to the page after the one just loaded. A success chooses between the list and the
 * empty view, a failure shows the no-network view, and tapping that view reloads page 0. Both
 * refresh indicators are ended in onDismiss whatever the outcome.
 */
package com.lantania.zt.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.adapter.MyReplyAdapter;
import com.lantania.zt.param.ParamMyReply;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultMyReply;
import com.lantania.zt.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MyReplyFragment extends BaseZTFratment {
    private SmartRefreshLayout mRefresh;
    private RecyclerView recyclerView;
    private LinearLayout my_reply_list_null;
    private MyReplyAdapter adapter;
    /**
     * Next page to request; starts at 0 and is set from each reply, so after page 0 loads it
     * becomes 1 and load-more asks for page 1.
     */
    private int currentPage = 0;
    private View noNetwork;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.my_reply_fragment;
    }

    @Override
    protected void initView(View view) {

        mRefresh = view.findViewById(R.id.refresh_layout);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });
        my_reply_list_null = view.findViewById(R.id.my_reply_list_null);
        // Tapping the no-network view reloads from the first page.
        noNetwork = view.findViewById(R.id.view_noNetwork);
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myReply(0,false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        recyclerView = view.findViewById(R.id.my_reply_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyReplyAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // A pull resets to page 0, while load-more continues from currentPage.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                myReply(0,true);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                myReply(currentPage,true);
            }
        });

    }

    /**
     * Requests the given page with ten rows and updates the list, the no-more flag and the state
     * views from the reply.
     */
    public void myReply(int page,boolean more) {
        ParamMyReply paramMyReply = new ParamMyReply();
        paramMyReply.pageNo = page;
        // This size must match the short-page check in onSuccess, otherwise the end of the list is
        // detected wrongly.
        paramMyReply.pageSize = 10;
        ReqUtil.createRestAPI().requestMyFeedBack(paramMyReply)
                .enqueue(new ZTNetCallBack<ResultMyReply>() {
                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        // Ends both indicators because the same callback serves refresh and
                        // load-more and does not know which one started it.
                        mRefresh.finishRefresh();
                        mRefresh.finishLoadMore();
                    }

                    @Override
                    public void onSuccess(ResultMyReply result) {
                        noNetwork.setVisibility(View.GONE);

                        // a page shorter than the requested size is the last one
                        if(result.data.size() < 10){
                            mRefresh.setNoMoreData(true);
                        }else{
                            mRefresh.setNoMoreData(false);
                        }
                        // Derived from the requested page rather than the old counter, so a
                        // refresh of page 0 resets the next load-more to page 1.
                        currentPage = page + 1;
                        adapter.setData(result.data,page);
                        // Chooses between list and empty view from what the adapter holds after
                        // setData, not from this page's rows alone.
                        if(adapter.getData() != null && adapter.getData().size() > 0){
                            my_reply_list_null.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }else{
                            my_reply_list_null.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailed(String code, String msg) {
                        // Both failure paths hide the list and the empty view and show the
                        // no-network view; only a server-reported failure also shows its message
                        // as a toast.
                        my_reply_list_null.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        ToastUtil.Toast(msg);
                    }
                    @Override
                    public void onNetError() {
                        my_reply_list_null.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction(View view) {

    }
}
