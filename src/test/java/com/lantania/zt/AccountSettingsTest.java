/*
 * Drives the account screens for changing phone, binding email and logging out through their views
 * under Robolectric, then checks Host.backend records, UserConfig values and the intents that were
 * started. Each screen test makes a fresh phone and signs it in before building the activity,
 * because the screens read the signed-in account. A test then types into views, clicks, and lets
 * Host.until run the app until a toast, dialog or finishing state appears. The last two tests call
 * the UserConfig.logout and CommonUtil rules directly, with no screen.
 */
package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lantania.tool.config.BaseConfig;
import com.lantania.zt.activity.BindEmailActivity;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MainActivity;
import com.lantania.zt.activity.SetNewTelActivity;
import com.lantania.zt.activity.SettingActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.widget.BDTEmailInputLayout;
import com.lantania.zt.widget.BDTTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.Observer;

/** Account jobs J10-J12 (change phone, bind email, log out) and the account rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from Host's prepared setup.
        Host.standIns();
    }

    /**
     * Compares the text against the latest toast; if no toast was shown yet, text.equals(null) is
     * false, so the condition simply keeps waiting.
     */
    private static BooleanSupplier toast(final String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** J10 change phone: a taken number is refused; a free one gets captcha and SMS code, the change logs out and MainActivity opens the login. */
    @Test
    public void changePhone() throws Exception {
        String oldPhone = Host.freshPhone();
        Host.signIn(oldPhone);
        String newPhone = Host.freshPhone();
        SetNewTelActivity a = Robolectric.buildActivity(SetNewTelActivity.class).setup().get();
        // The old number is shown masked: for 13812345678, substring(0, 3) gives 138 and
        // substring(7) gives 5678, so the field reads 138****5678; this assumes an 11-digit phone.
        assertEquals(oldPhone.substring(0, 3) + "****" + oldPhone.substring(7), a.old_et_tel.getText().toString());
        EditText tel = a.findViewById(R.id.hrhb_set_new_tel_et_tel);

        // a number that already has an account is refused
        tel.setText("13800000000");
        // Asks for a code for the taken number; the refusal comes back as a toast and opens no
        // captcha.
        a.tv_num.performClick();
        Host.until(toast("手机号码已被绑定请更换其他手机号码绑定"));
        // The return value of Host.until is ignored here, so on a timeout it is this assert that
        // fails the test.
        assertEquals("手机号码已被绑定请更换其他手机号码绑定", ShadowToast.getTextOfLatestToast());

        tel.setText(newPhone);
        // A well-formed new number enables the get-code button, while the finish button stays
        // disabled until a code is typed.
        assertTrue(a.tv_num.isEnabled());
        assertFalse(a.tv_wancheng.isEnabled());
        a.tv_num.performClick();
        // The captcha dialog may appear only after a round trip, so the test waits before reading
        // getLatestDialog.
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog vcode = ShadowDialog.getLatestDialog();
        assertTrue(vcode.isShowing());
        // the captcha image is shown once the app has its sid
        Host.until(() -> ((ImageView) vcode.findViewById(R.id.code_iv)).getDrawable() != null);
        ((EditText) vcode.findViewById(R.id.code_edt)).setText(Host.backend.lastCaptchaCode());
        // Confirms with the code the backend drew last, which is why the image must have loaded
        // first.
        vcode.findViewById(R.id.ok_tv).performClick();
        Host.until(toast("短信验证码已下发，请注意查收"));
        assertEquals("短信验证码已下发，请注意查收", ShadowToast.getTextOfLatestToast());
        assertFalse(vcode.isShowing());
        // Once the SMS is sent, the dialog closes and the get-code button is disabled.
        assertFalse(a.tv_num.isEnabled());

        a.et_num.setText(Host.backend.lastSmsCode(newPhone));
        // Typing the SMS code is what enables the finish button.
        assertTrue(a.tv_wancheng.isEnabled());
        a.tv_wancheng.performClick();
        Host.until(toast("修改成功"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The change moves the account: the new phone is registered, the old one is not, and the
        // server session is ended.
        assertTrue(Host.backend.isRegistered(newPhone));
        assertFalse(Host.backend.isRegistered(oldPhone));
        assertFalse(Host.backend.user(newPhone).get("loggedIn").getAsBoolean());
        assertTrue(UserConfig.isLogout());
        // After the logout, the last mobile already holds the new phone, ready for the login
        // screen.
        assertEquals(newPhone, UserConfig.getLastMobile());

        Intent main = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is asked to show the login; launching it must start LoginActivity next.
        assertTrue(main.getBooleanExtra("showLogin", false));
        Host.launch(main);
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    /** J11 bind email: an invalid address is refused without a request; a valid one reaches the stand-in, is stored, and the screen closes. */
    @Test
    public void bindEmail() throws Exception {
        String phone = Host.freshPhone();
        Host.signIn(phone);
        BindEmailActivity a = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        BDTEmailInputLayout input = a.findViewById(R.id.email_input);
        BDTTitleView title = a.findViewById(R.id.title_layout);

        // The address lacks a domain suffix, so it fails the local check; settle(500) gives any
        // stray request time to land, and the stored email stays empty.
        input.setText("li.ming@example");
        // The title bar's right-hand text acts as the submit button.
        title.rightTextClick();
        Host.settle(500);
        assertEquals("请输入正确的邮箱号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", Host.backend.user(phone).get("email").getAsString());

        input.setText("li.ming@example.com");
        title.rightTextClick();
        Host.until(a::isFinishing);
        assertEquals("li.ming@example.com", Host.backend.user(phone).get("email").getAsString());
        assertEquals("li.ming@example.com", UserConfig.getEmail());
        assertTrue(a.isFinishing());
    }

    /** J12 log out: confirming the alert calls /api/user/logout, clears the session, posts "action_logout" and opens the login. */
    @Test
    public void logOut() throws Exception {
        String phone = Host.freshPhone();
        Host.signIn(phone);
        // Sets a push id before logout to prove that this device value survives it.
        UserConfig.setJPushId("push-7");
        final List<Object> events = new ArrayList<>();
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                events.add(o);
            }
        };
        // observeForever needs no lifecycle owner, so the observer stays registered until the
        // finally block removes it; otherwise it would still collect events in later tests.
        LiveEventBus.get("action_logout").observeForever(observer);
        try {
            SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // Tapping exit only opens a confirm alert; nothing is sent until ok_tv is tapped.
            a.tv_exit.performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals("您确定要退出当前账号?", ((TextView) alert.findViewById(R.id.title_tv)).getText().toString());
            alert.findViewById(R.id.ok_tv).performClick();
            Host.until(UserConfig::isLogout);

            assertFalse(Host.backend.user(phone).get("loggedIn").getAsBoolean());
            assertTrue(UserConfig.isLogout());
            assertEquals("", UserConfig.getPhone());
            assertEquals("push-7", UserConfig.getJPushId());
            // Exactly one "action_logout" event is posted per confirmed logout.
            assertEquals(1, events.size());
            assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
            assertTrue(a.isFinishing());
        } finally {
            LiveEventBus.get("action_logout").removeObserver(observer);
        }
    }

    /** Rule UserConfig.logout: device values and the last phone's message ids are kept, the user's values and token go, install_config stays. */
    @Test
    public void logoutKeepsDeviceValues() {
        // Fills both the user values and the device values under one phone, so the test can see
        // which ones logout clears.
        UserConfig.setUserPhone("13911112222");
        UserConfig.setJPushId("push-1");
        UserConfig.setWelCode("W1");
        UserConfig.setLastVersion(4);
        UserConfig.setSysMsgId("13911112222", "31");
        UserConfig.setMyMsgId("13911112222", "32");
        UserConfig.setCustomerServiceMobile("400-100-2000");
        UserConfig.setCustomerServiceQQ("10001");
        UserConfig.setCustomerServiceWeixin("zt-service");
        UserConfig.setCustomerServiceWeixinQrCode("http://qr.example/1.png");
        UserConfig.setCustomerServiceEmail("service@example.com");
        UserConfig.setFittrackUrl("http://fit.example/");
        UserConfig.setDisabledUrl("http://dis.example/");
        UserConfig.setCalculatorUrl("http://calc.example/");
        UserConfig.setEmail("me@example.com");
        UserConfig.setWxOpenId("wx-open-1");
        UserConfig.setFirstPrivacy(false);
        BaseConfig.setUserToken("tok-1");

        UserConfig.logout();

        assertTrue(UserConfig.isLogout());
        assertEquals("", UserConfig.getPhone());
        assertEquals("", UserConfig.getEmail());
        assertEquals("", UserConfig.getWxOpenId());
        // The assets flag reads false after logout even though this test never set it.
        assertFalse(UserConfig.getMyAssetsIsOpen());
        assertEquals("push-1", UserConfig.getJPushId());
        assertEquals("W1", UserConfig.getWelCode());
        assertEquals(4, UserConfig.getLastVersion());
        assertEquals("400-100-2000", UserConfig.getCustomerServiceMobile());
        assertEquals("10001", UserConfig.getCustomerServiceQQ());
        assertEquals("zt-service", UserConfig.getCustomerServiceWeixin());
        assertEquals("http://qr.example/1.png", UserConfig.getCustomerServiceWeixinQrCode());
        assertEquals("service@example.com", UserConfig.getCustomerServiceEmail());
        assertEquals("http://fit.example/", UserConfig.getFittrackUrl());
        assertEquals("http://dis.example/", UserConfig.getDisabledUrl());
        assertEquals("http://calc.example/", UserConfig.getCalculatorUrl());
        // Both the last mobile and the home phone still hold the logged-out number.
        assertEquals("13911112222", UserConfig.getLastMobile());
        assertEquals("13911112222", UserConfig.getHomePhone());
        assertFalse(UserConfig.isFirstPrivacy());
        // the message ids live on under the last phone's key
        UserConfig.setUserPhone("13911112222");
        assertEquals("31", UserConfig.getSysMsgId());
        assertEquals("32", UserConfig.getMyMsgId());
    }

    /** Rules of CommonUtil the account and web screens use: phone and password checks, url parameters, masking. */
    @Test
    public void commonUtilChecks() {
        assertTrue(CommonUtil.isphoneNumber("13812345678"));
        // Each bad case is rejected: null, empty, a second digit of 2, 10 or 12 digits, and
        // embedded spaces.
        for (String bad : new String[]{null, "", "12812345678", "1381234567", "138123456789", "138 1234 5678"}) {
            assertFalse(bad, CommonUtil.isphoneNumber(bad));
        }
        assertTrue(CommonUtil.isPassword("abc123"));
        // Upper-case letters are allowed, and 12 characters is still within range.
        assertTrue(CommonUtil.isPassword("Abcdef123456"));
        // Rejected in turn: null, 5 characters, letters only, digits only, 13 characters, and a
        // space.
        for (String bad : new String[]{null, "abc12", "abcdefgh", "12345678", "abc123abc1234", "abc 123"}) {
            assertFalse(bad, CommonUtil.isPassword(bad));
        }

        // A URL with no query gets "?token=" appended.
        assertEquals("http://h.example/p?token=t1", CommonUtil.addOrReplaceUrlParam("http://h.example/p", "token", "t1"));
        // The first token is replaced in place, the later duplicate is dropped, and a and b keep
        // their order.
        assertEquals("http://h.example/p?a=1&token=t2&b=2",
                CommonUtil.addOrReplaceUrlParam("http://h.example/p?a=1&token=old&b=2&token=x", "token", "t2"));
        // For a hash route, the parameter joins the query inside the fragment, and the value is
        // URL-encoded, so the space becomes %20.
        assertEquals("http://h.example/#/page?x=1&token=a%20b",
                CommonUtil.addOrReplaceUrlParam("http://h.example/#/page?x=1", "token", "a b"));
        // A token that sits before the fragment is replaced there, and the fragment is left
        // untouched.
        assertEquals("http://h.example/?token=n#/page",
                CommonUtil.addOrReplaceUrlParam("http://h.example/?token=o#/page", "token", "n"));
        assertEquals("", CommonUtil.addOrReplaceUrlParam("", "token", "t"));

        // Masking hides the middle four of 11 digits; a shorter string comes back unchanged, and
        // null gives "".
        assertEquals("138****5678", CommonUtil.starMobile("13812345678"));
        assertEquals("12345", CommonUtil.starMobile("12345"));
        assertEquals("", CommonUtil.starMobile(null));
        assertEquals("张*", CommonUtil.starName("张三"));
        // Names keep their first character and, when longer than two characters, their last, with
        // a star for each hidden character; a one-character name stays as it is.
        assertEquals("欧**锋", CommonUtil.starName("欧阳振锋"));
        assertEquals("王", CommonUtil.starName("王"));
        assertEquals("", CommonUtil.starName(null));
    }
}
