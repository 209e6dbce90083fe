/*
 * Shows a mixed feed of articles and videos, choosing a row layout from each item's n_type.
 * addData collects items across loads, and getItemViewType maps n_type 1 to the article layout
 * (type 0) and everything else to the video layout (type 1). onCreateViewHolder and
 * onBindViewHolder rely on that mapping when they cast the holder. A tap opens WebViewActivity
 * with the detail URL for articles or the video URL otherwise.
 */
package com.lantania.zt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.dto.DTONewsItem;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DTONewsItem> mData;
    private Context mCtx;

    public NewsListAdapter(Context context) {
        mCtx = context;
    }

    /**
     * Null or empty batches are ignored. The first batch becomes the backing list by reference,
     * and later batches are appended to it, so the first list passed in grows too. Each accepted
     * batch triggers a full refresh.
     */
    public void addData(List<DTONewsItem> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (mData == null) {
            mData = data;
        } else {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The 12dp rounded clipping is set once, when the holder is created, because it stays with
        // the view across rebinds.
        if (viewType == 0) {
            holder = new NewsHolder(LayoutInflater.from(mCtx).inflate(R.layout.list_item_news, parent, false));
            ((NewsHolder) holder).itemIv.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(12));
                }
            });
            ((NewsHolder) holder).itemIv.setClipToOutline(true);
        } else {
            holder = new VideoHolder(LayoutInflater.from(mCtx).inflate(R.layout.list_item_video, parent, false));
            ((VideoHolder) holder).itemIv.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(12));
                }
            });
            ((VideoHolder) holder).itemIv.setClipToOutline(true);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DTONewsItem dto = mData.get(position);
        // Uses the same mapping as getItemViewType, so the cast matches the holder built in
        // onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            ((NewsHolder) holder).titleTv.setText(dto.title);
            ((NewsHolder) holder).countTv.setText(dto.view_count + "");
            // Articles use icon_prd_default as their placeholder, while videos below use
            // icon_default_video.
            ImageLoadUtil.loadNormalImage(mCtx, dto.head_img, ((NewsHolder) holder).itemIv
                    , R.drawable.icon_prd_default);
            // Only the last row hides its divider; after addData appends, the full refresh rebinds
            // the former last row, so its divider comes back.
            if (position == getItemCount() - 1) {
                ((NewsHolder) holder).divider.setVisibility(View.INVISIBLE);
            } else {
                ((NewsHolder) holder).divider.setVisibility(View.VISIBLE);
            }
        } else {
            ((VideoHolder) holder).titleTv.setText(dto.title);
            ((VideoHolder) holder).countTv.setText(dto.view_count + "");
            ImageLoadUtil.loadNormalImage(mCtx, dto.head_img, ((VideoHolder) holder).itemIv
                    , R.drawable.icon_default_video);
            if (position == getItemCount() - 1) {
                ((VideoHolder) holder).divider.setVisibility(View.INVISIBLE);
            } else {
                ((VideoHolder) holder).divider.setVisibility(View.VISIBLE);
            }
        }
        // The listener captures this position's item; n_type 1 opens detail_url and is tracked as
        // a text-and-image item, and any other value opens video_url and is tracked as a video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, WebViewActivity.class);
                if ("1".equals(dto.n_type)) {
                    intent.putExtra("url", dto.detail_url);
                    AnalysisUtil.trackNews(dto.title, "图文");
                } else {
                    AnalysisUtil.trackNews(dto.title, "视频");
                    intent.putExtra("url", dto.video_url);
                }
                mCtx.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before the first addData the list is null and the count is zero, so nothing is bound
        // until data arrives.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string 1 gives type 0; null or any other value gives type 1, the video
        // layout.
        return "1".equals(mData.get(position).n_type) ? 0 : 1;
    }

    /**
     * 资讯
     */
    public static class NewsHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView itemIv;
        public AppCompatTextView titleTv;
        public AppCompatTextView countTv;
        public AppCompatTextView descTv;
        public View divider;

        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            itemIv = itemView.findViewById(R.id.item_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            descTv = itemView.findViewById(R.id.desc_tv);
            countTv = itemView.findViewById(R.id.count_tv);
            divider = itemView.findViewById(R.id.news_divider);
        }
    }

    /**
     * 视频
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView itemIv;
        public AppCompatTextView titleTv;
        public AppCompatTextView descTv;
        public AppCompatTextView countTv;
        public View divider;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            itemIv = itemView.findViewById(R.id.item_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            descTv = itemView.findViewById(R.id.desc_tv);
            countTv = itemView.findViewById(R.id.count_tv);
            divider = itemView.findViewById(R.id.video_divider);
        }
    }
}
