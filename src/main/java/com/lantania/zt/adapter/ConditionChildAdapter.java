/*
 * Renders one group's options as tappable boxes and keeps a single selection across all groups of
 * the owning ConditionAdapter. A tap clears every option through the parent, marks the tapped one,
 * asks the parent to redraw, and then clicks the shared confirm TextView so that view's own
 * listener can act on the new choice.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.result.ResultProductCondition;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class ConditionChildAdapter extends RecyclerView.Adapter<ConditionChildAdapter.Holder> {

    private LayoutInflater mInflater;
    private Context mCtx;
    private List<ResultProductCondition.SecondLevelCondition> mData;
    private ConditionAdapter mParentAdapter;
    private TextView mConfirmTv;

    public ConditionChildAdapter(@NonNull Context ctx, ConditionAdapter parentAdapter, TextView confirmTv) {
        mCtx = ctx;
        mConfirmTv = confirmTv;
        mParentAdapter = parentAdapter;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * This is the parent group's child list itself, so isChecked changes here are seen by the
     * parent's getCheckList and getCheckName.
     */
    public void setData(List<ResultProductCondition.SecondLevelCondition> data) {
        mData = data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(mInflater.inflate(R.layout.grid_rec_item_conditions, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int i) {
        final ResultProductCondition.SecondLevelCondition condition = mData.get(i);
        holder.conditionTv.setText(mData.get(i).displayname);

        // Paints from the stored flag, so a recycled holder does not keep the look of its last
        // item.
        holder.setChecked(condition.isChecked);
        holder.conditionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCheck also sets this option's isChecked to false, so the toggle below
                // always ends at true. Tapping an option that is already checked keeps it checked.
                mParentAdapter.clearCheck();
                holder.setChecked(true);

                condition.isChecked = !condition.isChecked;
                mParentAdapter.notifyDataSetChanged();
                // This runs after the flags are updated, so whatever the confirm view's listener
                // reads already reflects this tap.
                mConfirmTv.performClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView conditionTv;

        public Holder(@NonNull View itemView) {
            super(itemView);
            conditionTv = itemView.findViewById(R.id.condition_name);
        }

        /**
         * True gives blue text and the selected stroke; false gives dark text and the unselected
         * stroke.
         */
        public void setChecked(boolean isChecked) {
            if(isChecked) {
                conditionTv.setTextColor(itemView.getResources().getColor(R.color.btn_color_blue));
                conditionTv.setBackgroundResource(R.drawable.stroke_condition_selected);
            }else {
                conditionTv.setTextColor(itemView.getResources().getColor(R.color.text_color_333));
                conditionTv.setBackgroundResource(R.drawable.stroke_condition_disselected);
            }
        }
    }
}
