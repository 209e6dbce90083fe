/*
 * Binds news entries to grid cells with an icon, a title and a remark, and draws divider lines
 * between cells based on position. The divider rules treat the list as rows of two: even positions
 * get right and bottom lines, odd positions get only a bottom line, and the cells of the last row
 * lose their bottom line. Taps are logged as news views and forwarded to an OnMenuClickListener.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.dto.DTOHomeMenu;
import com.lantania.zt.listener.OnMenuClickListener;
import com.lantania.zt.util.AnalysisUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class GridNewsAdapter extends RecyclerView.Adapter<GridNewsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnMenuClickListener mListener;
    private Context mCtx;
    private List<DTOHomeMenu> mData;
    /**
     * Layout resource for each cell; the holder looks up icon_iv, name_tv, remark_tv,
     * bottom_divider and right_divider in it.
     */
    private int resId;


    public void setOnItemClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public GridNewsAdapter(Context ctx, int resId) {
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

        ImageLoadUtil.loadNormalImage(mCtx, menu.icon, holder.iconIv, R.drawable.icon_prd_default);
        holder.nameTv.setText(menu.title);
        holder.remarkTv.setText(menu.remark);
        // Both dividers start out invisible so a recycled holder never keeps lines from its
        // previous position. INVISIBLE, unlike GONE, keeps the space the lines take up.
        holder.rightDivider.setVisibility(View.INVISIBLE);
        holder.bottomDivider.setVisibility(View.INVISIBLE);

        // For example, position 2 gives remainder 0 and both lines, and position 3 gives remainder
        // 1 and only the bottom line.
        int remainder = position % 2;
        if (remainder == 0) {
            holder.rightDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else if (remainder == 1) {
            holder.rightDivider.setVisibility(View.INVISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        // The last row drops the bottom divider. With 6 items, positions 4 and 5 form the last
        // row; with 5 items, position 4 alone.
        if (position == getItemCount() - 1) {
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        }

        // With an even count the second-to-last item shares the last row, so it loses its bottom
        // line too. With an odd count it sits on the row above and keeps its line.
        if (getItemCount() % 2 == 0 && position == getItemCount() - 2) {
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The news event, carrying the entry's title and a fixed label, is sent only when
                // a listener is set. The generic click tracking below runs either way.
                if (mListener != null) {
                    AnalysisUtil.trackNews(mData.get(position).title, "文章");
                    mListener.onItemClick(position, mData.get(position));
                }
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
        public AppCompatTextView nameTv;
        public AppCompatTextView remarkTv;
        public View bottomDivider;
        public View rightDivider;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            remarkTv = itemView.findViewById(R.id.remark_tv);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
            rightDivider = itemView.findViewById(R.id.right_divider);
        }
    }


}
