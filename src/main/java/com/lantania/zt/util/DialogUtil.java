/*
 * Builds and shows the app's pop-up prompts: bottom sheets for picking a photo or sharing, centred
 * confirm and alert dialogs in several button layouts, a tips panel, an anchored popup, an
 * image-code entry dialog and a QR-code viewer. Each public method creates a new Dialog,
 * BottomDialog, QrCodeDialog or PopupWindow, inflates a layout, fills in its texts and wires its
 * click handlers. Most centred dialogs size their window as ZTApp.sWidth minus a dp margin. Button
 * handlers usually run the caller's listener, cancel the dialog, and then report the click through
 * SensorsDataAutoTrackHelper.trackViewOnClick. The image-code dialog fetches its picture through
 * ReqUtil and keeps the returned sid in a shared one-element array; the QR dialog loads its image
 * through ImageLoadUtil and can write it to disk on long press.
 */
package com.lantania.zt.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.result.ResultImgCode;
import com.lantania.zt.widget.BottomDialog;
import com.lantania.zt.widget.QrCodeDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state; every call builds a fresh window, so two calls stack two dialogs on screen.
 */
public class DialogUtil {
    /**
     * Bottom sheet with take-photo, choose-photo and cancel rows. Both listeners are called
     * without a null check, so each must be non-null; each row cancels the sheet when tapped.
     */
    public static void showChoosePictureDialog(Context ctx, final View.OnClickListener takelistener, final View.OnClickListener chooselistener){
        final BottomDialog dialog = new BottomDialog( ctx, ZTApp.sWidth, ZTApp.sHeight );
        dialog.setContentView( R.layout.layout_choose_picture );
        TextView mTakePhotoTv = (TextView) dialog.findViewById( R.id.take_photo_tv );
        TextView mChoosePhotoTv = (TextView) dialog.findViewById( R.id.choose_photo_tv );
        TextView mCancel = (TextView) dialog.findViewById( R.id.cancel_tv );

        mTakePhotoTv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's action runs first and the sheet is cancelled afterwards, so if the
                // listener throws, the sheet stays open.
                takelistener.onClick( view );
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        mChoosePhotoTv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooselistener.onClick( view );
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        mCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
        dialog.show();
    }
    /*
     *有取消按钮
     */
    public static void showCancelOrGoDialog(Context ctx, String cancle, String go, int res, String tip, final View.OnClickListener listener) {
        // Centred dialog with an image, a tip and one or two buttons; cancel only closes it, while
        // go runs listener and then closes it. Width is the screen width less 58 dp: with sWidth
        // 1080 and dip2px(58) returning 174, the window is 906 px wide. The transparent window
        // background lets the layout's own drawable show instead of the default dialog frame.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(58);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_cancel_or_go_dialog);
        dialog.show();

        //设置图片
        ImageView mImg = (ImageView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_iv);
        // res must be a valid drawable id, because the image view is always shown in this
        // overload.
        mImg.setImageResource(res);
        //设置提示语
        TextView mTip = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_tv);
        mTip.setText(tip);

        //设置取消按钮
        TextView mCancel = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_cancel);
        mCancel.setText(cancle);
        // TextUtils.isEmpty treats null as empty too; middle_divider is hidden together with the
        // button so that no lone separator remains next to the go button.
        if(TextUtils.isEmpty(cancle)){
            //如果取消按钮文字为空,则隐藏
            mCancel.setVisibility(View.GONE);
            dialog.findViewById(R.id.middle_divider).setVisibility(View.GONE);
        }
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //确认按钮
        TextView mGo = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_go);
        mGo.setText(go);
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener runs before cancel, so an exception thrown in it leaves the dialog
                // open.
                listener.onClick(view);
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /*
     *有取消按钮
     */
    public static void showCancelOrGoDialog(Context ctx, final String cancle, String go, int res, String tip, final View.OnClickListener listener, final View.OnClickListener cancelListener) {
        // Same layout as the overload above, but setCancelable(false) stops the back key from
        // closing it, and the cancel button does not close it either. That button only calls
        // cancelListener and leaves the dialog on screen; the go button still runs listener and
        // then cancels the dialog.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(58);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cancel_or_go_dialog);
        dialog.show();

        //设置图片
        ImageView mImg = (ImageView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_iv);
        mImg.setImageResource(res);
        //设置提示语
        TextView mTip = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_tv);
        // Turns off single-line mode so that a long tip wraps over several lines instead of being
        // cut to one.
        mTip.setSingleLine(false);
        mTip.setText(tip);

        //设置取消按钮
        TextView mCancel = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_cancel);
        mCancel.setText(cancle);
        if(TextUtils.isEmpty(cancle)){
            //如果取消按钮文字为空,则隐藏
            mCancel.setVisibility(View.GONE);
            dialog.findViewById(R.id.middle_divider).setVisibility(View.GONE);
        }
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //确认按钮
        TextView mGo = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_go);
        mGo.setText(go);
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /*
     *密码错误弹窗
     */
    public static void showPassErrorDialog(Context ctx, String cancle, String go, String tip, final View.OnClickListener cancelListener, final View.OnClickListener goListener) {
        // Two-button variant with no image: the image view is hidden and both buttons are
        // recoloured from colour resources. Unlike the overloads above, each button cancels the
        // dialog before running its listener, and both listeners must be non-null.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(58);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_cancel_or_go_dialog);
        dialog.show();

        ImageView mIv = (ImageView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_iv);
        // GONE rather than INVISIBLE, so the tip text moves up into the space the image would
        // take.
        mIv.setVisibility(View.GONE);

        //设置提示语
        TextView mTip = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_tv);
        mTip.setText(tip);

        //取消按钮
        TextView mCancel = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_cancel);
        mCancel.setTextColor(ctx.getResources().getColor(R.color.text_color_blue));
        mCancel.setText(cancle);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled before the listener runs, so the dialog is already closing if the
                // listener opens another one.
                dialog.cancel();
                cancelListener.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //确认按钮
        TextView mGo = (TextView) dialog.findViewById(R.id.dialog_cancel_or_go_dialog_go);
        mGo.setTextColor(ctx.getResources().getColor(R.color.text_color_666));
        mGo.setText(go);
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                goListener.onClick(view);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    //ios
    public static void showIOSStyleAlert(Context ctx, String cancle, String go, String tip, final View.OnClickListener listener){
        // Alert on the dialog_cancel_or_ok layout with the title row hidden; the 88 dp margin
        // makes it narrower than the 58 dp dialogs above. Cancel only closes it; ok runs listener
        // and then closes it.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(88);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_cancel_or_ok);
        dialog.show();

        TextView noticeTitleTv =  (TextView)dialog.findViewById(R.id.notice_title_tv);
        // GONE so that the hidden title takes no space above the tip.
        noticeTitleTv.setVisibility(View.GONE);

        TextView tv = (TextView) dialog.findViewById( R.id.title_tv);
        tv.setText(tip);

        TextView mCancel = (TextView) dialog.findViewById( R.id.cancel_tv );
        mCancel.setText(cancle);
        mCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        TextView mOk = (TextView) dialog.findViewById( R.id.ok_tv );
        mOk.setText(go);
        mOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick( view );
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
    }

    //ios风格,有标题
    public static void showIOSStyleAlert(Context ctx, String cancle, String go, String noticeTip , String dialogtip, final View.OnClickListener listener){
        // Same as the overload above, except that the title row stays visible and shows noticeTip,
        // while dialogtip fills the body text.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(88);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_cancel_or_ok);
        dialog.show();

        TextView noticeTitleTv =  (TextView)dialog.findViewById(R.id.notice_title_tv);
        noticeTitleTv.setText(noticeTip);

        TextView tv = (TextView) dialog.findViewById( R.id.title_tv);
        tv.setText(dialogtip);

        TextView mCancel = (TextView) dialog.findViewById( R.id.cancel_tv );
        mCancel.setText(cancle);
        mCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        TextView mOk = (TextView) dialog.findViewById( R.id.ok_tv );
        mOk.setText(go);
        mOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick( view );
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
    }

    /**
     * With isOpposite false, this hands off to the five-parameter overload, where cancel_tv only
     * closes and ok_tv runs listener. With isOpposite true the roles swap: cancel_tv shows text1
     * and runs listener before closing, while ok_tv shows text2 and only closes.
     */
    public static void showIOSStyleAlert(Context ctx, String text1, String text2, String tip, final View.OnClickListener listener,  boolean  isOpposite){
        if(isOpposite){
            final Dialog dialog = new Dialog(ctx);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ZTApp.sWidth - DipUtil.dip2px(88);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
            dialog.setContentView(R.layout.dialog_cancel_or_ok);
            dialog.show();

            TextView noticeTitleTv =  (TextView)dialog.findViewById(R.id.notice_title_tv);
            noticeTitleTv.setVisibility(View.GONE);

            TextView tv = (TextView) dialog.findViewById( R.id.title_tv);
            tv.setText(tip);

            TextView mCancel = (TextView) dialog.findViewById( R.id.cancel_tv );
            mCancel.setText(text1);
            mCancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick( view );
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            } );

            TextView mOk = (TextView) dialog.findViewById( R.id.ok_tv );
            mOk.setText(text2);
            mOk.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            } );
        }else {
            // Argument types (Context, String, String, String, listener) resolve to the
            // five-parameter overload, which builds the same dialog with the listener on ok_tv.
            showIOSStyleAlert(ctx,text1,text2,tip,listener);
        }
    }

    //ios风格,有标题,有第三个按钮
    public static void showIOSStyleAlert(Context ctx, String btntext1, String btntext2 , String btntext3, String tip, final View.OnClickListener listener1, final View.OnClickListener listener2, final View.OnClickListener listener3){
        // Three-button alert on dialog_ios_style_mutialert; the tip fills title_tv and each button
        // takes its own text and listener. Unlike the other builders, each listener here may be
        // null, and a button with no listener simply closes the dialog.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(88);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_ios_style_mutialert);
        dialog.show();

        TextView tv = (TextView) dialog.findViewById( R.id.title_tv);
        tv.setText(tip);

        TextView btn1 = (TextView) dialog.findViewById( R.id.btn_tv1 );
        btn1.setText(btntext1);
        btn1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check lets a button act as a plain dismiss; when a listener is present,
                // it still runs before the dialog is cancelled.
                if(listener1 != null){
                    listener1.onClick( view );
                }
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        TextView btn2 = (TextView) dialog.findViewById( R.id.btn_tv2 );
        btn2.setText(btntext2);
        btn2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener2 != null){
                    listener2.onClick( view );
                }
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        TextView btn3 = (TextView) dialog.findViewById( R.id.btn_tv3 );
        btn3.setText(btntext3);
        btn3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener3 != null){
                    listener3.onClick( view );
                }
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
    }

    /**
     * Single-button alert: cancel_tv and vertical_divider are hidden, and ok_tv runs listener
     * before closing. Width is 80% of the screen rather than the screen less a dp margin: 1080 *
     * 0.8 gives 864.0, which is cast to 864 px.
     */
    public static void showIOSStyleAlert(Context ctx, String cancle, String tip, final View.OnClickListener listener){
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ZTApp.sWidth * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_cancel_or_ok);
        dialog.show();

        TextView noticeTitleTv =  (TextView)dialog.findViewById(R.id.notice_title_tv);
        noticeTitleTv.setVisibility(View.GONE);

        TextView tv = (TextView) dialog.findViewById( R.id.title_tv);
        tv.setText(tip);

        TextView mCancel = (TextView) dialog.findViewById( R.id.cancel_tv );
        mCancel.setText(cancle);
        // The view still gets its text and a close handler, but GONE keeps it off screen, so ok_tv
        // is the only button; the back key can still cancel the dialog because cancelable stays at
        // its default.
        mCancel.setVisibility(View.GONE);
        mCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
        dialog.findViewById(R.id.vertical_divider).setVisibility(View.GONE);
        TextView mOk = (TextView) dialog.findViewById( R.id.ok_tv );
        // ok_tv takes the cancle text as its label; the tip is the only other text in this dialog.
        mOk.setText(cancle);
        mOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick( view );
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
    }

    //自定义
    public static void showIosAlert(final Context ctx, String cancle, String ok, String tip, final View.OnClickListener listener){
        // Same dialog as the plain five-parameter showIOSStyleAlert, except that the tip and
        // cancel texts get one fixed colour and ok another. These colours are set in code, so they
        // override whatever the layout declares.
        final Dialog dialog = new Dialog(ctx);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(88);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView(R.layout.dialog_cancel_or_ok);
        dialog.show();

        TextView noticeTitleTv =  (TextView)dialog.findViewById(R.id.notice_title_tv);
        noticeTitleTv.setVisibility(View.GONE);

        TextView tv = (TextView) dialog.findViewById( R.id.title_tv);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setText(tip);

        TextView mCancel = (TextView) dialog.findViewById( R.id.cancel_tv );
        mCancel.setTextColor(Color.parseColor("#666666"));
        mCancel.setText(cancle);
        mCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        TextView mOk = (TextView) dialog.findViewById( R.id.ok_tv );
        mOk.setText(ok);
        mOk.setTextColor(Color.parseColor("#0079fe"));
        mOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick( view );
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
    }

    /**
     * Downloads url with a new OkHttpClient and decodes the response body into a Bitmap. execute()
     * blocks the calling thread, so this must run off the main thread. Any exception, including
     * Android refusing network access on the main thread, is printed and gives null, and so does a
     * body that cannot be decoded. It is an instance method, unlike the rest of the class, so it
     * needs a DialogUtil object.
     */
    private Bitmap getPic(String url){
        Bitmap bitmap  = null;
        try {

            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url( url )
                    .build();
            okhttp3.Response response = httpClient.newCall( request ).execute();
            bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Centred information panel showing dialogTitle as its heading, title in amount_tv and content
     * as the body; its confirm button only closes it.
     */
    public static void showTips(Context ctx, String dialogTitle,String title,String content){
        final Dialog dialog = new Dialog( ctx );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT ));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_center_window_anim);
        dialog.setContentView( R.layout.dialog_tips );
        dialog.show();

        // Here the width (screen less 30 dp) is applied after show(), the reverse of the other
        // builders; setAttributes on a window that is already showing updates its size in place.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px(30);
        dialog.getWindow().setAttributes(params);

        TextView titleTv = (TextView) dialog.findViewById( R.id.title_tv );
        titleTv.setText(dialogTitle);

        TextView amountTv = (TextView) dialog.findViewById( R.id.amount_tv );
        amountTv.setText(title);

        TextView contentTv = (TextView) dialog.findViewById( R.id.content_tv );
        contentTv.setText(content);

        View confirmBtn = dialog.findViewById( R.id.confirm_btn );
        confirmBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

    }

    //显示popwindow
    public static void showPopWindow(Context ctx, View curView,int layoutId,String width){

        // Shows layoutId in a popup just below curView. Only whether width is empty matters: any
        // non-empty value makes the popup exactly as wide as curView, and otherwise it wraps its
        // content.
        View popView = LayoutInflater.from( ctx ).inflate( layoutId,null,false);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!TextUtils.isEmpty( width )){
            popupWindow = new PopupWindow(popView, curView.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // On older platform versions setOutsideTouchable only takes effect when the popup has a
        // background, so a transparent one is supplied.
        popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable( R.color.transparent));
        //触摸外部可以关闭
        popupWindow.setOutsideTouchable(true);

        //获取当前控件的位置
        int[] viewLocation = new int[2];
        // getLocationInWindow gives the anchor's top-left in window coordinates, and the y offset
        // adds its height. An anchor at (40, 300) that is 120 px tall puts the popup's top-left at
        // (40, 420). curView must already be laid out, or its size and position read as zero.
        curView.getLocationInWindow(viewLocation);
        popupWindow.showAtLocation(curView, Gravity.NO_GRAVITY,viewLocation[0], viewLocation[1]+curView.getHeight());
    }

    /**
     * Image-code entry dialog. It requests a code image once when opened and again on each tap of
     * the image; each response stores its sid and shows the decoded picture. The ok button checks
     * the input and passes the dialog, the typed text and the latest sid to listener. Only
     * close_iv closes the dialog here, so the listener decides whether to dismiss it.
     */
    public static void showVCodeAlert(final Context ctx,final OnCodeSelectListener listener){
        final Dialog dialog = new Dialog( ctx );
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ZTApp.sWidth - DipUtil.dip2px( 88 );
        dialog.getWindow().setAttributes( params );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.getWindow().setGravity( Gravity.CENTER );
        dialog.getWindow().setWindowAnimations( R.style.dialog_center_window_anim );
        dialog.setContentView(R.layout.dialog_vcode);
        dialog.show();

        dialog.findViewById( R.id.close_iv ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        final ImageView codeIv = (ImageView) dialog.findViewById( R.id.code_iv );
        // A one-element array, because the anonymous callbacks cannot assign a captured local.
        // Both fetches write into slot 0 and the ok handler reads it, so the sid sent is the one
        // from the most recent response; until a response arrives, the slot keeps its initial
        // value.
        final String[] sid = {""};
        codeIv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image fetches a fresh code. On Android, Retrofit delivers enqueue
                // callbacks on the main thread, so the view is updated directly in onResponse.
                ReqUtil.createRestAPI().requestImgCode().enqueue( new Callback<ResultImgCode>() {
                    @Override
                    public void onResponse(Call<ResultImgCode> call, Response<ResultImgCode> response) {
                        if(response.body() != null){
                            sid[0] = response.body().sid;
                            //获取验证码图片高宽
                            Bitmap codeImg  = CommonUtil.base64ToBitmap( response.body().img );
                            int codeHeight = codeImg.getHeight();
                            int codeWidth = codeImg.getWidth();

                            //设置图片
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)codeIv.getLayoutParams();
                            // Keeps the image's aspect ratio at the view's fixed height,
                            // multiplying before dividing to keep integer precision. A 200x80
                            // image in a 120 px tall view gives 120 * 200 / 80 = 300 px wide. This
                            // needs code_iv to have an explicit pixel height in its layout rather
                            // than a match or wrap constant.
                            layoutParams.width = layoutParams.height * codeWidth / codeHeight;
                            codeIv.setLayoutParams( layoutParams );
                            codeIv.setImageBitmap( CommonUtil.base64ToBitmap( response.body().img ) );
                        }
                    }

                    // A failed request changes nothing: the previous image and sid stay in place.
                    @Override
                    public void onFailure(Call<ResultImgCode> call, Throwable t) {

                    }
                } );
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );


        final EditText edt = (EditText) dialog.findViewById( R.id.code_edt );

        TextView tv_ok = (TextView) dialog.findViewById( R.id.ok_tv );
        tv_ok.setText("确定");
        tv_ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputCode = edt.getText().toString();
                // Empty input shows a toast and stops before the listener; the click is tracked
                // before returning, so both paths are recorded.
                if(TextUtils.isEmpty( inputCode )){
                    ToastUtil.Toast( "请输入图形验证码" );
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // With a null listener, a non-empty entry does nothing visible and the dialog
                // stays open.
                if(listener != null){
                    listener.onSelect( dialog,inputCode,sid[0]);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        // Initial fetch, started after all the handlers are wired; it handles the response exactly
        // as the tap refresh does.
        ReqUtil.createRestAPI().requestImgCode().enqueue( new Callback<ResultImgCode>() {
            @Override
            public void onResponse(Call<ResultImgCode> call, Response<ResultImgCode> response) {
                if(response.body() != null){
                    sid[0] = response.body().sid;
                    Bitmap codeImg  = CommonUtil.base64ToBitmap( response.body().img );
                    int codeHeight = codeImg.getHeight();
                    int codeWidth = codeImg.getWidth();

                    //设置图片
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)codeIv.getLayoutParams();
                    layoutParams.width = layoutParams.height * codeWidth / codeHeight;
                    codeIv.setLayoutParams( layoutParams );
                    codeIv.setImageBitmap( CommonUtil.base64ToBitmap( response.body().img ) );
                }
            }

            @Override
            public void onFailure(Call<ResultImgCode> call, Throwable t) {

            }
        } );
    }

    /**
     * Shows the QR image whose URL comes from UserConfig.getCustomerServiceWeixinQrCode(); when
     * that URL is null or empty, it shows a toast and no dialog. Long-pressing the image saves it
     * as a JPEG and asks the media scanner to index the file.
     */
    public static void showWeixinQrCode(final Context ctx){
        final String url = UserConfig.getCustomerServiceWeixinQrCode();
        if(TextUtils.isEmpty(url)){
            ToastUtil.Toast("客服二维码为空");
            return;
        }
        // Fixed 270 x 312 dp size converted to pixels, independent of the screen width.
        final QrCodeDialog qrCodeDialog = new QrCodeDialog( ctx, DipUtil.dip2px( 270),DipUtil.dip2px(312 ) );
        qrCodeDialog.getWindow().setWindowAnimations( R.style.dialog_window_alpha_anim );
        qrCodeDialog.setContentView( R.layout.dialog_customer_service_qrcode );

        final ImageView iv = (ImageView) qrCodeDialog.findViewById( R.id.qrcode_iv );
        qrCodeDialog.findViewById( R.id.close_iv ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrCodeDialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );

        //保存二维码图片
        iv.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The drawing cache holds the pixels as the view last drew them; if nothing has
                // been drawn yet, it is null and the save stops with a toast.
                iv.buildDrawingCache();
                Bitmap bitmap = iv.getDrawingCache();
                if(bitmap == null){
                    ToastUtil.Toast("图片未加载成功，保存失败");
                    return false;
                }
                // Files go in a bdtQrcode folder under the app's temp picture path; mkdirs creates
                // it on first use, along with any missing parents.
                File appDir = new File(ZTApp.getZTPicTempPath(), "/bdtQrcode");
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // Slashes are replaced so the whole URL becomes one file name, giving each
                // distinct URL its own file: a URL a/b/c.png is stored as a_b_c.png.jpg. Saving
                // the same URL again reuses that name; createNewFile then returns false and the
                // stream overwrites the old content.
                String fileName = url.replaceAll("/","_");
                File file = new File(appDir.getAbsolutePath()+"/"+fileName+".jpg");
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    // JPEG at quality 50, encoded from the cached on-screen pixels rather than the
                    // downloaded file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.Toast("保存失败");
                    return false;
                }

                // The dialog closes only after a successful write; on IOException it stays open
                // and a failure toast appears instead.
                qrCodeDialog.cancel();
                // 最后通知图库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                ctx.sendBroadcast(intent);
                ToastUtil.Toast("已保存到"+appDir.getAbsolutePath().toString()+"下");
                // Every path returns false, so the long click is not reported as consumed.
                return false;
            }
        } );

        // The load starts before show(); a long press that comes before the image has been drawn
        // saves whatever the view displays at that moment.
        ImageLoadUtil.loadNormalImage(ctx, url, iv, R.drawable.icon_prd_default);
        qrCodeDialog.show();
    }

    //显示分享对话框(微信,微信朋友圈)
    public static void showChooseShareDialog(final Context ctx, final String shareTitle, final String shareSecondTitle, final String sharePhoto, final String shareUrl) {
        //底部弹出层
        final BottomDialog mShareDialog = new BottomDialog( ctx, ZTApp.sWidth, ZTApp.sHeight );
        // Bottom share sheet with two targets. Each one builds a new ShareUtils and shares the
        // same link, photo and titles as a product, differing only in ShareType (WEIXIN or
        // FRIEND), and then cancels the sheet; the third row only cancels it.
        mShareDialog.setContentView( R.layout.layout_share_dialog );
        LinearLayout weixinLayout = (LinearLayout) mShareDialog.findViewById( R.id.weixin_layout );
        LinearLayout weixinfrendLayout = (LinearLayout) mShareDialog.findViewById( R.id.weixin_frend_layout );
        LinearLayout cancelLayout = (LinearLayout) mShareDialog.findViewById( R.id.cancel_layout );

        weixinLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareUtils().init()
                        .shareWXin(ctx, ShareUtils.ShareType.WEIXIN,shareUrl,false,sharePhoto,shareTitle,shareSecondTitle,ShareUtils.ShareCategory.product);
                mShareDialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
        weixinfrendLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareUtils().init()
                        .shareWXin(ctx,ShareUtils.ShareType.FRIEND,shareUrl,false,sharePhoto,shareTitle,shareSecondTitle,ShareUtils.ShareCategory.product);
                mShareDialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
        cancelLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShareDialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        } );
        mShareDialog.show();
    }
}
