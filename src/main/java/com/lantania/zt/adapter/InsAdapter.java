/*
 * Lists home products as horizontal cards and, on tap, asks the server for the product's insure
 * page before opening it. onCreateViewHolder sizes and rounds each card once, and onBindViewHolder
 * fills in the text and image and wires the tap to requestThird. The request callback then chooses
 * one of three outcomes: a blocking notice, opening a web page directly, or a message dialog from
 * showAlert whose OK button opens the same page. The page goes to HBJSBridgeWebViewActivity when
 * viewType is "B" and to WebViewActivity otherwise, with the user token added as the branches
 * below describe.
 */
package com.lantania.zt.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.dto.DTOHomePrd;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.param.ParamPrdUrl;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultH5Product;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.DipUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class InsAdapter extends RecyclerView.Adapter<InsAdapter.InsHolder> {

	private LayoutInflater mInflater;
	private Context mCtx;
	private List<DTOHomePrd> mData;
	/**
	 * Holds the last dialog built by showAlert. Each call replaces it, and it is read only inside
	 * showAlert after show().
	 */
	private AlertDialog ad;

	public InsAdapter(Context ctx) {
		this.mCtx = ctx;
		this.mInflater = LayoutInflater.from(ctx);
	}

	public void setData(List<DTOHomePrd> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public InsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		InsHolder insHolder = new InsHolder(mInflater.inflate(R.layout.list_item_ins_hor, parent, false));
		View rl = insHolder.itemView.findViewById(R.id.root_view);
		ViewGroup.LayoutParams params = rl.getLayoutParams();
		// Each card is the screen width minus a fixed margin. For example, if sWidth is 1080 and
		// dip2px(90) returns 270, the card is 810 px wide.
		params.width = ZTApp.sWidth - DipUtil.dip2px(90);
		rl.setLayoutParams(params);
		// Corner rounding is set once per holder here rather than on each bind, because a recycled
		// holder keeps its outline provider and clipping.
		final View view = insHolder.itemView.findViewById(R.id.pic_layout);
		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View v, Outline outline) {
				outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), DipUtil.dip2px(12));
			}
		});
		view.setClipToOutline(true);
		return insHolder;
	}

	@Override
	public void onBindViewHolder(InsHolder holder, int position) {
		final DTOHomePrd dtoInsItem = mData.get(position);
		holder.titleTv.setText(dtoInsItem.productname);
		ImageLoadUtil.loadNormalImage(mCtx,dtoInsItem.productlistimg,holder.insIv,R.drawable.icon_prd_default);
		holder.cnameTv.setText(dtoInsItem.comshortname);
		// Joining with "" means a null contentone shows as the text "null" rather than an empty
		// field.
		holder.desc1Tv.setText("" +dtoInsItem.contentone);
		holder.desc2Tv.setText(""  + dtoInsItem.feature_tag2);
		holder.feeTv.setText(dtoInsItem.fee);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the product code is captured. The server response, not the list item,
				// decides where the tap leads.
				requestThird(dtoInsItem.productcode);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	public class InsHolder extends RecyclerView.ViewHolder{
		public TextView titleTv;
		private ImageView insIv;
		private TextView cnameTv;
		private TextView desc1Tv;
		private TextView desc2Tv;
		private TextView feeTv;

		public InsHolder(View itemView) {
			super(itemView);
			titleTv = itemView.findViewById(R.id.ins_title_tv);
			insIv = itemView.findViewById(R.id.ins_iv);
			cnameTv = itemView.findViewById(R.id.company_name_tv);
			desc1Tv = itemView.findViewById(R.id.ins_desc_tv);
			desc2Tv = itemView.findViewById(R.id.ins_desc2_tv);
			feeTv = itemView.findViewById(R.id.ins_fee_tv);
		}
	}

	//第三方产品投保
	private void requestThird(String productCode) {
		ParamPrdUrl p = new ParamPrdUrl();
		p.productCode = productCode;
		// producttype is fixed to "A" for every request made from this list.
		p.producttype = "A";

		ReqUtil.createRestAPI().requestPrdUrl(p).enqueue(new ZTNetCallBack<ResultH5Product>() {
			@Override
			public void onSuccess(final ResultH5Product result) {
				// The callback stops quietly when the context is gone or the response has no data.
				if (mCtx == null || result.data == null)
					return;
				// Any allowInsure other than exactly "true", including null, shows the fixed
				// notice and opens nothing.
				if (!"true".equals(result.data.allowInsure)) {
					String title = "知道了";
					String content = "本产品仅限示例业务员投保，\n您尚未开通我司工号，请联系客服开通。";
					DialogUtil.showIOSStyleAlert(mCtx,title, content, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SensorsDataAutoTrackHelper.trackViewOnClick(view);
						}
					});
				} else {
					// An empty or null msg opens the page at once. Otherwise the message is shown
					// first, and the page opens only from the dialog's OK button.
					if (TextUtils.isEmpty(result.data.msg)) {
						if("B".equals(result.data.viewType)) {
							Intent third = new Intent(mCtx, HBJSBridgeWebViewActivity.class);
							String url = result.data.url;
							if(!TextUtils.isEmpty(url)) {
								// For viewType "B" the token is added whenever the URL is
								// non-empty. A null or empty URL is passed on unchanged.
								url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
							}
							third.putExtra("url", url);
							mCtx.startActivity(third);

						}else {
							Intent third = new Intent(mCtx, WebViewActivity.class);
							// Outside viewType "B", the token is added only to URLs containing
							// "portal.example". Any other URL is passed on as received.
							if(!TextUtils.isEmpty(result.data.url)&&result.data.url.contains("portal.example")) {
								third.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
							}else {
								third.putExtra("url", result.data.url);
							}
							mCtx.startActivity(third);
						}
					} else {
						// The first listener goes to the OK button and repeats the same routing as
						// the direct path above. The second goes to the modify button and only
						// tracks the click.
						showAlert(result.data.msg, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if("B".equals(result.data.viewType)) {
									String url = result.data.url;
									if(!TextUtils.isEmpty(url)) {
										url = CommonUtil.addOrReplaceUrlParam(url, "token", UserConfig.getUserToken());
									}
									Intent third = new Intent(mCtx,HBJSBridgeWebViewActivity.class);
									third.putExtra("url", url);
									mCtx.startActivity(third);
								}
								else {
									Intent third = new Intent(mCtx, WebViewActivity.class);
									if (!TextUtils.isEmpty(result.data.url) && result.data.url.contains("portal.example")) {
										third.putExtra("url", CommonUtil.addOrReplaceUrlParam(result.data.url, "token", UserConfig.getUserToken()));
									} else {
										third.putExtra("url", result.data.url);
									}
									mCtx.startActivity(third);
								}
								SensorsDataAutoTrackHelper.trackViewOnClick(view);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								SensorsDataAutoTrackHelper.trackViewOnClick(view);
							}
						});
					}
				}
			}

			// Network errors and server failures are handled with empty bodies, so in those cases
			// the tap shows nothing.
			@Override
			public void onNetError() {

			}

			@Override
			public void onFailed(String error, String msg) {

			}
		});
	}


	/**
	 * Builds and shows a dialog from alert_dialog_vertical_layout with the message and up to three
	 * buttons. Cancel always just closes the dialog. If listener is null, the cancel button is
	 * hidden and OK only closes; otherwise OK runs listener and then closes. The modify button
	 * gets a handler only when secondlistener is non-null.
	 */
	protected void showAlert(String message, final View.OnClickListener listener, final View.OnClickListener secondlistener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		View dialogView = LayoutInflater.from(mCtx).inflate(R.layout.alert_dialog_vertical_layout, null);
		final AlertDialog dialog = builder.setView(dialogView).create();
		((TextView) dialogView.findViewById(R.id.alert_message)).setText(message);
		TextView cancelButton = dialogView.findViewById(R.id.alert_cancel);
		TextView okButton = dialogView.findViewById(R.id.alert_ok);
		TextView modifyBtn = dialogView.findViewById(R.id.alert_modify);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}

		});
		if (listener == null) {
			cancelButton.setVisibility(View.GONE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		} else {
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					dialog.cancel();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		if (secondlistener != null) {
			modifyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					secondlistener.onClick(v);
					dialog.cancel();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		}
		ad = dialog;
		ad.show();
		// The window is adjusted after show(): its background is made transparent and its width is
		// set to 80% of sWidth, so a screen width of 1080 gives a dialog 864 px wide.
		WindowManager.LayoutParams wmParams = ad.getWindow().getAttributes();
		ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		wmParams.width = (int) (ZTApp.sWidth * 0.8);
		ad.getWindow().setAttributes(wmParams);
	}
}
