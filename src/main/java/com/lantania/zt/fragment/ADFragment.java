/*
 * Shows a splash advertisement before the main screen. initView copies launch and push extras from
 * the fragment arguments and calls requestAd. A usable first ad item stores its link, display time
 * and login or auth flags and starts loading the image; a missing ad or failed request calls
 * startMain at once. The skip label and countdown start only when the image is ready. The
 * countdown's end or the skip label calls startMain, which forwards the saved extras to
 * MainActivity and finishes the host activity. A tap on the image runs linkJump, which may require
 * login or a real-name check before opening the link in WebViewActivity.
 */
package com.lantania.zt.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantania.tool.glideconfig.GlideApp;
import com.lantania.tool.glideconfig.GlideRequests;
import com.lantania.zt.R;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MainActivity;
import com.lantania.zt.activity.RealNameActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultAdv;
import com.lantania.zt.result.ResultRealNameStatus;
import com.lantania.zt.util.CommonUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ADFragment extends BaseZTFratment {
    /**
     * Display time in seconds; requestAd replaces the default of 3 with the ad's winOpenRuleSec
     * before the countdown is built.
     */
    private int seconds = 3;
    private CountDownTimer timer;
    private TextView skip;
    private ImageView imageView;
    /**
     * Jump URL of the first ad item; null until requestAd succeeds.
     */
    private String link;
    /**
     * Launch and push extras taken from the arguments; nothing here acts on them except startMain,
     * which passes them on unchanged.
     */
    private boolean isNeedLogin;
    private String optType;
    private String url;
    private boolean isPush;
    private String pushUrl;
    private String pushType;
    private boolean isPushNeedLogin;

    /**
     * Flags of the loaded ad; if either is set, linkJump sends a logged-out user to LoginActivity.
     */
    private boolean adNeedLogin = false;
    private boolean adNeedAuth = false;

    /**
     * Set when the ad link is being opened, so the countdown's onFinish does not also start
     * MainActivity.
     */
    private boolean linkClicked = false;

    @Override
    protected int onCreateFragmentById() {
        return R.layout.fragment_ad;
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        // Missing string keys fall back to an empty string and missing boolean keys to false.
        optType = bundle.getString("optType", "");
        isNeedLogin = bundle.getBoolean("isNeedLogin");
        url = bundle.getString("url", url);

        isPush = bundle.getBoolean("isPush");
        pushUrl = bundle.getString("pushUrl", "");
        isPushNeedLogin = bundle.getBoolean("isPushNeedLogin");
        pushType = bundle.getString("pushType", "");

        skip = view.findViewById(R.id.tv_ad_skip);
        imageView = view.findViewById(R.id.img_ad_image);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is created in startCountDown, which runs in onResourceReady at the
                // same moment the skip label is made visible.
                timer.cancel();
                JSONObject properties = new JSONObject();
                try {
                    properties.put("name", link + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 0 is passed to MainActivity as the view_select extra.
                startMain(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkJump(link);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The countdown does not start here; it waits until the ad image has loaded.
        requestAd();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction(View view) {

    }

    private void linkJump(final String link) {
        // With either flag set and no user session, MainActivity is started before LoginActivity,
        // so the login screen opens above it.
        if ((adNeedLogin || adNeedAuth) && UserConfig.isLogout()) {
            startMain(0);
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        if (adNeedAuth) {
            // The real-name status query runs on every tap when the ad needs auth; authStatus "1"
            // counts as verified, and any other value opens RealNameActivity.
            ReqUtil.createRestAPI().requestIfRealName().enqueue(new ZTNetCallBack<ResultRealNameStatus>() {
                @Override
                public void onSuccess(ResultRealNameStatus result) {
                    if ("1".equals(result.data.authStatus)) {
                        linkClicked = true;
                        if (!TextUtils.isEmpty(link)) {
                            startMain(0);
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            // The link is opened with a token parameter set to the current user
                            // token through CommonUtil.addOrReplaceUrlParam.
                            intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(link, "token", UserConfig.getUserToken()));

                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        startMain(0);
                        Intent intent = new Intent(getContext(), RealNameActivity.class);
                        getContext().startActivity(intent);
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                }

                @Override
                public void onNetError() {
                }
            });
        } else {
            // Ads without the auth flag open the link directly once the login check has passed.
            linkClicked = true;
            startMain(0);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", CommonUtil.addOrReplaceUrlParam(link, "token", UserConfig.getUserToken()));
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void requestAd() {
        ReqUtil.createRestAPI().requestLoadingAd().enqueue(new ZTNetCallBack<ResultAdv>() {
            @Override
            public void onSuccess(ResultAdv result) {
                // Each missing layer or a null picture URL skips the ad; only index 0 is used, so
                // a list of three ads shows just the first.
                if (result == null || result.data == null || result.data.size() == 0 || result.data.get(0).pictureurl == null) {
                    startMain(0);
                } else {
                    // seconds is read only when the image is ready and the countdown is built, so
                    // it can be set after the load starts.
                    download(result.data.get(0).pictureurl);
                    link = result.data.get(0).jumpurl;
                    seconds = result.data.get(0).winOpenRuleSec;
                    adNeedLogin = result.data.get(0).isNeedLogin;
                    adNeedAuth = result.data.get(0).needAuthStatus;
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                startMain(0);
            }

            @Override
            public void onNetError() {
                startMain(0);
            }
        });
    }

    private void startCountDown() {
        // The extra 500 ms keeps the first label from losing a second to integer division: with 3
        // seconds the timer starts near 3500 ms and 3500 / 1000 shows 3, where 2999 / 1000 would
        // show 2.
        timer = new CountDownTimer(seconds * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skip.setText(String.format("跳过 %ss", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // After a link tap the activity has already moved on, so the countdown ends
                // without starting MainActivity again.
                if (!linkClicked) {
                    startMain(0);
                }
            }
        };
        timer.start();
    }

    /**
     * Callbacks that arrive after the fragment has left its activity find getActivity null and do
     * nothing; valueSelect becomes the view_select extra.
     */
    private void startMain(int valueSelect) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("optType", optType);
            intent.putExtra("isNeedLogin", isNeedLogin);
            intent.putExtra("url", url);
            intent.putExtra("isPush", isPush);
            intent.putExtra("pushUrl", pushUrl);
            intent.putExtra("pushType", pushType);
            intent.putExtra("isPushNeedLogin", isPushNeedLogin);
            intent.putExtra("view_select", valueSelect);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void download(String url) {
        GlideRequests glideRequests = GlideApp.with(getActivity());
        DiskCacheStrategy strategy;
        // GIF URLs keep only the decoded resource on disk; other images cache both the source data
        // and the resized resource.
        if (url.endsWith("gif")) {
            strategy = DiskCacheStrategy.RESOURCE;
        } else {
            strategy = DiskCacheStrategy.ALL;
        }

        glideRequests
                .load(url)
                .diskCacheStrategy(strategy)
                .skipMemoryCache(true)
                .placeholder(R.drawable.loading_page)
                .transition(new DrawableTransitionOptions().crossFade())
                .override(ZTApp.sWidth, ZTApp.sHeight)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed image load goes straight to MainActivity; returning false lets
                        // Glide continue its own failure handling on the target.
                        startMain(0);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Starting the countdown here makes the display time count from when the
                        // ad is visible, not from when the request was sent.
                        skip.setVisibility(View.VISIBLE);
                        startCountDown();
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
