/*
 * Robolectric tests in which the test plays the page side of in-app web pages. A page is opened
 * with "url" and "title" extras. The test then calls the "locJs" @JavascriptInterface methods, or
 * the bridge's native port, from a separate thread, settles the main looper, and checks loaded
 * urls, evaluated JavaScript, started intents, toasts and dialogs. signIn logs in through the real
 * login screen, which changes the token that pages append to urls. WeChat sharing is checked at
 * the SDK boundary: installWeChat registers a package carrying the signature the SDK expects, and
 * toWeChat waits for the intent handed to that package.
 */
package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lantania.tool.config.BaseConfig;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.RealNameActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.hbins.HBJSBridgeWebViewActivity;
import com.lantania.zt.util.ShareUtils;
import com.lantania.zt.widget.BDTPassInputLayout;
import com.lantania.zt.widget.BDTPhoneInputLayout;
import com.lantania.zt.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Web pages: the X5 page (WebViewActivity; without an X5 core the view wraps a system WebView, which Robolectric
 * shadows), the JS-bridge page (HBJSBridgeWebViewActivity) and sharing to WeChat. The page's side is played by
 * calling what a page reaches: the "locJs" interface and the bridge's native port, on a JS thread.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Package name the WeChat SDK looks for. It is used both to install the package and to pick
     * out intents addressed to it.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * Share thumbnail url, built from Host.backend's port after setup, so the thumbnails the share
     * paths fetch come from the test backend.
     */
    private String img;

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        img = "http://127.0.0.1:" + Host.backend.port() + "/img/share.png";
    }

    /** J30 web page: url loaded with the token, titles from the intent and the page, tel/pdf/pay/callback links. */
    @Test
    public void webPageLoadsWithTokenAndRoutesLinks() throws Exception {
        // Opens a new login screen and signs in, so the page loads with a real token.
        signIn(null);
        // An existing "token=old" parameter is replaced with the current token rather than added a
        // second time; "a=1" is kept.
        WebViewActivity a = web("http://h5.example/p?a=1&token=old", "保险");
        WebView sys = sys(a);
        assertEquals("http://h5.example/p?a=1&token=" + BaseConfig.getUserToken(), shadowOf(sys).getLastLoadedUrl());
        assertEquals("保险", title(a));

        WebChromeClient chrome = shadowOf(sys).getWebChromeClient();
        chrome.onReceivedTitle(sys, "产品详情");
        assertEquals("产品详情", title(a));
        // A title that is just the page url is ignored, so the earlier title stays.
        chrome.onReceivedTitle(sys, "http://h5.example/p");    // a page without <title>
        assertEquals("产品详情", title(a));

        WebViewClient client = shadowOf(sys).getWebViewClient();
        // tel: links start ACTION_DIAL. A .pdf link is loaded into the view itself and still
        // returns true. weixin: pay links start ACTION_VIEW, and alipays: links also get
        // CATEGORY_BROWSABLE. A plain http link returns false, so the view loads it and nothing is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(sys, "tel:95500"));
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(sys, "http://h5.example/terms.pdf"));
        assertEquals("http://h5.example/terms.pdf", shadowOf(sys).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(sys, "weixin://wap/pay?prepayid=wx1"));
        Intent pay = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", pay.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(sys, "alipays://platformapi/startapp?appId=1"));
        Intent ali = Host.nextStarted();
        assertEquals("alipays://platformapi/startapp?appId=1", ali.getDataString());
        assertTrue(ali.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertFalse(client.shouldOverrideUrlLoading(sys, "http://h5.example/next"));
        assertNull(Host.nextStarted());
        // With checkActivities(true), Robolectric refuses to start intents that no installed
        // activity handles. The pay link then finds no handler, and the page shows a toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no WeChat to take the pay link
        assertTrue(client.shouldOverrideUrlLoading(sys, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // The text after '?' in the callback link becomes the "serial_number" result extra; the
        // page sets RESULT_OK and finishes.
        assertTrue(client.shouldOverrideUrlLoading(sys, "bdt://AL_CALLBACK_SUCCESS?SN42"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("SN42", shadowOf(a).getResultIntent().getStringExtra("serial_number"));
        assertTrue(a.isFinishing());
    }

    /** J30 locJs.login(json) with reload: the login screen opens; logging in there reloads the page with the new token. */
    @Test
    public void pageLoginReloadsWithNewToken() throws Exception {
        WebViewActivity a = web("http://h5.example/mine", null);
        WebView sys = sys(a);
        // When nobody is logged in, the url still gets a token parameter: "?token=" with an empty
        // value, because the url has no query yet.
        assertEquals("http://h5.example/mine?token=", shadowOf(sys).getLastLoadedUrl());
        // The object the activity registered as "locJs" on the system WebView; it is what a page's
        // script reaches.
        Object js = shadowOf(sys).getJavascriptInterface("locJs");

        // A reloading login opens the login screen with source "source_valid" and single=true.
        // Logging in through that same intent makes the page reload its url with the new token.
        page(js, "login", "{\"isreload\":true}");
        Intent toLogin = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("source_valid", toLogin.getStringExtra("source"));
        assertTrue(toLogin.getBooleanExtra("single", false));

        signIn(toLogin);
        String token = BaseConfig.getUserToken();
        assertEquals("http://h5.example/mine?token=" + token, shadowOf(sys).getLastLoadedUrl());

        // get_token answers with JSON holding the token and the user while the page is on its own
        // site. Once the view starts loading another host, the token is left out of the answer.
        JSONObject got = new JSONObject((String) page(js, "get_token"));
        assertEquals(token, got.getString("token"));
        assertEquals(UserConfig.getUser(), got.getString("user"));
        shadowOf(sys).getWebViewClient().onPageStarted(sys, "https://other.example/x", null);   // a link to another site
        assertFalse(new JSONObject((String) page(js, "get_token")).has("token"));
    }

    /** J30 locJs: login callback on "action_login", real-name callback url, right button, plain login, logout, finishpage. */
    @Test
    public void pageCallsCallbacksAndButtons() throws Exception {
        WebViewActivity a = web("http://h5.example/act", null);
        WebView sys = sys(a);
        Object js = shadowOf(sys).getJavascriptInterface("locJs");

        // login(json) without reload: after the login the page's callback gets the status
        page(js, "login", "{\"isreload\":false,\"login_name\":\"onLogin\"}");
        signIn(Host.nextStarted());
        // The function named in "login_name" is called through a javascript: url, with
        // {"cb_result":"true"} as its argument.
        assertEquals("javascript:onLogin({\"cb_result\":\"true\"})", shadowOf(sys).getLastLoadedUrl());

        // showRealName: the real-name screen opens; its end loads the page's callback url
        page(js, "showRealName", "{\"url\":\"http://h5.example/after-realname\"}");
        assertEquals(RealNameActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The end of the real-name screen is played by posting 1 on "action_realname"; after a
        // settle, the page loads the url it passed in.
        LiveEventBus.get("action_realname").post(1);
        Host.settle(300);
        assertEquals("http://h5.example/after-realname", shadowOf(sys).getLastLoadedUrl());

        // setRightButton: the title's right text opens the bridge page with the token
        page(js, "setRightButton", "{\"title\":\"我的订单\",\"url\":\"http://h5.example/orders\"}");
        // setRightButton shows its title as the right text. A click opens the bridge page with the
        // url plus "?token=" and the current token; {"hidden":"1"} hides the text again.
        TextView right = a.findViewById(R.id.tv_title_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("我的订单", right.getText().toString());
        right.performClick();
        Intent orders = Host.nextStarted();
        assertEquals(HBJSBridgeWebViewActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("http://h5.example/orders?token=" + BaseConfig.getUserToken(), orders.getStringExtra("url"));
        page(js, "setRightButton", "{\"hidden\":\"1\"}");
        assertEquals(View.GONE, right.getVisibility());

        // The no-argument login opens the login screen without a "source" extra.
        page(js, "login");
        Intent plain = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("source"));

        // logout marks the user as logged out, opens the login screen and finishes the page.
        page(js, "logout");
        assertTrue(UserConfig.isLogout());
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // finishpage is tried on a second page, because the first one is already finishing.
        WebViewActivity b = web("http://h5.example/other", null);
        page(shadowOf(sys(b)).getJavascriptInterface("locJs"), "finishpage");
        assertTrue(b.isFinishing());
    }

    /** J30 locJs.share + J32: local share shows the share icon; its sheet sends title, second title and url to WeChat. */
    @Test
    public void pageShareGoesToWeChat() throws Exception {
        signIn(null);
        WebViewActivity a = web("http://h5.example/prod", null);
        Object js = shadowOf(sys(a)).getJavascriptInterface("locJs");

        // Empty share data and malformed JSON produce two different toasts, and nothing is shared
        // in either case.
        page(js, "share", "");
        assertEquals("分享数据为空", ShadowToast.getTextOfLatestToast());
        page(js, "share", "{bad");
        assertEquals("错误的分享数据", ShadowToast.getTextOfLatestToast());

        // A local share only shows the title's share icon; the share sheet opens when the icon is
        // tapped.
        page(js, "share", "{\"islocalshare\":true,\"shareurl\":\"http://h5.example/s\",\"sharetitle\":\"好险\","
                + "\"sharesecondtitle\":\"保障全家\",\"sharephoto\":\"" + img + "\"}");
        View shareIcon = a.findViewById(R.id.iv_title_right);
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        shareIcon.performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());   // the SDK finds no WeChat

        // Once WeChat is present, the tap opens the sheet. The weixin_layout row sends scene 0
        // with transaction "1", the share url with "?user=" plus the current user, and thumbnail
        // bytes fetched from img. The sheet is dismissed after the choice.
        installWeChat();
        shareIcon.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.weixin_layout).performClick();
        Intent wx = toWeChat();
        assertEquals("好险", wx.getStringExtra("_wxobject_title"));
        assertEquals("保障全家", wx.getStringExtra("_wxobject_description"));
        assertEquals("http://h5.example/s?user=" + UserConfig.getUser(), wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("1", wx.getStringExtra("_wxapi_basereq_transaction"));
        assertTrue(wx.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        assertFalse(sheet.isShowing());

        // a page share (not local): the page's hook runs, the sheet opens at once, no inviter on "nouser"
        page(js, "share", "{\"shareurl\":\"http://h5.example/t\",\"sharetitle\":\"T\",\"nouser\":true,"
                + "\"shareCallback\":\"beforeShare\",\"sharephoto\":\"" + img + "\"}");
        // The page's shareCallback runs first, as a javascript: url. Because "nouser" is true, the
        // url is sent without a user parameter, and the weixin_frend_layout row sends scene 1.
        assertEquals("javascript:beforeShare()", shadowOf(sys(a)).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_frend_layout).performClick();
        wx = toWeChat();
        assertEquals("http://h5.example/t", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    /** J31 bridge page: handlers reached through the bridge, share sheet to WeChat (session and timeline), download icon. */
    @Test
    public void bridgePageHandlersShareAndDownload() throws Exception {
        // WeChat is installed first, so every share path in this test reaches the SDK.
        installWeChat();
        HBJSBridgeWebViewActivity a = bridge("http://h5.example/hb?x=1");
        BridgeWebView web = a.findViewById(R.id.web_view);
        // The bridge page appends "version=4" to the url's query and never allows mixed content.
        assertEquals("http://h5.example/hb?x=1&version=4", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        View shareIcon = a.findViewById(R.id.iv_title_right);
        View downIcon = a.findViewById(R.id.iv_title_right_2);

        // shareWeChat with data shows the share icon and answers callback "cb_1" through evaluated
        // JavaScript. Empty data hides the icon again.
        call(web, "shareWeChat", "{\"link\":\"http://h5.example/a\",\"title\":\"A\",\"desc\":\"a\",\"imgUrl\":\"" + img + "\"}", "cb_1");
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("cb_1") && answer.contains("右边按钮以显示"));
        call(web, "shareWeChat", "", "");
        assertEquals(View.GONE, shareIcon.getVisibility());

        // onPageConfigurations with canShare "1" stores the "firend" and "circle" share objects. A
        // later call without these objects keeps the stored ones. On the sheet, the
        // weixin_frend_layout row sends the "circle" object (title C) with scene 1.
        call(web, "onPageConfigurations", "{\"canShare\":\"1\","
                + "\"firend\":{\"shareURL\":\"http://h5.example/f\",\"shareTitle\":\"F\",\"shareDescription\":\"f\",\"shareImageURL\":\"" + img + "\"},"
                + "\"circle\":{\"shareURL\":\"http://h5.example/c\",\"shareTitle\":\"C\",\"shareDescription\":\"c\",\"shareImageURL\":\"" + img + "\"}}", "");
        call(web, "onPageConfigurations", "{\"canShare\":\"1\"}", "");    // no share objects: the earlier ones stay
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        shareIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_frend_layout).performClick();
        Intent wx = toWeChat();
        assertEquals("C", wx.getStringExtra("_wxobject_title"));
        assertEquals("http://h5.example/c", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // shareWeChatContent opens the sheet at once, without the icon; its weixin_layout row
        // sends the given content with scene 0.
        call(web, "shareWeChatContent", "{\"link\":\"http://h5.example/b\",\"title\":\"B\",\"desc\":\"b\",\"imgUrl\":\"" + img + "\"}", "");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.weixin_layout).performClick();
        wx = toWeChat();
        assertEquals("B", wx.getStringExtra("_wxobject_title"));
        assertEquals("b", wx.getStringExtra("_wxobject_description"));
        assertEquals("http://h5.example/b", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // showDownload shows the download icon; a tap opens its imgUrl with ACTION_VIEW. Empty
        // data hides the icon.
        call(web, "showDownload", "{\"imgUrl\":\"http://h5.example/plan.pdf\"}", "");
        assertEquals(View.VISIBLE, downIcon.getVisibility());
        downIcon.performClick();
        Intent view = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://h5.example/plan.pdf", view.getDataString());
        call(web, "showDownload", "", "");
        assertEquals(View.GONE, downIcon.getVisibility());
    }

    /** J31 downloads (HBDownloadListener: pdf only with appDownload=true, http only), pay links, back off a pdf page. */
    @Test
    public void bridgePageDownloadsLinksAndBack() throws Exception {
        HBJSBridgeWebViewActivity a = bridge("http://h5.example/hb");
        WebView web = a.findViewById(R.id.web_view);
        // The download listener hands an http(s) file to ACTION_VIEW. A pdf is passed on only when
        // its url contains appDownload=true, and a non-http scheme such as ftp starts nothing.
        DownloadListener dl = shadowOf(web).getDownloadListener();
        dl.onDownloadStart("https://h5.example/f.doc", "ua", "attachment;fileName=f.doc", "application/msword", 10);
        assertEquals("https://h5.example/f.doc", Host.nextStarted().getDataString());
        dl.onDownloadStart("https://h5.example/p.pdf", "ua", "attachment;fileName=p.pdf", "application/pdf", 10);
        assertNull(Host.nextStarted());
        dl.onDownloadStart("https://h5.example/p.pdf?appDownload=true", "ua", "attachment;fileName=p.pdf", "application/pdf", 10);
        assertEquals("https://h5.example/p.pdf?appDownload=true", Host.nextStarted().getDataString());
        dl.onDownloadStart("ftp://h5.example/f.doc", "ua", "", "application/msword", 10);
        assertNull(Host.nextStarted());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A pay link returns true whether or not some app takes it. checkActivities is reset
        // afterwards so later intents resolve again.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx2"));
        assertEquals("weixin://wap/pay?prepayid=wx2", Host.nextStarted().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);    // no app takes the pay link
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx3"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // the page, then a pdf it links to, are in the view's history (the host's part)
        shadowOf(web).pushEntryToHistory("http://h5.example/hb?version=4");
        // A pdf link returns false, so the view loads it and it becomes a history entry.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://h5.example/plan.pdf"));
        shadowOf(web).pushEntryToHistory("http://h5.example/plan.pdf");
        // Both icons are shown while the pdf is open, so the back press below can be seen hiding
        // them.
        call((BridgeWebView) web, "showDownload", "{\"imgUrl\":\"http://h5.example/plan.pdf\"}", "");
        call((BridgeWebView) web, "shareWeChat", "{\"link\":\"http://h5.example/a\"}", "");
        a.findViewById(R.id.back_iv).performClick();     // back off the pdf: its icons go, the page stays
        assertEquals(View.GONE, a.findViewById(R.id.iv_title_right_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_title_right).getVisibility());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back_iv).performClick();     // back on the first page closes it
        assertTrue(a.isFinishing());
        // A page whose url is not yet in the view's history finishes on the first back press.
        HBJSBridgeWebViewActivity b = bridge("http://h5.example/slow");
        b.findViewById(R.id.back_iv).performClick();     // back before the page is in the history
        assertTrue(b.isFinishing());
    }

    /** J31 file chooser (HBRemoteWebChromeClient): album pick and camera shot answer the page; the camera first needs its permission. */
    @Test
    public void bridgePageFileChooser() throws Exception {
        HBJSBridgeWebViewActivity a = bridge("http://h5.example/upload");
        WebView web = a.findViewById(R.id.web_view);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Single-element arrays let the anonymous callback record the last value it received and
        // how many times it was called. The count shows that each chooser is answered exactly
        // once.
        final Uri[][] got = new Uri[1][];
        final int[] answers = {0};
        ValueCallback<Uri[]> cb = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
                answers[0]++;
            }
        };

        // onShowFileChooser returns true and shows a choice dialog. The album row starts
        // ACTION_PICK for a result, and the picked uri reaches the page as a one-element array.
        assertTrue(chrome.onShowFileChooser(web, cb, null));
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_tv).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers[0]);
        assertEquals(picked, got[0][0]);

        // no camera permission: it is asked for and the page gets an empty answer at once
        chrome.onShowFileChooser(web, cb, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_tv).performClick();
        assertEquals(2, answers[0]);
        assertNull(got[0]);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // with the permission: the camera app writes to the address the intent names, and the page gets that address
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(web, cb, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_tv).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the content uri the camera app is meant to fill. The test writes 3 bytes
        // there, as a camera would, and then reads them back through the uri the page received.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(3, answers[0]);
        assertEquals(output, got[0][0]);
        try (InputStream in = a.getContentResolver().openInputStream(got[0][0])) {
            assertEquals(3, in.available());
        }
        // a camera app that hands back no intent: the page still gets the address it wrote to
        chrome.onShowFileChooser(web, cb, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_tv).performClick();
        camera = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(4, answers[0]);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), got[0][0]);
    }

    /** J32 ShareUtils.shareWXin: the web-page message with its fetched thumbnail reaches WeChat only when it is there. */
    @Test
    public void shareToWeChatAndPayAnswer() throws Exception {
        // A plain Activity is enough as the host, since shareWXin is given only an activity plus
        // the share fields.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareUtils().init().shareWXin(host, ShareUtils.ShareType.FRIEND, "http://h5.example/n", img, "资讯", "今日");
        Host.settle(1500);
        assertNull(Host.nextStarted());   // no WeChat: the SDK sends nothing

        installWeChat();
        // The FRIEND share type sends scene 1 with an empty transaction, unlike the page's sheet,
        // which sends "1".
        new ShareUtils().init().shareWXin(host, ShareUtils.ShareType.FRIEND, "http://h5.example/n", img, "资讯", "今日");
        Intent wx = toWeChat();
        assertEquals("资讯", wx.getStringExtra("_wxobject_title"));
        assertEquals("今日", wx.getStringExtra("_wxobject_description"));
        assertEquals("http://h5.example/n", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("", wx.getStringExtra("_wxapi_basereq_transaction"));
        assertTrue(wx.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        // WeChat answers a payment: the pay entry takes it and closes
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        resp.prepayId = "wx-prepay-1";
        // The arguments are built the way WeChat would send a pay reply, addressed to
        // WXPayEntryActivity. The intent Host recorded gets the "wx_token_key" extra before it is
        // launched, since an intent without WeChat's extras, as the last check shows, does not
        // finish the entry.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new android.os.Bundle();
        resp.toBundle(args.bundle);
        args.content = "weixin://sendresp?appid=YOUR_WX_PAY_APP_ID";
        args.targetPkgName = host.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        assertTrue(MMessageActV2.send(host, args));
        Intent answer = Host.nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXPayEntryActivity pay = Host.launch(answer);
        assertTrue(pay.isFinishing());

        // an intent that did not come from WeChat is not taken
        WXPayEntryActivity other = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertFalse(other.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the seeded account in on the login screen the app opened (or a new one), as its user would. */
    private static void signIn(Intent toLogin) throws Exception {
        // Launches the login screen the app started, or a new one, types the seeded phone and
        // password, and logs in. The 1500 ms settle lets the login reply arrive before the screen
        // is checked as finished.
        LoginActivity login = Host.launch(toLogin != null ? toLogin
                : new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((BDTPhoneInputLayout) login.findViewById(R.id.phone_num)).edt_input.setText("13800000000");
        ((BDTPassInputLayout) login.findViewById(R.id.pass_num)).edt_input.setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        Host.settle(1500);
        assertTrue(login.isFinishing());
        assertFalse(UserConfig.isLogout());
        // Drains every intent started during login, so the next Host.nextStarted() call reads only
        // what the page started.
        while (Host.nextStarted() != null) {
            // what the login screen started is not the page's
        }
    }

    private static WebViewActivity web(String url, String title) {
        return open(WebViewActivity.class, url, title);
    }

    private static HBJSBridgeWebViewActivity bridge(String url) {
        return open(HBJSBridgeWebViewActivity.class, url, null);
    }

    /**
     * Builds the page with "url" and a possibly null "title" extra. The 300 ms settle lets the
     * first load and any posted setup run before the test reads the view.
     */
    private static <T extends Activity> T open(Class<T> c, String url, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("url", url).putExtra("title", title);
        T a = Robolectric.buildActivity(c, i).setup().get();
        Host.settle(300);
        return a;
    }

    /** The system WebView the X5 view wraps when no X5 core is there. */
    private static WebView sys(WebViewActivity a) {
        // With no X5 core present, getView() returns the system WebView. Robolectric shadows that
        // view, which gives access to the loaded urls, clients and JavaScript interfaces.
        com.tencent.smtt.sdk.WebView x5 = a.findViewById(R.id.web_view);
        return (WebView) x5.getView();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
    }

    /** A page's call of a @JavascriptInterface method, made on a JS thread as the WebView does. */
    private static Object page(final Object js, String name, final Object... args) throws Exception {
        // Finds a declared method by name, argument count and @JavascriptInterface annotation; if
        // several match, the last one found is used. A missing method fails the assert, which
        // carries its name. Exceptions from the call are wrapped so onJsThread rethrows them on
        // the test thread.
        Method found = null;
        for (Method m : js.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        assertNotNull(name, found);
        found.setAccessible(true);
        final Method m = found;
        final Object[] out = new Object[1];
        onJsThread(new Runnable() {
            @Override
            public void run() {
                try {
                    out[0] = m.invoke(js, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return out[0];
    }

    /** A page's WebViewJavascriptBridge.callHandler(name, data, callback), as it reaches the native port. */
    private static void call(BridgeWebView web, final String name, final String data, final String cbId) throws Exception {
        // Sends the handler name, the data and the callback id straight to the bridge's native
        // port, the way a page's callHandler reaches native code. The tests pass "" when they need
        // no callback.
        final BridgeWebView.NativePort port = web.getNativePort();
        onJsThread(new Runnable() {
            @Override
            public void run() {
                port.send(name, data, cbId);
            }
        });
    }

    /**
     * Runs r on a new thread named "JavaBridge" and waits for it to end. Any uncaught error is
     * rethrown on the test thread as an AssertionError, so a failed call fails the test. The 300
     * ms settle then runs whatever the call posted to the main looper.
     */
    private static void onJsThread(Runnable r) throws Exception {
        final Throwable[] err = new Throwable[1];
        Thread t = new Thread(r, "JavaBridge");
        t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread th, Throwable e) {
                err[0] = e;
            }
        });
        t.start();
        t.join();
        if (err[0] != null) {
            throw new AssertionError(err[0]);
        }
        Host.settle(300);
    }

    /** Makes WeChat (as the SDK knows it: its package with its signing certificate) present on the device. */
    private static void installWeChat() throws Exception {
        // Reads the SDK's own WX_APP_SIGNATURE field through reflection, so the installed
        // package's signature matches what the SDK compares. The package also gets an
        // ApplicationInfo with the same package name.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = WX;
        pi.signatures = new Signature[]{new Signature((String) f.get(null))};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = WX;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** The intent the app (through the SDK) handed to WeChat, once the thumbnail is fetched (at most ~15 s). */
    private static Intent toWeChat() {
        // At most 30 rounds of a 500 ms settle. Each round drains every started intent and returns
        // the first one whose component belongs to the WeChat package; intents for other targets
        // are dropped on the way.
        for (int round = 0; round < 30; round++) {
            Host.settle(500);
            for (Intent i = Host.nextStarted(); i != null; i = Host.nextStarted()) {
                if (i.getComponent() != null && WX.equals(i.getComponent().getPackageName())) {
                    return i;
                }
            }
        }
        throw new AssertionError("nothing was handed to WeChat");
    }
}
