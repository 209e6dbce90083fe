/*
 * Binds menu entries to grid cells showing an icon, a title and an optional remark, and forwards
 * taps to an OnMenuClickListener. The constructors fix two display options for the adapter's
 * lifetime: a square icon size and whether remarks may be shown. Every tap is also reported to the
 * analytics tracker, whether or not a listener is set.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.listener.OnMenuClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnMenuClickListener mListener;
    private Context mCtx;
    private List<DTOHomeMenu> mData;
    private boolean showRemark = false;
    /**
     * Zero, the value left by the one-argument constructor, keeps the icon size from the item
     * layout.
     */
    private int picWidth = 0;


    public void setOnItemClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }


    public GridAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public GridAdapter(Context ctx, int width) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        picWidth = width;
    }

    public GridAdapter(Context ctx, int width, boolean isShowRemark) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        picWidth = width;
        showRemark = isShowRemark;
    }

    public void setData(List<DTOHomeMenu> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridAdapter.ViewHolder(mInflater.inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        DTOHomeMenu menu = mData.get(position);

        // Width and height are both set to picWidth, so a value of 120 gives a 120 by 120 pixel
        // icon whatever the layout declares.
        if (picWidth > 0) {
            ViewGroup.LayoutParams lp = holder.iconIv.getLayoutParams();
            lp.width = picWidth;
            lp.height = picWidth;
            holder.iconIv.setLayoutParams(lp);
        }
        // The default product icon resource is passed to the shared image loader along with the
        // entry's icon URL.
        ImageLoadUtil.loadNormalImage(mCtx, menu.icon, holder.iconIv, R.drawable.icon_prd_default);
        holder.nameTv.setText(menu.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, while the entry is looked up in
                // mData when the tap happens.
                if (mListener != null)
                    mListener.onItemClick(position, mData.get(position));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // A remark shows only when the constructor enabled remarks and the entry has non-empty
        // text. The else branch hides the view on recycled holders as well.
        if(!TextUtils.isEmpty(menu.remark) && showRemark){
            holder.remarkTv.setVisibility(View.VISIBLE);
            holder.remarkTv.setText(menu.remark);
        } else
            holder.remarkTv.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;
        public TextView nameTv;
        public TextView remarkTv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            remarkTv = itemView.findViewById(R.id.remark_tv);
        }
    }


}
