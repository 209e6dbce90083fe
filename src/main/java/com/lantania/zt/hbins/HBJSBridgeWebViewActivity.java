/*
 * Hosts a JS-bridge WebView that loads the URL passed in the starting Intent and lets the page
 * drive native UI through named bridge handlers. Those handlers store share parameters in two
 * field sets and store a download URL. The first set is used for ShareType.WEIXIN and the circle
 * set for ShareType.FRIEND. The title bar's right image opens the share dialog, and the download
 * icon hands the stored URL to an ACTION_VIEW intent. Both the title back button and the hardware
 * back key go through onBack, which steps back through WebView history until the start URL is
 * current, then finishes. initView assigns the views, WebView and chrome client that every later
 * callback uses, and the lifecycle methods pause, resume and tear down that WebView.
 */
package com.lantania.zt.hbins;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lantania.tool.config.Constant;
import com.lantania.zt.R;
import com.lantania.zt.activity.BaseZTActivity;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.ShareUtils;
import com.lantania.zt.widget.BDTProgress;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.widget.BottomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HBJSBridgeWebViewActivity extends BaseZTActivity implements View.OnClickListener {

    /**
     * Start URL after the version parameter is applied; onBack compares the current history entry
     * against this exact string to decide between going back and finishing.
     */
    private String MAIN_URL_STRING = "";

    /**
     * Intent extra keys read in initView; callers put the URL, the multi-person flag and the title
     * under these names.
     */
    public static final String LOADING_URL = "url";
    private boolean isNeedLogin = false;
    public static final String IS_MULTI_PEOPLE = "isMuti";
    public static final String SHOWING_TITLE = "title";

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply for it reloads the current page.
     */
    private final static int REQUEST_NAME_TRUE = 34134;

    private HBRemoteWebChromeClient mChromeClient;
    private BridgeWebView mWebView;
    private BDTProgress mProgressBar;
    private BDTTitleView titleView;
    private BottomDialog mShareDialog;
    private boolean isMuti = false;

    private String mTitle = "";
    private String downFileUrl = "";

    /**
     * Share data for ShareType.WEIXIN, written by the bridge handlers and read only when
     * weixin_layout in the share dialog is tapped, so the latest values at tap time are used.
     */
    private String shareUrl;
    private String sharePhoto;
    private String shareTitle;
    private String shareSecondTitle;

    /**
     * Share data for ShareType.FRIEND; the shareWeChat handlers blank circleSharePhoto, while
     * onPageConfigurations can fill it from its "circle" object.
     */
    private String circleShareUrl;
    private String circleSharePhoto;
    private String circleShareTitle;
    private String circleShareSecondTitle;

    private ShareUtils mShare;
    /**
     * Set only after the WebView's onPause was invoked without an exception, so onResume resumes
     * only a WebView that was actually paused.
     */
    private boolean isOnPause;
    private ImageView mDownLoadIv;
    /**
     * Set by shouldOverrideUrlLoading when a navigated URL contains "pdf" and cleared only by
     * onBack, which also hides the share and download icons.
     */
    private boolean isPdfPage = false;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_jsbridge_webview;
    }

    @Override
    protected void initView() {
        MAIN_URL_STRING = getIntent().getStringExtra(LOADING_URL);
        isMuti = getIntent().getBooleanExtra(IS_MULTI_PEOPLE, false);
        mTitle = getIntent().getStringExtra(SHOWING_TITLE);
        // The adjusted URL is both the one loaded below and the one onBack matches against, so
        // both see the same string.
        MAIN_URL_STRING = CommonUtil.addOrReplaceUrlParam(MAIN_URL_STRING, "version", "4");

        mProgressBar = findViewById(R.id.bdt_progress);
        mWebView = findViewById(R.id.web_view);
        titleView = findViewById(R.id.title_layout);
        titleView.setTitleCloseVisible(true);
        titleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBack();
            }
        });
        titleView.setOnClickTitleCloseView(new BDTTitleView.TitleCloseViewCallBack() {
            @Override
            public void onCloseViewClick() {
                finish();
            }
        });

        mDownLoadIv = titleView.findViewById(R.id.iv_title_right_2);
        // Opens whatever downFileUrl holds at tap time; it starts as "" and is filled only by the
        // showDownload handler from the "imgUrl" key.
        mDownLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(downFileUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        titleView.setOnClickTitleRightImageView(new BDTTitleView.TitleRightViewCallBack() {
            @Override
            public void onRightViewClick() {
                showChooseShareLayout();
            }
        });

        mShare = new ShareUtils();
        mShare.init();
        // Window acceleration and WebView settings are applied before any URL is loaded so the
        // first page already uses them.
        hardwareAccelerate();
        initWebViewSettings();

        // The subclass keeps the bridge client's behaviour through super calls and adds the PDF
        // flag and pay-link handling.
        mWebView.setWebViewClient(new WebViewClient(mWebView));
        mChromeClient = new HBRemoteWebChromeClient(mProgressBar, this, new HBRemoteWebChromeClient.OnTitleListener() {
            @Override
            public void setTitle(String title) {
                // Empty titles from the page are ignored, so the header keeps its previous text.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setTitleText(title);
                }
            }
        });
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setDownloadListener(new HBDownloadListener(this));

        // Nothing is loaded for an empty or missing URL; the analytics helper is told about the
        // same URL that was loaded.
        if (!TextUtils.isEmpty(MAIN_URL_STRING)) {
            mWebView.loadUrl(MAIN_URL_STRING);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, MAIN_URL_STRING);
        }

        // Handler names registered here are the ones the page's script calls through the bridge.
        initJsFunction();
        // 为站点域名写入来源 Cookie
        String domain = Constant.IS_DEBUG ? ".debug-site.example" : ".release-site.example";
        String source = "app";
        CookieManager.getInstance().setCookie(domain, String.format("%s=%s", "source", source));
    }

    /**
     * 设置硬件加速
     */
    private void hardwareAccelerate() {
        // The SDK string is parsed; a parse failure leaves 0, which skips the
        // hardware-acceleration flag.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    protected void initWebViewSettings() {
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 默认配置
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setSaveEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);

        // 设置地理位置
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Every load is fetched from the network rather than served from the HTTP cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void initJsFunction() {

        mWebView.registerHandler("shareWeChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {

                    titleView.setRightImageResource(R.drawable.icon_web_share);
                    titleView.setRightTitleIvVisible(View.VISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.optString("link");
                        String title = jsonObject.optString("title");
                        String desc = jsonObject.optString("desc");
                        String imgUrl = jsonObject.optString("imgUrl");
                        String appName = jsonObject.optString("appName");

                        shareUrl = url;
                        sharePhoto = imgUrl;
                        shareTitle = title;
                        shareSecondTitle = desc;

                        circleShareUrl = url;
                        circleSharePhoto = "";
                        circleShareTitle = title;
                        circleShareSecondTitle = desc;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    titleView.setRightTitleIvVisible(View.GONE);
                }
                function.onCallBack("右边按钮以显示");
            }
        });

        // Parses the same keys as shareWeChat but has no empty check and opens the share dialog
        // right away. If parsing throws, the dialog still opens with whatever share values were
        // stored before.
        mWebView.registerHandler("shareWeChatContent", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.optString("link");
                    String title = jsonObject.optString("title");
                    String desc = jsonObject.optString("desc");
                    String imgUrl = jsonObject.optString("imgUrl");
                    String appName = jsonObject.optString("appName");

                    shareUrl = url;
                    sharePhoto = imgUrl;
                    shareTitle = title;
                    shareSecondTitle = desc;

                    circleShareUrl = url;
                    circleSharePhoto = "";
                    circleShareTitle = title;
                    circleShareSecondTitle = desc;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showChooseShareLayout();
                function.onCallBack("调用native方法");
            }
        });

        // Non-empty data shows the download icon and stores the "imgUrl" value as the download
        // URL; empty data hides the icon. The callback is always sent.
        mWebView.registerHandler("showDownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {

                    mDownLoadIv.setVisibility(View.VISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.optString("link");
                        String title = jsonObject.optString("title");
                        String desc = jsonObject.optString("desc");
                        String imgUrl = jsonObject.optString("imgUrl");
                        String appName = jsonObject.optString("appName");

                        downFileUrl = imgUrl;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mDownLoadIv.setVisibility(View.GONE);
                }
                function.onCallBack("调用native方法");
            }
        });

        // Fills the WEIXIN set from the "firend" object and the FRIEND set from the "circle"
        // object. An absent object leaves its set unchanged, and this handler never calls the
        // callback.
        mWebView.registerHandler("onPageConfigurations", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String canShare = jsonObject.optString("canShare");

                    if ("1".equals(canShare)) {
                        titleView.setRightImageResource(R.drawable.icon_web_share);
                        titleView.setRightTitleIvVisible(View.VISIBLE);
                    } else {
                        titleView.setRightImageResource(R.drawable.icon_web_share);
                        titleView.setRightTitleIvVisible(View.VISIBLE);
                    }

                    JSONObject circleJO = jsonObject.optJSONObject("circle");
                    JSONObject friendJO = jsonObject.optJSONObject("firend");

                    if (friendJO != null) {
                        shareUrl = friendJO.optString("shareURL");
                        sharePhoto = friendJO.optString("shareImageURL");
                        shareTitle = friendJO.optString("shareTitle");
                        shareSecondTitle = friendJO.optString("shareDescription");
                    }

                    if (circleJO != null) {
                        circleShareUrl = circleJO.optString("shareURL");
                        circleSharePhoto = circleJO.optString("shareImageURL");
                        circleShareTitle = circleJO.optString("shareTitle");
                        circleShareSecondTitle = circleJO.optString("shareDescription");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching request code with RESULT_OK reloads, but every result is still
        // forwarded to the chrome client below.
        if (requestCode == REQUEST_NAME_TRUE && resultCode == RESULT_OK) {
            mWebView.reload();
        }
        mChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理页面跳转（PDF 页面标记、微信支付链接）
     */
    public class WebViewClient extends BridgeWebViewClient {

        public WebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL with "pdf" anywhere, in path or query, marks the page; the flag is not reset
            // here when a later URL lacks it.
            if (url.contains("pdf")) {
                isPdfPage = true;
            }

            // WeChat pay links go to the system as ACTION_VIEW and return true so the WebView
            // never tries to load the scheme itself. If no app handles the link, the exception is
            // caught and the link is still consumed.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                // All other URLs go to the bridge client so its own message URLs keep being
                // handled.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * This and the neighbouring overrides only delegate to the bridge client.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // Invoked by reflection; any failure is caught and leaves isOnPause false.
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes only after a recorded pause, then clears the flag so repeated onResume calls
            // do nothing.
            if (isOnPause) {
                if (mWebView != null) {
                    mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Children are removed and loading stops, and the WebView is detached from its parent
        // before destroy. Nulling the field makes the null checks in onPause and onResume skip it
        // afterwards.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.stopLoading();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        isOnPause = false;
        super.onDestroy();
    }

    /**
     * Only cancel_layout routes here; showChooseShareLayout registers this activity as its
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_layout:
                cancelShareDialog();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Uses the WEIXIN type and is called with the first share set.
     */
    private void shareWeiXin(String shareUrl, String sharePhoto, String shareTitle, String shareSecondTitle) {
        mShare.shareWXin(HBJSBridgeWebViewActivity.this, ShareUtils.ShareType.WEIXIN, shareUrl, sharePhoto, shareTitle, shareSecondTitle);
    }

    /**
     * Uses the FRIEND type and is called with the circle share set.
     */
    private void shareWeiXinFriend(String shareUrl, String sharePhoto, String shareTitle, String shareSecondTitle) {
        mShare.shareWXin(HBJSBridgeWebViewActivity.this, ShareUtils.ShareType.FRIEND, shareUrl, sharePhoto, shareTitle, shareSecondTitle);
    }

    protected void onBack() {
        // Leaving a PDF page hides both title icons before navigating, whether the activity goes
        // back or finishes.
        if(isPdfPage){
            isPdfPage = false;
            titleView.setRightTitleIvVisible(View.GONE);
            mDownLoadIv.setVisibility(View.GONE);
        }
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
        // A null current item gives a null url, which never equals the start URL, so the decision
        // then rests on canGoBack alone.
        String url = webHistoryItem == null ? null : webHistoryItem.getUrl();
        // With history [start, A, B] and B current, this goes back to A. Once the start URL is
        // current, the activity finishes even if earlier entries exist.
        if (mWebView.canGoBack() && !MAIN_URL_STRING.equals(url)) {
            mWebView.goBack();
        } else {
            finish();
        }

    }

    private void showChooseShareLayout() {
        // The dialog is created once, but its content view and listeners are set again on every
        // call.
        if (mShareDialog == null) {
            mShareDialog = new BottomDialog(this, ZTApp.sWidth, ZTApp.sHeight);
        }

        mShareDialog.setContentView(R.layout.layout_share_dialog);
        LinearLayout weixin_layout = mShareDialog.findViewById(R.id.weixin_layout);
        LinearLayout weixin_frend_layout = mShareDialog.findViewById(R.id.weixin_frend_layout);
        LinearLayout cancel_layout = mShareDialog.findViewById(R.id.cancel_layout);
        LinearLayout qq_layout = mShareDialog.findViewById(R.id.qq_layout);

        // These listeners read the share fields when tapped, so values stored after the dialog
        // opened are the ones shared.
        weixin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeiXin(shareUrl, sharePhoto, shareTitle, shareSecondTitle);
                cancelShareDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        weixin_frend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeiXinFriend(circleShareUrl, circleSharePhoto, circleShareTitle, circleShareSecondTitle);
                cancelShareDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancel_layout.setOnClickListener(this);
        mShareDialog.show();
    }

    private void cancelShareDialog() {
        // Cancels only a dialog that exists and is showing, so calling it with no dialog open does
        // nothing.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed through onBack instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
