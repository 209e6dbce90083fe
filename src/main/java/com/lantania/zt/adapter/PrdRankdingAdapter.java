/*
 * Shows a ranked list of products, one row per item, with the 1-based rank and the product name.
 * The first three rows get white text on their own badge backgrounds, and every later row gets
 * light grey text with no background. A tap passes the row's product code to the optional listener
 * from setPrdClickListener, then reports the click to the analytics helper. setData swaps the list
 * and redraws all rows, and a null list yields zero rows.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.zt.R;
import com.lantania.zt.result.ResultStarsProduct;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 推荐榜单的列表适配器
 */
public class PrdRankdingAdapter extends RecyclerView.Adapter<PrdRankdingAdapter.Holder> {
    private Context mCtx;
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never asked to read
     * it.
     */
    private List<ResultStarsProduct.StarsProduct> mData;
    private LayoutInflater mInflater;

    public interface PrdClickListener {
        void onPrdClick(String productCode);
    }

    /**
     * Optional; while it is null a tap is only reported to analytics.
     */
    private PrdClickListener mListener;
    public void setPrdClickListener(PrdClickListener listener) {
        this.mListener = listener;
    }

    public PrdRankdingAdapter(Context ctx, List<ResultStarsProduct.StarsProduct> list) {
        this.mCtx = ctx;
        this.mData = list;
        mInflater = LayoutInflater.from(mCtx);
    }

    /**
     * Stores the caller's list reference and redraws every row, since no finer change information
     * is given.
     */
    public void setData(List<ResultStarsProduct.StarsProduct> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_prd_ranking, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int index) {
        // Every branch sets both the colour and the background because holders are recycled: a
        // holder last bound at index 0 and rebound at index 7 would keep its white text and badge
        // without the final else.
        if(index == 0) {
            holder.indexTv.setTextColor(Color.WHITE);
            holder.indexTv.setBackgroundResource(R.drawable.bg_ranking_1);
        }else if(index == 1) {
            holder.indexTv.setTextColor(Color.WHITE);
            holder.indexTv.setBackgroundResource(R.drawable.bg_ranking_2);
        }else if(index == 2) {
            holder.indexTv.setTextColor(Color.WHITE);
            holder.indexTv.setBackgroundResource(R.drawable.bg_ranking_3);
        }else {
            holder.indexTv.setTextColor(Color.parseColor("#DDDDDD"));
            holder.indexTv.setBackgroundResource(0);
        }
        // Index 0 shows "1", index 9 shows "10".
        holder.indexTv.setText((index + 1) + "");

        holder.nameTv.setText(mData.get(index).productname);

        // The listener is replaced on each bind, so a recycled row always reports the item at its
        // current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultStarsProduct.StarsProduct p = mData.get(index);
                if (mListener != null) {
                    mListener.onPrdClick(p.productcode);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView indexTv;
        public TextView nameTv;

        public Holder(View itemView) {
            super(itemView);
            indexTv = itemView.findViewById(R.id.index_tv);
            nameTv = itemView.findViewById(R.id.prd_name_tv);
        }
    }
}
