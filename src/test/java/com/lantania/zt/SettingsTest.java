/*
 * Robolectric tests for the settings screen, the permission switches, the app-update flow, the
 * contact page and the about page. Each test builds real activities, clicks their views, then
 * checks what was started (through Host.nextStarted() or this activity's shadow), which toasts
 * appeared and which dialogs are open. UserConfig is the shared store: tests write the sign-in
 * token, fee switch, permission flags and customer-service contacts into it before building the
 * screen that reads them, and read it back after clicks. setUp makes one config request before
 * every test, so that later backend replies land within a single Host.settle window.
 */
package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantania.tool.config.Constant;
import com.lantania.zt.activity.AboutActivity;
import com.lantania.zt.activity.ContactUsActivity;
import com.lantania.zt.activity.FeedbackActivity;
import com.lantania.zt.activity.PermissionManagementActivity;
import com.lantania.zt.activity.SettingActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.util.AppUpdate.AppUpdateService;
import com.lantania.zt.util.AppUpdate.AppUpdateUtil;
import com.lantania.zt.widget.AppUpdateDialog;
import com.lantania.zt.widget.QrCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Settings, app update, contact us and about (J27-J29). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used for the cache and external-files folders, permission
     * grants, started services and the shadow package manager.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        app = RuntimeEnvironment.getApplication();
        // the first call in a JVM loads the HTTP and JSON classes; made here, later replies arrive within a settle
        ReqUtil.createRestAPI().requestAppConfig().execute();
    }

    /**
     * Pops the next intent Host recorded as started and returns its component class name, or null
     * when nothing was started. Each call consumes one intent, so calls must follow the clicks in
     * the same order.
     */
    private static String startedClass() {
        Intent it = Host.nextStarted();
        return it == null ? null : it.getComponent().getClassName();
    }

    /**
     * Returns the drawable resource id an ImageView's current image was created from, read through
     * its Robolectric shadow. The switches show their state only as an image, so they are checked
     * by this id; any view that is not an ImageView throws ClassCastException.
     */
    private static int iconOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** J27 settings: privacy link, contact/about/permission/feedback rows, and the delete-account page with the token. */
    @Test
    public void settingsRowsOpenTheirPages() throws Exception {
        // Signs in a new number first, so the delete-account row further down finds a user token
        // in UserConfig.
        Host.signIn(Host.freshPhone());
        // The privacy page lives on Host.backend's port on loopback. The stored tip is
        // "label;url": the part before ';' becomes the row label, and the url is handed on
        // unchanged as the web page's "url" extra.
        String link = "http://127.0.0.1:" + Host.backend.port() + "/h5/clause/yinsizhengce";
        // the tips as the start screen stored them from /api/app/config
        UserConfig.setCurrentPrivacyTips(Collections.singleton("《隐私政策》;" + link));
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup privacy = s.findViewById(R.id.protocol_container);
        // The row label drops the book-title brackets of the stored tip, so "《隐私政策》" is shown as
        // "隐私政策".
        assertEquals("隐私政策", ((TextView) privacy.getChildAt(0).findViewById(R.id.label_tv)).getText().toString());
        privacy.getChildAt(0).performClick();
        Intent web = Host.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));

        s.findViewById(R.id.hrhb_setting_ll_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(), startedClass());
        s.findViewById(R.id.hrhb_setting_ll_about_us).performClick();
        assertEquals(AboutActivity.class.getName(), startedClass());
        s.findViewById(R.id.hrhb_setting_ll_permission).performClick();
        assertEquals(PermissionManagementActivity.class.getName(), startedClass());

        // The delete-account row opens Constant.UNREGISTE_URL with "?token=" plus the 32-character
        // user token, and the settings screen then finishes.
        s.findViewById(R.id.unregiste_tv).performClick();
        Intent unregister = Host.nextStarted();
        String token = UserConfig.getUserToken();
        assertEquals(32, token.length());
        assertEquals(Constant.UNREGISTE_URL + "?token=" + token, unregister.getStringExtra("url"));
        assertTrue(s.isFinishing());

        // closing feedback from its reply view (result 1) closes the settings too
        SettingActivity s2 = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s2.findViewById(R.id.hrhb_setting_ll_feedback).performClick();
        // The intent is read from this activity's own shadow rather than from Host, because
        // receiveResult must be given the exact intent the activity started for a result.
        Intent feedback = shadowOf(s2).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        shadowOf(s2).receiveResult(feedback, 1, null);
        assertTrue(s2.isFinishing());
    }

    /** J27 switches and cache: fee-rate switch stored, cache size shown and cleared, permission switches stored. */
    @Test
    public void feeSwitchCacheClearAndPermissionSwitches() throws Exception {
        // Writes 300 KiB into a nested cache subfolder. This gives the size label a non-zero value
        // and gives the clear step a file below the top level to delete.
        File junk = new File(app.getCacheDir(), "pictures/junk.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[300 * 1024]);
        }
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View fee = s.findViewById(R.id.img_setting_switch);
        // On a fresh config the fee switch starts closed. Each click flips
        // UserConfig.getFeeSwitch() and the icon together, so two clicks return to false.
        assertEquals(R.drawable.icon_switch_close, iconOf(fee));
        fee.performClick();
        assertTrue(UserConfig.getFeeSwitch());
        assertEquals(R.drawable.icon_switch_open, iconOf(fee));
        fee.performClick();
        assertFalse(UserConfig.getFeeSwitch());

        TextView size = s.findViewById(R.id.hrhb_setting_tv_huancun);
        // "0K" is the label for an empty cache; any other text shows the 300 KiB file was counted.
        assertNotEquals("0K", size.getText().toString());
        s.findViewById(R.id.hrhb_setting_ll_huancun).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.dialogTexts().contains("确定要清除本地缓存?"));
        ask.findViewById(R.id.yes).performClick();
        // Clearing runs after the dialog's yes button. The 1000 ms settle lets the delete finish
        // and the toast and size label update.
        Host.settle(1000);
        assertFalse(junk.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", size.getText().toString());

        // The message permission is stored as false before the permission screen is built, so its
        // switch starts closed. The call switch is left unset and starts open.
        UserConfig.setHasMsgPermission(false);
        PermissionManagementActivity p = Robolectric.buildActivity(PermissionManagementActivity.class).setup().get();
        assertEquals(R.drawable.icon_switch_close_blue, iconOf(p.findViewById(R.id.msg_img)));
        View call = p.findViewById(R.id.call_img);
        assertEquals(R.drawable.icon_switch_open_blue, iconOf(call));
        call.performClick();
        assertFalse(UserConfig.hasCallPermission());
        assertEquals(R.drawable.icon_switch_close_blue, iconOf(call));
        // The camera flag's starting value is not asserted; it is read first so the check only
        // requires that one click flips it.
        boolean camera = UserConfig.hasCameraPermission();
        p.findViewById(R.id.camera_img).performClick();
        assertEquals(!camera, UserConfig.hasCameraPermission());
        // the call switch now keeps the contact page from dialling
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        contact.findViewById(R.id.contact_us_call_lay).performClick();
        assertEquals("请在App设置中勾选拨打电话权限", ShadowToast.getTextOfLatestToast());
        // With the call switch off, the contact row shows a toast and starts no dial intent.
        assertNull(Host.nextStarted());
    }

    /** J28 app update: check -> dialog -> download by the service with progress -> installer intent. */
    @Test
    public void updateDownloadsApkAndHandsItToInstaller() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The update check replies asynchronously, so the test waits with Host.until until a
        // dialog exists before reading it.
        s.findViewById(R.id.hrhb_setting_ll_update).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog && dialog.isShowing());
        // The version text comes from the update reply served by the backend.
        assertEquals("新版本 1.1.0", ((TextView) dialog.findViewById(R.id.update_desc_tv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_update_iv).getVisibility());

        TextView download = dialog.findViewById(R.id.download_btn);
        // Storage permission is granted before the click, so the download starts instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        assertEquals("已开始下载，请耐心等待！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_layout).getVisibility());
        // Robolectric records the service start but does not run the service. It is built here
        // from that same intent and started with flags 0 and startId 1, which is what drives the
        // download.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
        // Polls at most 20 times, 300 ms apart (about 6 s), until the button shows the install
        // text; the assert below catches a timeout.
        for (int i = 0; i < 20 && !"立即安装".contentEquals(download.getText()); i++) {
            Host.settle(300);
        }
        assertEquals("立即安装", download.getText().toString());
        assertEquals("新版本已下载100%，请稍候...", ((TextView) dialog.findViewById(R.id.notice_tv)).getText().toString());
        assertFalse(AppUpdateService.isDownloading);
        File apk = new File(app.getExternalFilesDir(null), "HBZT/DownLoad/ZT-v1.1.0.apk");
        // The file is saved as "ZT-v" plus the version plus ".apk" under HBZT/DownLoad in the
        // app's external files folder. 262144 bytes is 256 KiB, the size the backend served.
        assertEquals(262144, apk.length());

        // When the download completes, the installer intent is started: ACTION_VIEW with the
        // package-archive MIME type, and a content uri under the app's FileProvider authority.
        Intent install = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(AppUpdateUtil.FILE_PROVIDER_AUTHORITY, install.getData().getAuthority());
        // the downloaded apk is installed directly on the next tap, without another download
        download.performClick();
        assertEquals(install.getData(), Host.nextStarted().getData());
    }

    /** J29 contact us: call with CALL_PHONE -> dial intent; QQ and WeChat QR need stored contacts (and the QQ app). */
    @Test
    public void contactUsCallsQqAndQrCode() throws Exception {
        // CALL_PHONE is granted so the call row starts ACTION_CALL. With no configured mobile, the
        // default number is the one shown and dialled.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactUsActivity c = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("4000-123-456", ((TextView) c.findViewById(R.id.contact_us_call)).getText().toString());
        c.findViewById(R.id.contact_us_call_lay).performClick();
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000-123-456", dial.getDataString());

        c.findViewById(R.id.contact_us_qq_lay).performClick();
        // With no stored QQ number or WeChat QR image, each row only shows a toast.
        assertEquals("客服QQ为空", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.contact_us_wechat_lay).performClick();
        assertEquals("客服二维码为空", ShadowToast.getTextOfLatestToast());

        UserConfig.setCustomerServiceQQ("800012345");
        c.findViewById(R.id.contact_us_qq_lay).performClick();
        // With a number but no QQ package installed, only a toast appears. Once a PackageInfo for
        // that package is installed in the shadow package manager, the row opens the mqqwpa chat
        // uri with the stored number as uin.
        assertEquals("请确保您的手机已安装了手机QQ", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        c.findViewById(R.id.contact_us_qq_lay).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", Host.nextStarted().getDataString());

        // The QR image url points at Host.backend. The WeChat row then shows a QrCodeDialog, which
        // its close icon dismisses.
        UserConfig.setCustomerServiceWeixinQrCode("http://127.0.0.1:" + Host.backend.port() + "/img/qrcode.png");
        c.findViewById(R.id.contact_us_wechat_lay).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof QrCodeDialog && qr.isShowing());
        qr.findViewById(R.id.close_iv).performClick();
        assertFalse(qr.isShowing());

        // a configured number is the one shown
        UserConfig.setCustomerServiceMobile("400-100-2000");
        // A new screen is built so the call label is read again after the mobile number is stored.
        c = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("400-100-2000", ((TextView) c.findViewById(R.id.contact_us_call)).getText().toString());
    }

    /** J29 about: version shown, the agreement link opens the web page. */
    @Test
    public void aboutShowsVersionAndLinks() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is the prefix "版本号 " followed by the version name. The agreement link
        // opens Constant.USER_PROTOCOL as the web page's url.
        assertEquals("版本号 1.0.4", ((TextView) a.findViewById(R.id.tv_about_version)).getText().toString());
        a.findViewById(R.id.tv_agreement).performClick();
        assertEquals(Constant.USER_PROTOCOL, Host.nextStarted().getStringExtra("url"));
    }
}
