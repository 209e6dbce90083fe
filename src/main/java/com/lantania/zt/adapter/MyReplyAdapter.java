/*
 * Shows a user's questions and the replies to them, one row per entry, from a list that setData
 * replaces or extends page by page. Each row shows the question content and time and the reply
 * text, plus the reply time only when one exists.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.result.ResultMyReply;

import java.util.ArrayList;
import java.util.List;

public class MyReplyAdapter extends RecyclerView.Adapter<MyReplyAdapter.ViewHolder> {

    private Context mContext;
    private List<ResultMyReply.MyReply> mList = new ArrayList<>();


    public MyReplyAdapter(Context context) {
        mContext = context;
    }

    /**
     * A page below 1 clears the list and refills it, and any other page appends; for example, page
     * 0 replaces the rows and page 2 adds to them. The whole list is then refreshed through
     * notifyDataSetChanged.
     */
    public void setData(List<ResultMyReply.MyReply> data, int page) {
        if (mList == null) {
            mList = data;
        } else {
            if (page < 1) {
                mList.clear();
                mList.addAll(data);
            } else {
                mList.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller show up at the
     * next refresh.
     */
    public List<ResultMyReply.MyReply> getData() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_reply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.que_content.setText(mList.get(position).content);
        holder.que_time.setText(mList.get(position).createTime);
        holder.ans_content.setText(mList.get(position).reply);

        // GONE removes the reply time from the layout when it is empty or null; it is set back to
        // VISIBLE because rows are recycled.
        if(!TextUtils.isEmpty(mList.get(position).replyTime)) {
            holder.ans_time.setText(mList.get(position).replyTime);
            holder.ans_time.setVisibility(View.VISIBLE);
        } else {
            holder.ans_time.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        public TextView que_time;
        public TextView que_content;
        public TextView ans_content;
        public TextView ans_time;

        public ViewHolder(View itemView) {
            super(itemView);
            que_time = itemView.findViewById(R.id.item_my_reply_que_time);
            que_content = itemView.findViewById(R.id.item_my_reply_que_content);
            ans_content = itemView.findViewById(R.id.item_my_reply_ans_content);
            ans_time = itemView.findViewById(R.id.item_my_reply_ans_time);
        }


    }
}
