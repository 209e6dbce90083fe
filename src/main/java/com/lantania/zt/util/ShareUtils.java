/*
 * Shares content to WeChat through its open SDK: images from a bitmap, web-page links with a
 * thumbnail, and plain text, each built as a SendMessageToWX.Req and sent with mApi. init must run
 * first, since it creates mApi from the application instance and registers the app id. It returns
 * this so it can be chained right after the constructor. ShareType picks the target scene, a chat
 * session for WEIXIN and the timeline for FRIEND, and ShareCategory's code becomes the transaction
 * tag of link shares. For a remote thumbnail, the link share loads it with Glide while a progress
 * dialog is shown, and sends the request from the load callback.
 */
package com.lantania.zt.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantania.tool.glideconfig.GlideApp;
import com.lantania.tool.util.LogUtil;
import com.lantania.zt.R;
import com.lantania.zt.app.ZTApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ShareUtils {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Null until init is called; every share and install-check method dereferences it.
	 */
	private IWXAPI mApi;
	/**
	 * Built on the first showProgress call and reused by every later call on this instance.
	 */
	Dialog mProgressDg = null;

	public ShareUtils init() {
		mApi = WXAPIFactory.createWXAPI(ZTApp.getInstance(), APP_ID, true);
		mApi.registerApp(APP_ID);
		return this;
	}

	/**
	 * 判断是否安装了 微信
	 */
	public boolean hasInstallWx() {
		return mApi.isWXAppInstalled();
	}

	/**
	 * 微信分享本地图片
	 */
	public void shareWXin(ShareType type, Bitmap bmp) {
		// 先验证微信是否安装
		if (!mApi.isWXAppInstalled()) {
			ToastUtil.Toast("您还未安装微信客户端");
			return;
		}
		// The bitmap goes through BitmapUtil.getShareBitmap once, and that result feeds both the
		// full image and the THUMB_SIZE (150 x 150) thumbnail.
		Bitmap shareBitmap = BitmapUtil.getShareBitmap(bmp);
		WXImageObject imgObj = new WXImageObject(shareBitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE,
				THUMB_SIZE, true);
		msg.setThumbImage(thumbBmp);
		thumbBmp.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;

		// Any other type, including null, leaves scene at the Req default.
		if (type == ShareType.WEIXIN) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (type == ShareType.FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		mApi.sendReq(req);
	}
	
	/**
	 * 微信分享本地图片，缩略图尺寸较大
	 */
	public void shareWPic(ShareType type, Bitmap bmp) {
		// 先验证微信是否安装
		if (!mApi.isWXAppInstalled()) {
			ToastUtil.Toast("您还未安装微信客户端");
			return;
		}
		Bitmap shareBitmap = BitmapUtil.getShareBitmap(bmp);
		WXImageObject imgObj = new WXImageObject(shareBitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// Works like shareWXin(type, bmp) except that the thumbnail is 300 x 300 instead of
		// THUMB_SIZE.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 300,
				300, true);
		msg.setThumbImage(thumbBmp);
		thumbBmp.recycle();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		
		if (type == ShareType.WEIXIN) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (type == ShareType.FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		
		mApi.sendReq(req);
	}

	/**
	 * Builds a request tag from the type and the current time in milliseconds: "img" followed by
	 * the millisecond count, or the digits alone for a null type. Two calls within the same
	 * millisecond get the same tag.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Link share with a remote thumbnail URL and no category, so the transaction tag ends up
	 * empty.
	 */
	public void shareWXin(final Context ctx, final ShareType type, final String url,
			String imgurl, final String title, final String description) {
		this.shareWXin(ctx, type, url, false, imgurl, title, description, null);
	}

	/**
	 * 分享到微信
	 * 
	 * @param type
	 *            分享到朋友 或微信
	 * @param imgurl
	 *            图片资源 可以是url 或 drawable 资源名
	 * @param islocalPic
	 *            imgUrl是否是本地资源
	 * @param url
	 *            跳转url
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 */
	public void shareWXin(final Context ctx, final ShareType type,
						  final String url, boolean islocalPic, String imgurl,
						  final String title, final String description, ShareCategory category) {
		
		// Logs every argument before building the message. The category is printed under the label
		// transaction because its code becomes the request's transaction tag.
		LogUtil.i("share", "type-->" + type + "\nurl-->" + url + "\nimgurl-->"
				+ imgurl + "\ntitle-->" + title + "\ndescription-->"
				+ description + "\ntransaction-->" + category);
		
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		final WXMediaMessage msg = new WXMediaMessage(webpageObject);
		
		msg.title = title;
		msg.description = description;
		
		
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction carries the category code, "1" to "4", or an empty string without a
		// category. Unlike buildTransaction, it is not time-based.
		req.transaction = category==null?"":category.getCode();
		req.message = msg;
		
		if (type == ShareType.WEIXIN) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (type == ShareType.FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		// Here imgurl is a drawable resource name, looked up under package "com.lantania.bdt". If it
		// does not resolve, icon_about is used instead.
		if (islocalPic) {
			Bitmap bitmap = BitmapFactory.decodeResource(ZTApp.getInstance()
					.getResources(),
					ctx.getResources().getIdentifier(imgurl, "drawable",
							"com.lantania.bdt"));
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(ZTApp.getInstance()
						.getResources(), R.mipmap.icon_about);
			}
			msg.setThumbImage(bitmap);
			// The local-resource path sends at once, without a progress dialog.
			mApi.sendReq(req);
		} else {
			// The dialog stays up during the Glide load and is cancelled in both callbacks before
			// the request is sent.
			showProgress(ctx, "努力加载中...");

			// Loading with the application context means the request is not bound to the lifecycle
			// of the ctx activity.
			GlideApp.with(ctx.getApplicationContext())
					.asBitmap()
					.load(imgurl)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							cancelProgress();
							if (resource != null) {
								byte[] data = bitmap2ByteArray(resource);
								// WX_LIMIT_SIZE is 32 * 5 * 1024 = 163840 bytes, compared with a
								// full-quality PNG encoding of the loaded image. Both branches
								// scale to 120 x 120, and only the smaller image also goes through
								// BitmapUtil.getShareBitmap.
								if (data.length > WX_LIMIT_SIZE) {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 120,
											120, true);
									msg.setThumbImage(thumbBmp);
								} else {
									Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 120,
											120, true);
									msg.setThumbImage(BitmapUtil.getShareBitmap(thumbBmp));
								}
							} else {
								// A null resource falls back to icon_about, as a failed load does
								// below, so the share is still sent without the remote thumbnail.
								Bitmap thumbBmp = BitmapFactory.decodeResource(ZTApp.getInstance().getResources(),
										R.mipmap.icon_about);
								msg.setThumbImage(thumbBmp);
							}
							mApi.sendReq(req);
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							super.onLoadFailed(errorDrawable);
							cancelProgress();
							Bitmap thumbBmp = BitmapFactory.decodeResource(ZTApp.getInstance().getResources(),
									R.mipmap.icon_about);
							msg.setThumbImage(thumbBmp);
							mApi.sendReq(req);
						}
					});

		}
	}

	/**
	 * Thumbnail edge length in pixels used by shareWXin(type, bmp).
	 */
	public static final int THUMB_SIZE = 150;

	public static final int WX_LIMIT_SIZE = 32 * 5 * 1024;

	/*
	 * bitmap转byte
	 */
	private byte[] bitmap2ByteArray(Bitmap bmp) {
		// PNG is lossless, so the quality value 100 is ignored and the byte count reflects the
		// full image.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] result = baos.toByteArray();
		try {
			baos.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void showProgress(Context ctx, String msg) {
		// Only the first call creates and configures the dialog, using that call's Context and
		// message text. Later calls show the same dialog again with the first text.
		if (mProgressDg == null) {
			mProgressDg = new Dialog(ctx, R.style.ProgressStyle);
			mProgressDg.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			mProgressDg.setContentView(R.layout.dialog_progress);
			// Width is 70% of ZTApp.sWidth, e.g. 756 px when sWidth is 1080.
			mProgressDg.getWindow().setLayout(
					(int) (ZTApp.sWidth * 0.7f),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The back button cancels the dialog but an outside touch does not. Tapping the
			// message text also cancels it.
			mProgressDg.setCancelable(true);
			mProgressDg.setCanceledOnTouchOutside(false);
			TextView tvMsg = (TextView) mProgressDg
					.findViewById(R.id.progress_tv);
			tvMsg.setText(msg);
			tvMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mProgressDg.cancel();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		mProgressDg.show();
	}

	protected void cancelProgress() {
		if (mProgressDg != null) {
			mProgressDg.cancel();
		}
	}

	/**
	 * 压缩图片
	 */
	private Bitmap compressImage(Bitmap image) {
		// The first loop pass re-encodes at quality 100 before options starts falling. Because of
		// the integer division, encodings up to 33791 bytes already pass the 32 KB test.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 32) { // 循环判断如果压缩后图片是否大于32kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 微信 发送文本消息
	 * 
	 * @param text
	 *            文本
	 */
	public void sendMessage(String text) {
		// Text shares always go to a chat session and tag the request with the current millisecond
		// count.
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}

	/**
	 * Chooses the WeChat scene in each share method: WEIXIN maps to WXSceneSession and FRIEND to
	 * WXSceneTimeline.
	 */
	public enum ShareType {

		WEIXIN(), FRIEND();
	}
	
	public enum ShareCategory {

		product("1", "产品"),
		news("2", "资讯"),
		planbook("3", "计划书"),
		postcard("4", "贺卡");

		private String code;
		
		private String name;

		ShareCategory(String code, String name) {
			this.code = code;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Compares the code against each constant in turn. An unknown or null code returns null,
		 * which the link share turns into an empty transaction tag.
		 */
		public static ShareCategory valueByCode(String code) {
			if (product.getCode().equals(code)) {
				return product;
			} else if (news.getCode().equals(code)) {
				return news;
			} else if (planbook.getCode().equals(code)) {
				return planbook;
			} else if (postcard.getCode().equals(code)) {
				return postcard;
			}
			return null;
		}
	}
}
