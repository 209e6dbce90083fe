/*
 * Shows one category of messages, system or personal, as a paged list with pull-to-refresh and
 * load-more, and opens a detail screen when a row is tapped. initView reads the category from the
 * launching intent, wires up the title, adapter and refresh listeners, then requests page 1.
 * requestMyMessageList sends the page request and, on success, either replaces or extends the
 * shared list and tells the adapter to redraw. MsgListAdapter holds the same list object the
 * activity fills, so it never copies data; it only picks which fields to show for the category.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.dto.DTOMsg;
import com.lantania.zt.param.ParamMsgList;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultMsgList;
import com.lantania.zt.widget.BDTTitleView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterListActivity extends BaseZTActivity {
    private BDTTitleView mTitleLayout;
    private SmartRefreshLayout mRefresh;
    private  View noNetWork;
    /**
     * Shared with the adapter by reference, so clear and addAll here change what the adapter shows
     * once notifyDataSetChanged runs. It holds the DTOMsg items from each response.
     */
    private List list = new ArrayList();
    private RecyclerView rvMsgList;
    private MsgListAdapter adapter;
    /**
     * Next page number for load-more. It stays 1 until a first page succeeds, so a load-more
     * before that asks for page 1 and takes the reset path in onSuccess.
     */
    private  int loadingPage = 1;
    /**
     * Message category from the intent. It decides the title, the mtype sent to the server and how
     * the adapter lays out each row.
     */
    public int type;
    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_msg_center_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTitleLayout = (BDTTitleView) findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });

        mRefresh = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        mRefresh.setEnableLoadMore(true);

        // Without the extra the screen falls back to the system category. Any value other than
        // TYPE_MSG_SYS gets the second title here and mtype 2 in requests.
        type = getIntent().getIntExtra(MsgCenterActivity.TYPE_MSG_CATEGORY, MsgCenterActivity.TYPE_MSG_SYS);
        if(type == MsgCenterActivity.TYPE_MSG_SYS){
            mTitleLayout.setTitleText("系统消息");
        }else{
            mTitleLayout.setTitleText("交易助手");
        }

        noNetWork = findViewById(R.id.view_noNetwork);
        rvMsgList = (RecyclerView) findViewById(R.id.rv_msg_all);
        LinearLayoutManager  manager = new LinearLayoutManager(MsgCenterListActivity.this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvMsgList.setLayoutManager(manager);
        adapter = new MsgListAdapter(list,type);
        rvMsgList.setAdapter(adapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh( RefreshLayout refreshLayout) {
                // Refresh always restarts from page 1, which clears the list on success.
                requestMyMessageList(1);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestMyMessageList(loadingPage);
            }
        });
        // The initial load goes through the same reset path as a pull-to-refresh.
        requestMyMessageList(1);
    }
    /**
     * Fetches one page of 10 messages for the current category. The page number decides whether
     * the result replaces the list (page 1) or is appended to it (any other page).
     */
    private void requestMyMessageList(final int page) {
        ParamMsgList param = new ParamMsgList();
        param.pageNo = page;
        param.pageSize = 10;
        if(type == MsgCenterActivity.TYPE_MSG_SYS){
            param.mtype = "1";
        }else{
            param.mtype = "2";
        }
        ReqUtil.createRestAPI().requestMsgList(param).enqueue(new ZTNetCallBack<ResultMsgList>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                // Both indicators are finished because the same callback serves refresh and
                // load-more and does not track which one started the request.
                mRefresh.finishLoadMore();
                mRefresh.finishRefresh();
            }
            @Override
            public void onSuccess(ResultMsgList result) {
                noNetWork.setVisibility(View.GONE);
                if(page == 1){
                    list.clear();
                    // Page 2 comes next after a reset. Example: the first page returns 10 items
                    // and loadingPage becomes 2; a load-more returning 10 raises it to 3; a later
                    // one returning 0 still raises it to 4 but flags no more data.
                    loadingPage =2;
                    if(result.data.size()!=0){
                        findViewById(R.id.view_no_msg_data).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.view_no_msg_data).setVisibility(View.VISIBLE);
                    }
                    // A short first page (under the page size of 10) means nothing remains, so
                    // load-more is closed at once.
                    if(result.data.size()<10){
                        mRefresh.setNoMoreData(true);
                    }
                } else {
                    loadingPage ++ ;
                    // Later pages close load-more only when they are empty; a short but non-empty
                    // page leaves it open for one more request.
                    if(result.data.size()==0){
                        mRefresh.setNoMoreData(true);
                    }
                }
                // Appends in both cases; after the clear above, this makes page 1 a full
                // replacement.
                list.addAll(result.data);
                adapter.notifyDataSetChanged();


            }

            // Failures leave the list, the empty view and the no-network view as they were.
            @Override
            public void onFailed(String code, String msg) {

            }

            @Override
            public void onNetError() {

            }

        });
    }

    @Override
    protected void initAction() {

    }


    /**
     * Binds DTOMsg rows for one category. Only the list field matching the category is set; for a
     * category that is neither personal nor system, both stay unset and getItemCount reports 0.
     */
    public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {
        private List<DTOMsg >    sysList;
        private List<DTOMsg >    myList;
        private   int  type;
        public MsgListAdapter(List<DTOMsg> messageList,int type) {
            this.type = type;
            if(type == MsgCenterActivity.TYPE_MSG_PERSONAL){
                myList = messageList;
            }else  if(type == MsgCenterActivity.TYPE_MSG_SYS){
                sysList = messageList;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public   TextView tvTitle,tvDetails, tvTime;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvDetails = (TextView) itemView.findViewById(R.id.tv_details);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }

        @Override
        public MsgListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.rv_item_msg_center_list, parent, false);
            return new MsgListAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MsgListAdapter.ViewHolder holder, final int position) {
            // Personal rows show the title and time; the details line gets a 10-line limit but no
            // text in this branch.
            if(type == MsgCenterActivity.TYPE_MSG_PERSONAL){
                if(myList.size() == 0){
                    return;
                }
                holder.tvTitle.setText(myList.get(position).title);
                holder.tvTime.setText(myList.get(position).createTime);
                holder.tvDetails.setMaxLines(10);
                // The click listener is replaced on every bind, so a recycled row opens the
                // message it currently shows; the id is read from the list when the click happens.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MsgCenterListActivity.this, MsgDetailActivity.class);
                        intent.putExtra("msgId", myList.get(position).id);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }else  if(type == MsgCenterActivity.TYPE_MSG_SYS){
                // System rows hide the time and show createTime in the two-line details field,
                // ending with an ellipsis.
                if(sysList.size() == 0){
                    return;
                }
                holder.tvTitle.setText(sysList.get(position).title);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvDetails.setMaxLines(2);
                holder.tvDetails.setEllipsize(TextUtils.TruncateAt.END);
                holder.tvDetails.setText(sysList.get(position).createTime);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MsgCenterListActivity.this, MsgDetailActivity.class);
                        intent.putExtra("msgId", sysList.get(position).id);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            // Size follows the same category split as the constructor, so the count matches the
            // list that binding reads from.
            if(type == MsgCenterActivity.TYPE_MSG_SYS){
                return sysList.size();
            }else if(type == MsgCenterActivity.TYPE_MSG_PERSONAL){
                return myList.size();
            }else {
                return 0;
            }
        }
    }

}
