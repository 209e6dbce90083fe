/*
 * Shows a grid of home groups in a RecyclerView, with one grid_item cell per DTOHomeGroup showing
 * its icon and name. Callers build it with a Context, pass the list through setData and may
 * register an OnItemClickListener. Each cell click reports its adapter position and item to that
 * listener when one is set, then records the click with the Sensors Data tracker.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.dto.DTOHomeGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * Held by reference, not copied. It stays null until setData is called, and while it is null
     * getItemCount reports 0, so no cell is ever bound.
     */
    private List<DTOHomeGroup> mData;

    /**
     * Optional. When null, clicks are still tracked but no one is notified.
     */
    private OnItemClickListener mListener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public GroupAdapter(Context ctx) {
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    public void setData(List<DTOHomeGroup> data) {
        this.mData = data;
        // Every cell is redrawn, because no diff between the old and new lists is computed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DTOHomeGroup dto = mData.get(position);
        // icon_prd_default is passed as the default drawable for the icon view.
        ImageLoadUtil.loadNormalImage(mCtx,dto.icon,holder.iconIv,R.drawable.icon_prd_default);
        holder.nameTv.setText(dto.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // The item is read again from mData at click time, using the position captured
                    // when this cell was bound.
                    mListener.onItemClick(position,mData.get(position));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconIv;
        public TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int adapterPosition, DTOHomeGroup dto);
    }
}
