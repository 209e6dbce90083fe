package com.lantania.zt.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.param.ParamMsgList;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultMsgList;
import com.lantania.zt.result.ResultUnRead;
import com.lantania.zt.widget.BDTTitleView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Message center with two fixed rows: system messages (row 0) and the trading assistant (row 1).
 * Each row shows the title and time of the first unread message on the first page of its type.
 */
public class MsgCenterActivity extends BaseZTActivity {
    private BDTTitleView mTitleLayout;
    private RecyclerView mRvMsgAll;
    private MsgAllAdapter adapter;
    private SmartRefreshLayout mRefresh;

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
        mRvMsgAll = (RecyclerView) findViewById(R.id.rv_msg_all);
        //纵向布局
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRvMsgAll.setLayoutManager(manager);
        adapter = new MsgAllAdapter();
        mRvMsgAll.setAdapter(adapter);
        //刷新控件
        mRefresh = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Both pull gestures are turned off. The refresh listener below is still registered.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setEnableRefresh(false);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestMyMessage();
            }
        });
    }

    /**
     * Fetches the unread count plus page 1 of each message type.
     */
    private void requestData() {
        requestMyMessage();

        requestMyMessageList(1, TYPE_MSG_SYS);

        requestMyMessageList(1, TYPE_MSG_PERSONAL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requesting from onResume refetches the rows whenever the screen comes back to the
        // foreground, for example after a list screen started from a row closes.
        requestData();
    }

    /**
     * page is passed as 1 by requestData. Page size is fixed at 10, so only the first 10 messages
     * of a type are searched for an unread one. TYPE_MSG_SYS maps to mtype "1"; any other type
     * maps to "2".
     */
    private void requestMyMessageList(int page, int type) {
        ParamMsgList param = new ParamMsgList();
        param.pageNo = page;
        param.pageSize = 10;
        if (type == TYPE_MSG_SYS) {
            param.mtype = "1";
        } else {
            param.mtype = "2";
        }
        ReqUtil.createRestAPI().requestMsgList(param).enqueue(new ZTNetCallBack<ResultMsgList>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                mRefresh.finishLoadMore();
                mRefresh.finishRefresh();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onSuccess(ResultMsgList result) {
                // A null or empty list leaves the row's current text untouched.
                if (result.data != null && result.data.size() > 0) {
                    if (type == TYPE_MSG_SYS && result.data != null) {
                        // The row is cleared first, so it shows blank when none of the fetched
                        // messages is unread. The first message with isRead == 0 then fills it and
                        // the search stops. Example: isRead 1,1,0,0 shows the message at index 2.
                        adapter.setSysMsg("", "");
                        for (int i = 0; i < result.data.size(); i++) {
                            if (result.data.get(i).isRead == 0) {
                                adapter.setSysMsg(result.data.get(i).title, result.data.get(i).createTime);
                                return;
                            }
                        }
                    } else if (type == TYPE_MSG_PERSONAL && result.data != null) {
                        adapter.setMyMsg("", "");
                        for (int i = 0; i < result.data.size(); i++) {
                            if (result.data.get(i).isRead == 0) {
                                adapter.setMyMsg(result.data.get(i).title, result.data.get(i).createTime);
                                return;
                            }
                        }
                    }

                }

            }
        });
    }


    private void requestMyMessage() {
        ReqUtil.createRestAPI().requestUnReadCount().enqueue(new ZTNetCallBack<ResultUnRead>() {
            @Override
            public void onFailed(String errCode, String errMsg) {

            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onSuccess(ResultUnRead result) {
                // Only the trading row's red tip follows the count and shows when it is above 0.
                // The system flag is always passed as false.
                adapter.sethasNew(false, result.data > 0);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_msg_center;
    }

    @Override
    protected void initAction() {

    }

    /**
     * Intent extra key that carries TYPE_MSG_SYS or TYPE_MSG_PERSONAL to MsgCenterListActivity.
     */
    public static final String TYPE_MSG_CATEGORY = "msgCategory";
    public static final int TYPE_MSG_SYS = 1000;
    public static final int TYPE_MSG_PERSONAL = 1001;

    /**
     * Fixed two-row adapter. Row content is kept in fields, and every setter redraws all rows.
     */
    private class MsgAllAdapter extends RecyclerView.Adapter<MsgAllAdapter.ViewHolder> {
        public String sysMsgTitle;
        public String sysMsgTime;

        public String myMsgTitle;
        public String myMsgTime;

        public boolean myHasNew;
        public boolean sysHasNew;

        @Override


        public MsgAllAdapter.ViewHolder onCreateViewHolder(ViewGroup
                                                                     parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_msg_all,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position 0 is the system row, and its red tip is always hidden. Position 1 is the
            // trading row.
            if (position == 0) {
                holder.ivMsgIcon.setImageResource(R.drawable.mymessage);
                holder.tvMsgCategory.setText("系统消息");
                holder.tvMsgCategoryDesc.setText(sysMsgTitle);
                holder.tvMsgTime.setText(sysMsgTime);

                holder.ivMsgRedTip.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MsgCenterActivity.this, MsgCenterListActivity.class);
                        intent.putExtra(TYPE_MSG_CATEGORY, TYPE_MSG_SYS);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else if (position == 1) {
                holder.ivMsgIcon.setImageResource(R.drawable.icon_trading);
                holder.tvMsgCategory.setText("交易助手");
                holder.tvMsgCategoryDesc.setText(myMsgTitle);
                holder.tvMsgTime.setText(myMsgTime);

                holder.ivMsgRedTip.setVisibility(myHasNew ? View.VISIBLE : View.GONE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MsgCenterActivity.this, MsgCenterListActivity.class);
                        intent.putExtra(TYPE_MSG_CATEGORY, TYPE_MSG_PERSONAL);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }

        public void setSysMsg(String title, String time) {
            sysMsgTitle = title;
            sysMsgTime = time;
            notifyDataSetChanged();
        }

        public void setMyMsg(String title, String time) {
            myMsgTitle = title;
            myMsgTime = time;
            notifyDataSetChanged();
        }

        public void sethasNew(Boolean sysNew, Boolean myNew) {
            sysHasNew = sysNew;
            myHasNew = myNew;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Always two rows, matching the two branches in onBindViewHolder.
            return 2;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivMsgIcon, ivMsgRedTip;
            public TextView tvMsgCategory, tvMsgCategoryDesc, tvMsgTime;

            public ViewHolder(View itemView) {
                super(itemView);

                ivMsgIcon = itemView.findViewById(R.id.iv_msg_icon);
                ivMsgRedTip = itemView.findViewById(R.id.iv_msg_red_tip);
                tvMsgCategory = itemView.findViewById(R.id.tv_msg_category);
                tvMsgCategoryDesc = itemView.findViewById(R.id.tv_msg_category_desc);
                tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
            }
        }
    }

}
