/*
 * Shows a full-screen dialog holding one image that can act as a link, plus a close button and a
 * countdown label. Callers open it through showPushAdvert or showAdvert. Each of these either
 * shows the dialog or, when there is nothing to show, calls the given listener at once with a null
 * view. Tapping the image passes the view to that listener when a link is set. countDown then runs
 * a timer on the label and at the end either calls back or dismisses, depending on flags set by
 * taps, dismissal and cancellation.
 */
package com.lantania.zt.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.zt.R;
import com.lantania.zt.app.ZTApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopeDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener mListener;
    /**
     * Both show methods clear this, and once it is cleared showPushAdvert no longer shows anything
     * on this instance.
     */
    private boolean isFirst = true;
    private View redGroup;
    private TextView handleTv;
    private String pic;
    private String link;
    private boolean cancelState;//消失的状态（消失后不回调）
    /**
     * Set when the image is tapped, which stops the countdown from calling back.
     */
    private boolean handClicked = false;

    public interface CountDownCallBack {
        void onHandle();
    }

    public RedEnvelopeDialog(Context context) {
        super(context, R.style.BXBDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setContentView(R.layout.dialog_red_envelope);
        getWindow().setLayout(ZTApp.sWidth, ZTApp.sHeight);
        setCanceledOnTouchOutside(false);

        redGroup = findViewById(R.id.v_red_group);
        handleTv = findViewById(R.id.handle_tv);
        ImageView imgClose = findViewById(R.id.img_red_close);
        ImageView imgRed = findViewById(R.id.img_red_bg);
        imgRed.setOnClickListener(this);
        // pic is read here and onCreate runs on the first show, so pic must already be assigned
        // when show is called, as both show methods do.
        ImageLoadUtil.loadNormalImage(getContext(), pic, imgRed, R.drawable.icon_prd_default);

        imgClose.setOnClickListener(this);
        ViewGroup.LayoutParams params = imgRed.getLayoutParams();
        // The image takes 76% of the screen width, so a 1080-pixel width gives 820 after
        // truncation.
        params.width = (int) (ZTApp.sWidth * 0.76f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imgRed.setLayoutParams(params);
        handClicked = false;

        // Both listeners mark the dialog as gone, so a countdown still running dismisses instead
        // of calling back.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                cancelState = true;
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelState = true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_red_close: {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", link);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // dismiss sets cancelState through the dismiss listener registered in onCreate.
                dismiss();
            }
            break;
            case R.id.img_red_bg:
                // This is marked before the link check, so even a tap with no link stops the
                // countdown callback. The early return tracks the click itself because it skips
                // the tracking call at the end.
                handClicked = true;
                if (TextUtils.isEmpty(link)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The listener gets the tapped view here, unlike the null it gets when nothing is
                // shown, so it can tell the two cases apart.
                mListener.onClick(v);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 展开浮窗
     */
    public void showPushAdvert(String pic, String link, View.OnClickListener listener) {
        cancelState = false;
        handClicked = false;
        this.mListener = listener;
        // An empty pic, or any call after the first show attempt on this instance, skips the
        // dialog and calls the listener with null at once.
        if (TextUtils.isEmpty(pic) || !isFirst) {
            listener.onClick(null);
            return;
        }

        this.pic = pic;
        this.link = link;
        isFirst = false;
        if (pic == null || pic.isEmpty()) {
            mListener.onClick(null);
        } else {
            show();
        }
    }

    /**
     * 展开浮窗
     */
    public void showAdvert(String pic, String link, View.OnClickListener listener) {
        // This behaves like showPushAdvert without the first-call limit, and it still clears
        // isFirst.
        cancelState = false;
        handClicked = false;
        this.mListener = listener;

        this.pic = pic;
        this.link = link;
        isFirst = false;
        if (pic == null || pic.isEmpty()) {
            mListener.onClick(null);
        } else {
            show();
        }
    }

    /**
     * 倒计时结束后回调
     *
     * @param delay 传入0或者小于0时默认为5s
     */
    public void countDown(final CountDownCallBack callBack, final String notice, int delay) {
        long millis = 5 * 1000;
        if (delay > 0) millis = delay * 1000;
        // handleTv is assigned in onCreate, so the dialog must have been shown before countDown is
        // called, or onTick fails on a null label.
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long l) {
                // l is the milliseconds left; dividing and adding one rounds up to whole seconds,
                // so 4998 ms shows 5 followed by notice.
                l = l / 1000 + 1;
                handleTv.setText(l + notice);
            }

            @Override
            public void onFinish() {
                // The callback runs only if the dialog is still open and the image was not tapped;
                // a null callback also leads to dismiss.
                if (callBack != null && !cancelState && !handClicked) {
                    callBack.onHandle();
                } else {
                    dismiss();
                }
            }
        }.start();
    }
}
