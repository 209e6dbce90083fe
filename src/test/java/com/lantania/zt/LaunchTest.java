package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lantania.tool.config.BaseConfig;
import com.lantania.zt.activity.FlashActivity;
import com.lantania.zt.activity.GuideActivity;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MainActivity;
import com.lantania.zt.activity.WebViewActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.fragment.ADFragment;
import com.lantania.zt.fragment.HealthFragment;
import com.lantania.zt.fragment.HomeFragment;
import com.lantania.zt.fragment.InsFragment;
import com.lantania.zt.fragment.MineFragment;
import com.lantania.zt.widget.AppUpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    /** State of an app that went through the first launch and already knows the backend's policy version. */
    private static void launchedBefore(String privacyVersion) {
        UserConfig.setFirstPrivacy(false);
        UserConfig.setHasNewPrivacy(false);
        UserConfig.setCurrentPrivacy(privacyVersion);
        UserConfig.setHasPermissionTips(false);
        UserConfig.setLastVersion(4);
    }

    /** The activities started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        for (Intent i = Host.nextStarted(); i != null; i = Host.nextStarted()) {
            out.add(0, i);
        }
        return out;
    }

    /** The simple class names of the activities started since the last call, oldest first. */
    private static String startedNames() {
        StringBuilder b = new StringBuilder();
        for (Intent i : started()) {
            b.append(b.length() == 0 ? "" : ",").append(i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        return b.toString();
    }

    /** Runs the looper until the condition holds (the stand-ins answer from other threads), failing after ~30 s of looper time. */
    private static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("waited for " + what, Host.until(condition));
    }

    /** Waits until the launch ad's picture is shown (its skip label appears). */
    private static void waitForAd(FlashActivity flash) {
        waitFor("the launch ad", () -> {
            View skip = flash.findViewById(R.id.tv_ad_skip);
            return skip != null && skip.getVisibility() == View.VISIBLE;
        });
    }

    /** The AppUpdateDialog now showing, or null. */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AppUpdateDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** J1 first launch: the privacy dialog shows the bundled policy with its two titles. */
    @Test
    public void firstLaunchShowsPrivacyDialogWithSeededPolicy() {
        Robolectric.buildActivity(FlashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.notice_content_tv)).getText().toString();
        assertTrue(text.contains("《隐私政策》"));
        assertTrue(text.contains("《用户协议》"));
    }

    /** J1 first launch: agree -> permission notice -> guide (skip on page 1, or start on page 4) -> MainActivity. */
    @Test
    public void firstLaunchAgreePermissionGuideMain() throws Exception {
        UserConfig.setHasAddressPermission(false); // turned off on an earlier launch closed before its notice was confirmed
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.notice_ok).performClick();
        Host.settle(300);
        assertFalse(privacy.isShowing());
        assertFalse(UserConfig.isFirstPrivacy());
        assertFalse(UserConfig.hasNewPrivacy());

        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission != privacy && permission.isShowing());
        assertNull("no screen before the notice is confirmed", Host.nextStarted());
        assertEquals(R.drawable.icon_switch_close_blue, shadowOf(((ImageView) permission.findViewById(R.id.address_img)).getDrawable()).getCreatedFromResId());
        permission.findViewById(R.id.ok).performClick();
        Host.settle(300);
        assertFalse(UserConfig.hasPermissionTips());

        Intent guideIntent = Host.nextStarted();
        assertEquals(GuideActivity.class.getName(), className(guideIntent));
        assertTrue(flash.isFinishing());

        // Page 1: skip.
        GuideActivity guide = Host.launch(guideIntent);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.findViewById(R.id.skip_tv).performClick();
        assertEquals(4, UserConfig.getLastVersion());
        assertEquals(MainActivity.class.getName(), className(Host.nextStarted()));
        assertTrue(guide.isFinishing());

        // Page 4: start; a token stored before is dropped by the start button.
        UserConfig.setLastVersion(0);
        BaseConfig.setUserToken("old-token");
        guide = Host.launch(guideIntent);
        pager = guide.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        Host.settle(300);
        pager.findViewById(R.id.tiyan_btn).performClick();
        assertEquals(4, UserConfig.getLastVersion());
        assertTrue(UserConfig.isLogout());
        assertEquals(MainActivity.class.getName(), className(Host.nextStarted()));
        assertTrue(guide.isFinishing());
    }

    /** J1 first launch: disagreeing closes the splash, stores no consent and opens nothing. */
    @Test
    public void firstLaunchDisagreeCloses() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_out).performClick();
        Host.settle(300);
        assertTrue(flash.isFinishing());
        assertTrue(UserConfig.isFirstPrivacy());
        assertTrue(UserConfig.hasPermissionTips());
        assertNull(Host.nextStarted());
    }

    /** J2 later launch: /api/app/config with a new policy version shows the dialog again with the server's text. */
    @Test
    public void laterLaunchNewPrivacyVersionShowsDialogAgain() {
        launchedBefore("1");
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("2", UserConfig.getCurrentPrivacy());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.notice_content_tv)).getText().toString();
        assertTrue(text, text.startsWith("欢迎使用本应用"));
        assertNull(flash.getSupportFragmentManager().findFragmentById(R.id.fg_adFragment));

        dialog.findViewById(R.id.notice_ok).performClick();
        assertFalse(UserConfig.hasNewPrivacy());
        waitForAd(flash);

        // a stored tip whose title the text lacks is left plain; the dialog still opens
        UserConfig.setHasNewPrivacy(true);
        UserConfig.setCurrentPrivacyTips(new HashSet<>(Arrays.asList("用户协议;http://x/a", "会员条款;http://x/b")));
        Robolectric.buildActivity(FlashActivity.class).setup();
        waitFor("the privacy dialog again", () -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J2 later launch: the known policy version goes to the ad, which counts down and then opens MainActivity. */
    @Test
    public void laterLaunchAdCountsDownToMain() {
        launchedBefore("2");
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitForAd(flash);
        assertNull("no privacy dialog", ShadowDialog.getLatestDialog());
        assertTrue(flash.getSupportFragmentManager().findFragmentById(R.id.fg_adFragment) instanceof ADFragment);
        TextView skip = flash.findViewById(R.id.tv_ad_skip);
        assertTrue(skip.getText().toString(), skip.getText().toString().startsWith("跳过"));
        assertNull("the ad stays while counting", Host.nextStarted());

        Host.settle(4000);
        List<Intent> opened = started();
        assertEquals("opened once", 1, opened.size());
        assertEquals(MainActivity.class.getName(), className(opened.get(0)));
        assertEquals(0, opened.get(0).getIntExtra(MainActivity.VALUE_SELECT, -1));
        assertTrue(flash.isFinishing());
    }

    /** J2 later launch: skipping the ad opens MainActivity at once; tapping it opens MainActivity and the ad's link. */
    @Test
    public void laterLaunchAdSkippedOrTapped() {
        launchedBefore("2");
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitForAd(flash);
        flash.findViewById(R.id.tv_ad_skip).performClick();
        assertEquals("MainActivity", startedNames());
        assertTrue(flash.isFinishing());
        Host.settle(4000);
        assertEquals("the countdown does not open it again", "", startedNames());

        FlashActivity flash2 = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitForAd(flash2);
        flash2.findViewById(R.id.img_ad_image).performClick();
        List<Intent> opened = started();
        assertEquals(2, opened.size());
        assertEquals(MainActivity.class.getName(), className(opened.get(0)));
        Intent web = opened.get(1);
        assertEquals(WebViewActivity.class.getName(), className(web));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(Host.backend.baseUrl() + "/h5/activity/spring"));
        assertTrue(flash2.isFinishing());
        Host.settle(4000);
        assertEquals("", startedNames());
    }

    /** J3 deep link into a running app: FlashActivity hands optType, isNeedLogin and url to MainActivity, which asks for login first. */
    @Test
    public void deepLinkIntoRunningAppOpensUrlAfterLogin() throws Exception {
        String url = Host.backend.baseUrl() + "/h5/activity/spring";
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("ztapp://open?optType=1&isNeedLogin=true&url=" + Uri.encode(url)));
        ActivityController<FlashActivity> c = Robolectric.buildActivity(FlashActivity.class, view);
        shadowOf(c.get()).setIsTaskRoot(false);
        FlashActivity flash = c.setup().get();
        assertTrue(flash.isFinishing());
        Intent main = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), className(main));
        assertEquals("1", main.getStringExtra("optType"));
        assertTrue(main.getBooleanExtra("isNeedLogin", false));
        assertEquals(url, main.getStringExtra("url"));

        // Logged out: the login screen comes instead of the page.
        Host.launch(main);
        assertEquals("LoginActivity", startedNames());

        // Logged in: the page opens.
        BaseConfig.setUserToken("some-token");
        Host.launch(main);
        List<Intent> opened = started();
        assertEquals(1, opened.size());
        assertEquals(WebViewActivity.class.getName(), className(opened.get(0)));
        assertEquals(url, opened.get(0).getStringExtra("url"));
    }

    /** J3 push into a running app: push extras reach MainActivity, which opens pushUrl; view_select and showLogin act too. */
    @Test
    public void pushIntoRunningAppAndMainExtras() throws Exception {
        String pushUrl = Host.backend.baseUrl() + "/h5/notice";
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class)
                .putExtra("isPush", true).putExtra("pushUrl", pushUrl)
                .putExtra("pushType", "2").putExtra("isPushNeedLogin", false);
        ActivityController<FlashActivity> c = Robolectric.buildActivity(FlashActivity.class, push);
        shadowOf(c.get()).setIsTaskRoot(false);
        c.setup();
        assertTrue(c.get().isFinishing());
        Intent main = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), className(main));
        assertTrue(main.getBooleanExtra("isPush", false));
        assertEquals(pushUrl, main.getStringExtra("pushUrl"));

        Host.launch(main);
        List<Intent> opened = started();
        assertEquals(1, opened.size());
        assertEquals(WebViewActivity.class.getName(), className(opened.get(0)));
        assertEquals(pushUrl, opened.get(0).getStringExtra("url"));

        // view_select 3 shows the Mine tab; showLogin opens the login screen.
        MainActivity m = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.VALUE_SELECT, 3).putExtra("showLogin", true));
        Host.settle(300);
        Fragment mine = m.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName());
        assertNotNull(mine);
        assertTrue(mine.isVisible());
        assertNull(m.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()));
        assertEquals("LoginActivity", startedNames());
    }

    /** J3 cold start from a link: FlashActivity passes the link through the ad screen to MainActivity. */
    @Test
    public void deepLinkColdStartPassesThroughAd() {
        launchedBefore("2");
        String url = Host.backend.baseUrl() + "/h5/activity/spring";
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("ztapp://open?optType=2&isNeedLogin=false&url=" + Uri.encode(url)));
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, view).setup().get();
        waitForAd(flash);
        flash.findViewById(R.id.tv_ad_skip).performClick();
        Intent main = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), className(main));
        assertEquals("2", main.getStringExtra("optType"));
        assertEquals(url, main.getStringExtra("url"));
        assertFalse(main.getBooleanExtra("isNeedLogin", true));
    }

    /** J4 main tabs: Home / Insurance / Health / Mine switch, the update check shows its dialog, back twice exits. */
    @Test
    public void mainTabsUpdateCheckAndBackTwice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the update dialog (backend has version 5)", () -> updateDialog() != null);
        Dialog update = updateDialog();
        update.findViewById(R.id.close_update_iv).performClick();
        assertFalse(update.isShowing());

        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        assertTrue(home.isVisible());
        main.findViewById(R.id.btn_ins).performClick();
        Host.settle(300);
        Fragment ins = main.getSupportFragmentManager().findFragmentByTag(InsFragment.class.getSimpleName());
        assertTrue(ins.isVisible());
        assertFalse(home.isVisible());
        main.findViewById(R.id.btn_health).performClick();
        Host.settle(300);
        Fragment health = main.getSupportFragmentManager().findFragmentByTag(HealthFragment.class.getSimpleName());
        assertTrue(health.isVisible());
        assertFalse(ins.isVisible());
        main.findViewById(R.id.btn_mine).performClick();
        Host.settle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getSimpleName()).isVisible());
        assertFalse(health.isVisible());
        main.findViewById(R.id.btn_home).performClick();
        Host.settle(300);
        assertTrue("the same fragment shown again", home.isVisible());
        int orange = main.getResources().getColor(R.color.color_orange);
        assertEquals(orange, ((TextView) main.findViewById(R.id.home_tv)).getCurrentTextColor());
        assertFalse(orange == ((TextView) main.findViewById(R.id.mine_tv)).getCurrentTextColor());

        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The app reads the wall clock, so the pause is a real one.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse("2.1 s later: the hint again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Rule: FlashActivity's order is privacy -> permission -> guide -> ad, each step only while it is pending. */
    @Test
    public void flashLaunchOrder() {
        // Consent given, permission notice pending: the notice comes first.
        launchedBefore("2");
        UserConfig.setHasPermissionTips(true);
        UserConfig.setLastVersion(0);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitFor("the permission notice", () -> ShadowDialog.getLatestDialog() != null);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertNotNull(permission.findViewById(R.id.ok));
        assertNull(Host.nextStarted());
        permission.findViewById(R.id.ok).performClick();
        assertEquals(GuideActivity.class.getName(), className(Host.nextStarted()));
        assertTrue(flash.isFinishing());

        // Guide not seen yet: the guide, no ad.
        FlashActivity flash2 = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Host.settle(1000);
        assertEquals(GuideActivity.class.getName(), className(Host.nextStarted()));
        assertNull(flash2.getSupportFragmentManager().findFragmentById(R.id.fg_adFragment));

        // All done: the ad, added once although both the fade-in and the config reply end.
        UserConfig.setLastVersion(4);
        FlashActivity flash3 = Robolectric.buildActivity(FlashActivity.class).setup().get();
        waitForAd(flash3);
        Host.settle(1000);
        int ads = 0;
        for (Fragment f : flash3.getSupportFragmentManager().getFragments()) {
            ads += f instanceof ADFragment ? 1 : 0;
        }
        assertEquals(1, ads);
        assertEquals("", startedNames());
    }

    /** Rule AppUpdateDialog: a newer inner version shows the dialog (forced hides close), the same or older shows none. */
    @Test
    public void updateVersionComparison() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
        SharedPreferences updateState = RuntimeEnvironment.getApplication().getSharedPreferences("updateState", Context.MODE_PRIVATE);

        // Installed 4, backend 5, not forced: shown with its close button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the update dialog", () -> updateDialog() != null);
        Dialog d = updateDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.close_update_iv).getVisibility());
        assertEquals("新版本 1.1.0", ((TextView) d.findViewById(R.id.update_desc_tv)).getText().toString());
        d.dismiss();

        // Installed 5 (same) and 6 (newer than the backend): none; the user's own check says so.
        for (int installed : new int[]{5, 6}) {
            info.setLongVersionCode(installed);
            info.versionCode = installed;
            ShadowDialog.reset();
            ShadowToast.reset();
            updateState.edit().clear().commit();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("the version reply", () -> updateState.getBoolean("isRequstFinished", false));
            Host.settle(300);
            assertNull("installed " + installed, updateDialog());
            assertFalse(updateState.getBoolean("isNeedUpdate", true));
            new AppUpdateDialog(main).check(true);
            waitFor("the user's check", () -> "当前版本为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(updateDialog());
        }

        // Forced update from a backend whose newest version is forced: no close button, back does not cancel.
        info.setLongVersionCode(4);
        info.versionCode = 4;
        Host.withSeed(seed -> seed.getAsJsonObject("appVersion").addProperty("forceUpdate", "1"), () -> {
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("the forced update dialog", () -> updateDialog() != null);
            Dialog forced = updateDialog();
            assertEquals(View.GONE, forced.findViewById(R.id.close_update_iv).getVisibility());
            forced.onBackPressed();
            assertTrue(forced.isShowing());
        });
    }
}
