/*
 * Shows filter groups in a vertical list, each row holding a title and a three-column grid of
 * options drawn by a ConditionChildAdapter. The group objects and their child lists are shared by
 * reference with the child adapters, which flip an option's isChecked flag on tap and call back
 * into clearCheck and notifyDataSetChanged here. Callers read the result through getCheckList for
 * codes and getCheckName for a short label, both of which walk only the child lists.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.result.ResultProductCondition;

import java.util.ArrayList;
import java.util.List;

public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.Holder> {

    private LayoutInflater mInflater;
    private Context mCtx;
    private List<ResultProductCondition.SecondLevelCondition> mData;
    /**
     * Passed unchanged to every child adapter, which clicks it after each option tap.
     */
    private TextView mConfirmTv;

    public ConditionAdapter(@NonNull Context ctx, TextView confirmTv) {
        mCtx = ctx;
        mConfirmTv = confirmTv;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Keeps the caller's list without copying, so flag changes made here and in the child adapters
     * land in that same list.
     */
    public void setData(List<ResultProductCondition.SecondLevelCondition> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Unchecks every option in every group and skips groups with a null child list. The child
     * adapters call this before marking the tapped option, which keeps at most one option checked
     * across all groups.
     */
    public void clearCheck() {
        if (mData == null) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            List<ResultProductCondition.SecondLevelCondition> list = mData.get(i).child;
            if (list != null) {
                for (int j = 0; j < list.size(); j++)
                    list.get(j).isChecked = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the displaycode of each checked option, in group order and then option order.
     */
    public List<String> getCheckList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            List<ResultProductCondition.SecondLevelCondition> childList = mData.get(i).child;
            if (childList != null) {
                for (int j = 0; j < childList.size(); j++)

                    if (childList.get(j).isChecked)
                        list.add(childList.get(j).displaycode);
            }

        }

        return list;
    }

    /**
     * Only the first checked name is used, and an ellipsis is always appended, so one checked
     * option "A" yields "A...". No checked option, or no data, yields an empty string.
     */
    public String getCheckName() {
        List<String> nameList = new ArrayList<>();
        for (int i = 0; mData != null && i < mData.size(); i++) {
            List<ResultProductCondition.SecondLevelCondition> childList = mData.get(i).child;
            if (childList != null) {
                for (int j = 0; j < childList.size(); j++)

                    if (childList.get(j).isChecked)
                        nameList.add(childList.get(j).displayname);
            }

        }
        if (nameList.size() > 0)
            return nameList.get(0) + "...";
        return "";
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(mInflater.inflate(R.layout.list_item_condition, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int i) {
        // The else branch restores visibility on a recycled holder whose previous group had no
        // title.
        if (TextUtils.isEmpty(mData.get(i).displayname))
            holder.titleTv.setVisibility(View.GONE);
        else
            holder.titleTv.setVisibility(View.VISIBLE);
        holder.titleTv.setText(mData.get(i).displayname);
        // A fresh layout manager and child adapter are built on every bind, so each
        // notifyDataSetChanged redraws every grid from the shared flags.
        GridLayoutManager manager = new GridLayoutManager(mCtx, 3);
        holder.recyclerView.setLayoutManager(manager);
        ConditionChildAdapter childAdapter = new ConditionChildAdapter(mCtx,this,mConfirmTv);
        holder.recyclerView.setAdapter(childAdapter);
        childAdapter.setData(mData.get(i).child);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView titleTv;

        public Holder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.child_recycler);
            titleTv = itemView.findViewById(R.id.title_tv);
        }
    }

}
