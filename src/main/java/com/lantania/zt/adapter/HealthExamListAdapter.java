/*
 * Binds DTOTraining items into a BaseQuickAdapter list, showing each training's head image with
 * rounded corners, its title and its view count. A tap opens WebViewActivity with either the
 * article link or the video link, chosen by n_type. The choice is logged through AnalysisUtil
 * before the Sensors Data click track.
 */
package com.lantania.zt.adapter;

import android.content.Intent;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.dto.DTOTraining;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class HealthExamListAdapter extends BaseQuickAdapter<DTOTraining, BaseViewHolder> {
	public HealthExamListAdapter(int layoutResId, List<DTOTraining> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, final DTOTraining training) {
		final View view = holder.getView(R.id.pic_layout);
		// The provider reads the view's current size each time the outline is computed, so the
		// dip2px(12) corner radius follows size changes. The setClipToOutline call below is what
		// actually clips the image to this outline.
		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View v, Outline outline) {
				outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), DipUtil.dip2px(12));
			}
		});
		view.setClipToOutline(true);
		ImageView insIv = holder.getView(R.id.ins_iv);
		ImageLoadUtil.loadNormalImage(getContext(),training.head_img,insIv,R.drawable.icon_prd_default);
		holder.setText(R.id.title_tv,training.title);
		// The count is joined with a fixed suffix, so a view_count of 35 shows as "35人参加".
		holder.setText(R.id.count_tv,training.view_count + "人参加");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WebViewActivity.class);
				// Only the exact string "1" selects xunliankechengurl. Any other n_type, including
				// null, opens video_url.
				if ("1".equals(training.n_type)){//图文
					intent.putExtra("url",training.xunliankechengurl);
					AnalysisUtil.trackNews(training.title,"图文");
				} else {//视频
					intent.putExtra("url",training.video_url);
					AnalysisUtil.trackNews(training.title,"视频");
				}
				getContext().startActivity(intent);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
}
