/*
 * Binds replay video cards: each card's container is sized from the screen width, rounded and
 * clipped, and filled from a DTOInsVideo. A tap opens the video URL in WebViewActivity and logs
 * two analytics events.
 */
package com.lantania.zt.adapter;

import android.content.Intent;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.dto.DTOInsVideo;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class InsVideoListAdapter extends BaseQuickAdapter<DTOInsVideo, BaseViewHolder> {

    public InsVideoListAdapter(int layoutResId, @Nullable List<DTOInsVideo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DTOInsVideo video) {

        final View v = helper.getView(R.id.round_layout);

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Height is half of the screen width minus 80dp, using integer division; for example, with
        // a width of 1080 px and dip2px(80) giving 240, the height is (1080 - 240) / 2 = 420 px.
        lp.height = (ZTApp.sWidth - DipUtil.dip2px(80)) / 2;
        v.setLayoutParams(lp);

        // Computed once per bind and captured by the outline provider below, which clips to 16dp
        // corners at the view's current size.
        final int radius = DipUtil.dip2px(16);

        v.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        v.setClipToOutline(true);
        AppCompatImageView imageView = helper.getView(R.id.video_iv);
        ImageLoadUtil.loadNormalImage(getContext(), video.head_img, imageView, R.drawable.icon_prd_default);
        helper.setText(R.id.title_tv, video.title);
        // The view count is followed by a fixed label, and every item gets the same replay text as
        // its type.
        helper.setText(R.id.count_tv, video.view_count + "人观看");
        helper.setText(R.id.type_tv, "回放");
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", video.video_url);
                getContext().startActivity(intent);
                // Each tap records two analytics events, one tagged as video content and one as an
                // insurance button click.
                AnalysisUtil.trackNews(video.title, "视频");
                AnalysisUtil.trackButtonClick(video.title, "保险");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
