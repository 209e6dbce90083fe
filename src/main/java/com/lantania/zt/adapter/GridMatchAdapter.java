/*
 * Binds menu entries to image-only cells whose layout resource the caller chooses, and forwards
 * taps to an OnMenuClickListener. Icons load through the loader's loadOriginImage, while the other
 * grid adapters here use loadNormalImage. Every tap is reported to the analytics tracker even when
 * no listener is set.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.listener.OnMenuClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class GridMatchAdapter extends RecyclerView.Adapter<GridMatchAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnMenuClickListener mListener;
    private Context mCtx;
    private List<DTOHomeMenu> mData;
    /**
     * Layout inflated for every cell; the holder looks up icon_iv in it.
     */
    private int resId;


    public void setOnItemClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public GridMatchAdapter(Context ctx, int resId) {
        mCtx = ctx;
        this.resId = resId;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setData(List<DTOHomeMenu> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(resId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        DTOHomeMenu menu = mData.get(position);

        ImageLoadUtil.loadOriginImage(mCtx, menu.icon, holder.iconIv, R.drawable.icon_prd_default);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap only reaches the analytics call below.
                if (mListener != null)
                    mListener.onItemClick(position, mData.get(position));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
        }
    }


}
