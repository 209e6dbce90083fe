/*
 * Shows search results that mix articles and videos in a RecyclerView, choosing each row's layout
 * from the item's n_type. setData replaces the list and addData appends to it, and both refresh
 * every row. getItemViewType maps n_type "1" to type 0, the article row, and anything else to type
 * 1, the video row. onCreateViewHolder and onBindViewHolder cast holders by that same type. A tap
 * opens the item's url in a web view and logs a search click with the constructor's keywords and
 * source.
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
import com.lantania.zt.dto.DTOSearchNews;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mCtx;
    private List<DTOSearchNews> mData;
    private String keywords;
    private String source;

    public SearchNewsListAdapter(Context context, String keywords, String source) {
        this.mCtx = context;
        this.keywords = keywords;
        this.source = source;
    }

    /**
     * Null or empty input is ignored, so an empty result cannot clear rows already shown; a
     * non-empty list is stored by reference.
     */
    public void setData(List<DTOSearchNews> data) {
        if (data != null && data.size() != 0) {
            this.mData = data;
            notifyDataSetChanged();
        }
    }

    /**
     * When no list is held yet the argument itself becomes the backing list, so later calls append
     * into the caller's list object; null or empty input causes no refresh.
     */
    public void addData(List<DTOSearchNews> data) {
        if (data != null && data.size() != 0) {
            if (this.mData == null) {
                this.mData = data;
            } else {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final RecyclerView.ViewHolder holder;
        // Type 0 gets the article layout and every other type the video layout. The 12 dp rounded
        // clip is set once per holder here because it does not depend on the bound item.
        if (viewType == 0) {
            holder = new NewsHolder(LayoutInflater.from(mCtx).inflate(R.layout.list_item_search_news, viewGroup, false));
            ((NewsHolder) holder).itemIv.setOutlineProvider(new ViewOutlineProvider() {

                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DipUtil.dip2px(12));
                }
            });
            ((NewsHolder) holder).itemIv.setClipToOutline(true);
        } else {
            holder = new VideoHolder(LayoutInflater.from(mCtx).inflate(R.layout.list_item_video, viewGroup, false));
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final DTOSearchNews dto = mData.get(position);
        // The type is computed again from the item, so the cast matches the holder made for it.
        // view_count is turned into text by concatenation, so the String overload of setText is
        // used.
        if (getItemViewType(position) == 0) {
            ((NewsHolder) viewHolder).titleTv.setText(dto.title);
            ((NewsHolder) viewHolder).countTv.setText(dto.view_count + "");
            ImageLoadUtil.loadNormalImage(mCtx, dto.head_img, ((NewsHolder) viewHolder).itemIv, R.drawable.icon_prd_default);
            // The last row hides its divider; the else branch restores it on recycled holders.
            if (position == getItemCount() - 1) {
                ((NewsHolder) viewHolder).divider.setVisibility(View.INVISIBLE);
            } else {
                ((NewsHolder) viewHolder).divider.setVisibility(View.VISIBLE);
            }
        } else {
            ((VideoHolder) viewHolder).titleTv.setText(dto.title);
            ((VideoHolder) viewHolder).countTv.setText(dto.view_count + "");
            ImageLoadUtil.loadNormalImage(mCtx, dto.head_img, ((VideoHolder) viewHolder).itemIv, R.drawable.icon_default_video);
            if (position == getItemCount() - 1) {
                ((VideoHolder) viewHolder).divider.setVisibility(View.INVISIBLE);
            } else {
                ((VideoHolder) viewHolder).divider.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Articles open detailUrl and videos open videoUrl, as they are, with no token
                // added, unlike product rows.
                Intent intent = new Intent(mCtx, WebViewActivity.class);
                intent.putExtra("url", getItemViewType(position) == 0 ? dto.detailUrl : dto.videoUrl);
                mCtx.startActivity(intent);
                List<String> labels = new ArrayList<>();
                labels.add("文章");
                AnalysisUtil.trackSearchClick(keywords, labels, source, position + "", dto.title);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" selects the article type; null or any other n_type gives the
        // video type.
        return "1".equals(mData.get(position).n_type) ? 0 : 1;
    }

    public static class NewsHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView itemIv;
        public AppCompatTextView titleTv;
        public AppCompatTextView countTv;
        public View divider;


        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            itemIv = itemView.findViewById(R.id.item_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            countTv = itemView.findViewById(R.id.count_tv);
            divider = itemView.findViewById(R.id.news_divider);
        }
    }

    /**
     * Holds the video row's views, found once per inflated layout; its divider has its own id in
     * the video layout.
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
