/*
 * Backs a grid of filter options that keeps two flags per option: isChecked holds a pending choice
 * and isSelected a committed one. In finish mode a tap makes the tapped option the only selection,
 * commits it at once and reports its name and code to the ClickListener. Otherwise taps only
 * toggle isChecked until getCheckedConditions copies isChecked into isSelected. After clearCheck,
 * the isClearCheck flag makes getView paint every option unchecked until a tap, setIsClearCheck or
 * getCheckedConditions resets it.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantania.zt.R;
import com.lantania.zt.result.ResultProductCondition;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ConditionGridAdapter extends BaseAdapter {

    private ClickListener clickListener;
    private List<ResultProductCondition.SecondLevelCondition> mData;
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Chooses between the single-select-and-report click handling and plain toggling, and is set
     * again on each setData call.
     */
    private boolean mNeedFinish;
    /**
     * While true, getView ignores both flags and draws every option unchecked.
     */
    private boolean isClearCheck = false;

    public ConditionGridAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setData(List<ResultProductCondition.SecondLevelCondition> data, boolean needFinish) {
        mData = data;
        mNeedFinish = needFinish;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ResultProductCondition.SecondLevelCondition condition = mData.get(position);

        final GridHolder holder;
        if (view == null) {
            holder = new GridHolder();
            view = mInflater.inflate(R.layout.grid_item_conditions, viewGroup, false);
            holder.conditionTv = view.findViewById(R.id.condition_name);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }
        holder.conditionTv.setText(mData.get(position).displayname);

        // Each redraw outside the cleared state copies isSelected into isChecked. A pending toggle
        // made in non-finish mode is therefore dropped at the item's next redraw unless
        // getCheckedConditions has committed it first.
        if (!isClearCheck) {
            if (condition.isSelected) {
                condition.isChecked = true;
                holder.setChecked(true);
            } else {
                condition.isChecked = false;
                holder.setChecked(false);
            }
        } else {
            holder.setChecked(false);
        }

        // A new listener is set on each getView because the reused view may now show another
        // position.
        holder.conditionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNeedFinish) {
                    // clearCheck resets isSelected on every option, this one included, so the
                    // branch below always paints it checked and sets both of its flags to true.
                    if (mData != null)
                        clearCheck();
                    // Reset after clearCheck so the redraw it requested paints from isSelected and
                    // shows the tapped option, not an all-blank grid.
                    isClearCheck = false;

                    if (condition.isSelected)
                        holder.setChecked(false);
                    else
                        holder.setChecked(true);
                    condition.isSelected = !condition.isSelected;
                    condition.isChecked = condition.isSelected;

                    if (clickListener != null)
                        clickListener.click(mData.get(position).displayname, mData.get(position).displaycode);
                } else {
                    // Changes only the pending flag, so several options can be marked at once.
                    isClearCheck = false;
                    if (condition.isChecked)
                        holder.setChecked(false);
                    else
                        holder.setChecked(true);
                    condition.isChecked = !condition.isChecked;

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return view;
    }

    /**
     * With no data this only sets the flag; with data, both flags on every option become false and
     * the grid redraws blank.
     */
    public void clearCheck() {
        isClearCheck = true;//清除之前绘制的副本
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).isChecked = false;
                mData.get(i).isSelected = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves the cleared state without touching any flag, so the next redraw paints from
     * isSelected again.
     */
    public void setIsClearCheck() {
        isClearCheck = false;
    }

    /**
     * 获取已经被选择的条件key列表
     */
    public List<String> getCheckedConditions() {
        // Commits pending choices: each item's isSelected becomes its isChecked. A null list
        // gives an empty list. Codes are returned in list order.
        isClearCheck = false;
        if (mData != null)
            for (ResultProductCondition.SecondLevelCondition condition : mData
                    ) {
                if (condition.isChecked)
                    condition.isSelected = true;
                else
                    condition.isSelected = false;
            }

        List<String> cids = new ArrayList<>();
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isChecked)
                    cids.add(mData.get(i).displaycode);
            }
        }

        return cids;
    }

    /**
     * Reads the committed isSelected flag, not the pending isChecked. No selection or no data
     * gives an empty string, one selection gives its name as in "A", and two or more give the
     * first name with an ellipsis as in "A...".
     */
    public String getCheckedConditionsName() {
        StringBuilder builder = new StringBuilder();
        if (mData != null) {
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isSelected) {
                    nameList.add(mData.get(i).displayname);
                }
            }
            if (nameList.size() > 0) {
                if(nameList.size()>1)
                    builder.append(nameList.get(0)+"...");
                else
                    builder.append(nameList.get(0));
            }
        }
        return builder.toString();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * An inner class rather than a static one because it reads colors through the adapter's mCtx.
     */
    public class GridHolder {
        public TextView conditionTv;

        public void setChecked(boolean isChecked) {
            if (isChecked) {
                conditionTv.setTextColor(mCtx.getResources().getColor(R.color.btn_color_blue));
                conditionTv.setBackgroundResource(R.drawable.stroke_condition_selected);
            } else {
                conditionTv.setTextColor(mCtx.getResources().getColor(R.color.text_color_333));
                conditionTv.setBackgroundResource(R.drawable.stroke_condition_disselected);
            }
        }

    }

    /**
     * Called only in finish mode, with the tapped option's displayname and displaycode.
     */
    public interface ClickListener {
        void click(String displayName, String displayCode);
    }
}
