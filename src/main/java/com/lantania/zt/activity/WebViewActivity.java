/*
 * Shows a web page in a WebView and links it to native code through a JavaScript object named
 * "locJs". The page at the intent's "url" extra is loaded with the user's token set as a query
 * parameter. Bridge calls from page script store state in fields: login callback names, share data
 * and a real-name return URL. That state is used later by the shared login/real-name observer, the
 * share dialog and the title-bar buttons. The nested WebViewClient sends dial, pay and callback
 * schemes to native handlers and records each page URL, which the token getter checks by host.
 * Back navigation walks history until the starting URL is showing, then closes.
 */
package com.lantania.zt.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.Observer;

import com.lantania.tool.config.Constant;
import com.lantania.tool.util.LogUtil;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.ShareUtils;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.util.ZTWebChromeClient;
import com.lantania.zt.widget.BDTProgress;
import com.lantania.zt.widget.BDTTitleView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseZTActivity {

    private WebView mWebView;
    private BDTTitleView mTitleView;
    private BDTProgress mProgressBar;
    /**
     * Starting URL. After initView it holds the token-augmented form. The back handlers compare
     * history entries against it, and get_token takes its host as the allowed host.
     */
    private String mUrl;
    /**
     * Written by onPageStarted and read by get_token, which page script reaches through the bridge
     * off the UI thread, so the field is volatile.
     */
    private volatile String mPageUrl;
    private ZTWebChromeClient client;
    private String title;

    /**
     * 分享
     */
    private String shareTitle;
    private String shareSecondTitle;
    private String shareUrl;
    private String sharePhoto;

    /**
     * 登录后回调
     */
    private boolean isNeedLogin;  // 是否需要登录
    private String login_name; // 登录的回调方法名
    private boolean isReload = true; // 登录后是否重载页面
    private String certification_name; // 认证的回调方法名
    private String realNameCallbackUrl; // 认证的回调url
    private String realname_name;


    /**
     * When non-empty, this JS function is called with no arguments each time the share dialog is
     * about to open.
     */
    private String shareCallback; // 分享前调用的js方法名
    private boolean isLocalShare; // 是否是原生分享
    private String localShareTitle; // 原生分享标题
    private String localShareSecondTitle; // 原生分享的内容
    private String localSharePhoto; // 原生分享的图片url
    private String localShareUrl; // 原生分享的url
    private String h5_share; // 原生分享的回调js方法名
    private boolean isShareNeedLogin; // 分享前是否需要登录

    @Override
    protected void initData() {
        // Null when the extra is absent, in which case initView loads no page.
        mUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.web_view);
        // Together with LOAD_NO_CACHE in initWebViewSettings, pages are fetched from the network
        // rather than a stored copy.
        mWebView.clearCache(true);
        mTitleView = findViewById(R.id.title_layout);
        mProgressBar = findViewById(R.id.bdt_progress);
        mTitleView = findViewById(R.id.title_layout);

        if (!TextUtils.isEmpty(title)) {
            mTitleView.setTitleText(title);
        }
        mTitleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {

            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        mTitleView.setTitleCloseVisible(true);
        mTitleView.setOnClickTitleCloseView(new BDTTitleView.TitleCloseViewCallBack() {
            @Override
            public void onCloseViewClick() {
                finish();
            }
        });
        mTitleView.setOnClickTitleRightImageView(new BDTTitleView.TitleRightViewCallBack() {
            @Override
            public void onRightViewClick() {
                showChooseShareLayout(true);
            }
        });

        // Runs after a real-name check and after a login alike.
        Observer<Integer> afterLogin = new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A return URL stored by showRealName is loaded on every event of either kind
                // while it is non-empty.
                if (!TextUtils.isEmpty(realNameCallbackUrl)) {
                    mWebView.loadUrl(realNameCallbackUrl);
                    SensorsDataAutoTrackHelper.loadUrl2(mWebView, realNameCallbackUrl);
                }

                // Reload path, used only after login(json) set isNeedLogin. The current page is
                // reloaded with its token parameter set to the new token. If there is still no
                // token, for example because the user left the login screen, nothing happens and
                // isNeedLogin stays true.
                if (isReload && isNeedLogin) {
                    if (!TextUtils.isEmpty(UserConfig.getUserToken())) {
                        String url = mWebView.getUrl();
                        String tokenUrl = CommonUtil.addOrReplaceUrlParam(url, "token",
                                UserConfig.getUserToken());
                        mWebView.loadUrl(tokenUrl);
                        SensorsDataAutoTrackHelper.loadUrl2(mWebView, tokenUrl);
                        isReload = true;
                        isNeedLogin = false;
                    }
                }
                // Callback path for pages that asked for no reload. It calls the JS function named
                // by login_name with cb_result set to the string of !isLogout(). For example, a
                // login_name of onLogin and a logged-in user gives
                // javascript:onLogin({"cb_result":"true"}).
                if (!isReload) {
                    if (!TextUtils.isEmpty(login_name)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("cb_result", (!UserConfig.isLogout()) + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String loginStatus = jsonObject.toString();
                        String script = "javascript:" + login_name + "(" + loginStatus + ")";
                        mWebView.loadUrl(script);
                        SensorsDataAutoTrackHelper.loadUrl2(mWebView, script);
                        // If the user is still logged out and no certification callback was given,
                        // the default reload behaviour is restored. Clearing login_name makes the
                        // callback fire once per login request.
                        if (UserConfig.isLogout()) {
                            if (TextUtils.isEmpty(certification_name)) {
                                isReload = true;
                            }
                        }
                        login_name = "";
                    }
                }
            }
        };
        // Both channels share one observer tied to this activity's lifecycle, so posts of either
        // Integer event run the same steps.
        LiveEventBus.get("action_realname", Integer.class).observe(this, afterLogin);
        LiveEventBus.get("action_login", Integer.class).observe(this, afterLogin);


        initWebViewSettings();
        // Page script reaches the WebCallback methods as locJs.methodName(...).
        mWebView.addJavascriptInterface(new WebCallback(), "locJs");


        // The chrome client is given the progress bar and also receives results forwarded from
        // onActivityResult, so it must exist before any result arrives.
        client = new ZTWebChromeClient(mProgressBar, this, new ZTWebChromeClient.OnTitleListener() {
            @Override
            public void setTitle(String title) {
                // A non-empty page title replaces the title-bar text. An empty one leaves the
                // title from the intent in place.
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setTitleText(title);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        if (title.endsWith(".mp4")) {
                            mTitleView.setTitleText("知识");
                        } else {
                            mTitleView.setTitleText(title);
                        }
                    }
                }


            }
        });
        mWebView.setWebChromeClient(client);
        mWebView.setWebViewClient(new ZTWebViewClient());

        if (Constant.IS_DEBUG) {
            LogUtil.i("WebViewActivity", "url-->" + mUrl);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            // The token is added or replaced before the first load, and mUrl keeps this form for
            // the back and host comparisons.
            mUrl = CommonUtil.addOrReplaceUrlParam(mUrl, "token", UserConfig.getUserToken());
            mWebView.loadUrl(mUrl);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, mUrl);
        }
    }


    @Override
    protected void initAction() {

    }


    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Depends on initView having created client before any activity result is delivered.
        client.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    class ZTWebViewClient extends WebViewClient {

        /**
         * Returning true marks the URL as handled natively so the WebView does not load it.
         * Returning false lets the WebView load it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (Constant.IS_DEBUG) {
                LogUtil.i("WebViewActivity", "loadurlCurrent-->" + url);
            }
            // Opens the dialer with the number filled in, then reloads the current page.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                webView.reload();
            } else if (url.endsWith(".pdf")) {
                webView.loadUrl(url);
            } else if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.Toast("请先安装微信");
                }
            } else if (url.startsWith("alipays://")) {
                try {
                    // Parsed as an intent URI and limited to the browsable category. Any failure,
                    // including a parse error or no matching app, is only logged.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("bdt://AL_CALLBACK_SUCCESS")) {
                Intent intent = null;
                String[] split = url.split("\\?");
                if (split.length == 2) {
                    String serialNumber = split[1];
                    intent = new Intent();
                    intent.putExtra("serial_number", serialNumber);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Records the URL of each page start, so get_token checks the page currently shown
            // rather than the starting one.
            mPageUrl = url;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            super.onReceivedSslError(webView, handler, sslError);
            // Every SSL error cancels the load; the page never proceeds past a certificate
            // problem.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

    }

    private void initWebViewSettings() {
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(false);
        setting.setAppCacheEnabled(true);

        setting.setMediaPlaybackRequiresUserGesture(false);

        setting.setDomStorageEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setAppCacheMaxSize(Long.MAX_VALUE);
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Appends "/hrhb_zt" to the default user agent, giving pages a marker they can detect.
        String ua = setting.getUserAgentString() + "/hrhb_zt";
        setting.setUserAgentString(ua);
    }

    /**
     * 展示分享
     */
    private void showChooseShareLayout(final boolean isLocalShare) {
        // Returns with a toast when hasInstallWx() is false, before any page callback runs.
        ShareUtils shareUtils = new ShareUtils().init();
        if (!shareUtils.hasInstallWx()) {
            ToastUtil.Toast("请先安装微信");
            return;
        }
        // Gives the page a chance to run its shareCallback function as the dialog opens.
        if (!TextUtils.isEmpty(shareCallback)) {
            String script = "javascript:" + shareCallback + "()";
            mWebView.loadUrl(script);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, script);
        }
        // True selects the fields filled when share() received islocalshare; the title-bar image
        // button always passes true. False selects the fields for a share that opens at once.
        if (isLocalShare) {
            DialogUtil.showChooseShareDialog(this, localShareTitle, localShareSecondTitle,
                    localSharePhoto, localShareUrl);
        } else {
            DialogUtil.showChooseShareDialog(this, shareTitle, shareSecondTitle,
                    sharePhoto, shareUrl);
        }
    }


    @Override
    public void onBackClick() {
        // The URL of the current history entry, or empty when there is none. For example, after
        // the steps start, B, start, pressing back on the start page closes the activity instead
        // of returning to B, because the current URL equals mUrl.
        WebBackForwardList copyBackForwardList = mWebView.copyBackForwardList();
        String url = "";
        if (copyBackForwardList != null && copyBackForwardList.getCurrentItem() != null) {
            WebHistoryItem currentItem = copyBackForwardList.getCurrentItem();
            url = currentItem.getUrl();
        }
        //有可后退的页面且当前页不是初始页时后退，否则关闭
        if (mWebView.canGoBack() && !mUrl.equals(url)) {
            mWebView.goBack();
        } else {
            finish();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebBackForwardList copyBackForwardList = mWebView.copyBackForwardList();
            String url = "";
            if (copyBackForwardList != null && copyBackForwardList.getCurrentItem() != null) {
                WebHistoryItem currentItem = copyBackForwardList.getCurrentItem();
                url = currentItem.getUrl();
            }
            //有可后退的页面且当前页不是初始页时后退
            if (mWebView.canGoBack() && !mUrl.equals(url)) {
                mWebView.goBack();
                return true;
            }
        }
        // Other keys, and back on the starting page, fall through to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exposed as locJs. These methods are called from page script off the UI thread, which is why
     * view changes are posted with runOnUiThread.
     */
    private class WebCallback {

        /**
         * 跳转登录页
         */
        @JavascriptInterface
        public void login() {
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        /**
         * 跳转登录页, 并设置登录后回调
         * isreload  登录成功是否需要刷新页面
         * login_name 登录成功之后回调的方法名
         * certification_name 认证的回调的方法名
         */
        @JavascriptInterface
        public void login(String json) {
            try {
                JSONObject object = new JSONObject(json);
                // optBoolean gives false when "isreload" is missing, so JSON without that key
                // selects the callback path in the login observer.
                isReload = object.optBoolean("isreload");
                login_name = object.optString("login_name");
                certification_name = object.optString("certification_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Allows the observer's token-reload path to run after the next login event.
            isNeedLogin = true;
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            intent.putExtra("source", "source_valid");
            intent.putExtra("single", true);
            startActivity(intent);
        }

        /**
         * 退出H5界面
         */
        @JavascriptInterface
        public void finishpage() {
            finish();
        }

        /**
         * 获取token
         */
        @JavascriptInterface
        public String get_token() {
            JSONObject object = new JSONObject();
            // 只把 token 交给本页所在的站点，页面跳到其他站点后不给
            if (mPageUrl != null && !TextUtils.equals(Uri.parse(mPageUrl).getHost(), Uri.parse(mUrl).getHost())) {
                return object.toString();
            }
            try {
                object.put("token", UserConfig.getUserToken());
                object.put("user", UserConfig.getUser());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void logout() {
            // Clears the login state, opens the login screen and closes this page, so no further
            // bridge calls reach it.
            UserConfig.logout();
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        /*
         * 设置右上角按钮
         */
        @JavascriptInterface
        public void setRightButton(String json) {

            try {
                JSONObject object = new JSONObject(json);
                // A hidden value of "1" hides the right-hand text. Any other value, including a
                // missing key, shows it.
                final String hidden = object.optString("hidden");
                final String title = object.optString("title");
                final String url = object.optString("url");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(hidden)) {
                            mTitleView.setTitleTextRightVisible(false);
                        } else {
                            mTitleView.setTitleTextRightVisible(true);
                        }

                        mTitleView.setTitleTextRight(title);
                        // A tap opens the given url in HBJSBridgeWebViewActivity, with the token
                        // read at tap time rather than when the button was set.
                        mTitleView.setOnClickTitleRightView(new BDTTitleView.TitleRightViewCallBack() {
                            @Override
                            public void onRightViewClick() {
                                Intent intent = new Intent(WebViewActivity.this, HBJSBridgeWebViewActivity.class);
                                String tokenUrl = CommonUtil.addOrReplaceUrlParam(url,
                                        "token", UserConfig.getUserToken());
                                intent.putExtra("url", tokenUrl);
                                startActivity(intent);
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        /**
         * 调起实名认证
         */
        @JavascriptInterface
        public void showRealName(String json) {
            try {
                JSONObject object = new JSONObject(json);
                // Kept for the observer, which loads it after the next real-name or login event. A
                // missing key stores an empty string, which the observer skips.
                realNameCallbackUrl = object.optString("url");
                Intent intent = new Intent(WebViewActivity.this, RealNameActivity.class);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void share(final String json) {
            if (Constant.IS_DEBUG) {
                LogUtil.i(WebViewActivity.class.getSimpleName(), "onshare-->" + json);
            }

            // The whole body runs on the UI thread, so the nested runOnUiThread calls below run
            // right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(json)) {
                        ToastUtil.Toast("分享数据为空");
                    } else {
                        try {
                            JSONObject object = new JSONObject(json);
                            // With islocalshare set, the data is only stored and the title-bar
                            // share icon is shown; the dialog opens when the user taps it.
                            // Otherwise the dialog opens at once with the direct-share fields.
                            isLocalShare = object.optBoolean("islocalshare");
                            // Defaults to true when the key is absent.
                            isShareNeedLogin = object.optBoolean("isShareNeedLogin", true);
                            shareCallback = object.optString("shareCallback");

                            boolean nouser = object.optBoolean("nouser"); //分享出的链接后面不加邀请人
                            object.optBoolean("nonameshare");
                            if (isLocalShare) {
                                h5_share = object.optString("h5_share");
                                localShareUrl = object.optString("shareurl");
                                // Unless nouser is true, the current user is set as the "user"
                                // query parameter of the shared link.
                                if (!nouser) {
                                    localShareUrl = CommonUtil.addOrReplaceUrlParam(localShareUrl,
                                            "user", UserConfig.getUser());
                                }
                                localShareTitle = object.optString("sharetitle");
                                localShareSecondTitle = object.optString("sharesecondtitle");
                                localSharePhoto = object.optString("sharephoto");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTitleView.setRightTitleIvVisible(View.VISIBLE);
                                    }
                                });
                            } else {
                                shareUrl = object.optString("shareurl");
                                if (!nouser) {
                                    shareUrl = CommonUtil.addOrReplaceUrlParam(shareUrl,
                                            "user", UserConfig.getUser());
                                }
                                shareTitle = object.optString("sharetitle");
                                shareSecondTitle = object.optString("sharesecondtitle");
                                sharePhoto = object.optString("sharephoto");

                                //tag:分享
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showChooseShareLayout(false);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed share JSON shows a toast and leaves the earlier share
                            // fields as they were.
                            ToastUtil.Toast("错误的分享数据");
                        }
                    }
                }
            });
        }
    }
}
