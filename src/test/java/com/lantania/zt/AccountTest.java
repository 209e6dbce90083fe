package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lantania.zt.activity.BindUserInfoActivity;
import com.lantania.zt.activity.FindPasswordActivity;
import com.lantania.zt.activity.FindPasswordNextActivity;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.PersonalInfoActivity;
import com.lantania.zt.activity.RegisteActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.widget.BDTCodeInputLayout;
import com.lantania.zt.widget.BDTPassInputLayout;
import com.lantania.zt.widget.BDTPhoneInputLayout;
import com.lantania.zt.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Account jobs J5-J9: register, password and SMS login, WeChat login and bind, find password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        // UserConfig/BaseConfig keep their first preferences object in static fields, so a login
        // made by an earlier test in this JVM would still show: start logged out.
        UserConfig.saveUserInfo(null);
        UserConfig.setUserPhone("");
        UserConfig.setWxBindState(false);
        ShadowToast.reset();
    }

    /** Runs the looper while the stand-ins answer, until the condition holds (at most ~10 s of real time). */
    private static void until(BooleanSupplier condition) {
        assertTrue("timed out", Host.until(condition));
    }

    /** Waits for this toast (toasts are cleared before, so an earlier equal one does not count). */
    private static void untilToast(final String text) {
        until(() -> text.equals(toast()));
        ShadowToast.reset();
    }

    /** Taps a view after clearing the toasts shown so far. */
    private static void tap(View v) {
        ShadowToast.reset();
        v.performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends View> T find(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The image-captcha dialog now showing, or null. */
    private static Dialog captchaDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.code_edt) != null) {
                return d;
            }
        }
        return null;
    }

    /** Waits for the captcha dialog with its image loaded from the stand-in. */
    private static Dialog untilCaptchaShown() {
        until(() -> captchaDialog() != null
                && ((ImageView) captchaDialog().findViewById(R.id.code_iv)).getDrawable() != null);
        return captchaDialog();
    }

    /** Types the code the stand-in drew last into the captcha dialog and confirms it. */
    private static void answerCaptcha(Dialog d) {
        ((EditText) d.findViewById(R.id.code_edt)).setText(Host.backend.lastCaptchaCode());
        tap(d.findViewById(R.id.ok_tv));
    }

    /** Taps "get code" of a code field and answers the captcha: the stand-in sends an SMS code. */
    private static String getSmsCode(BDTCodeInputLayout codeInput, String phone) {
        tap(codeInput.code_input_get);
        Dialog d = untilCaptchaShown();
        answerCaptcha(d);
        untilToast("短信验证码已发送，请注意查收");
        assertFalse(d.isShowing());
        assertNotNull(Host.backend.lastSmsCode(phone));
        return Host.backend.lastSmsCode(phone);
    }

    private static void typeRegister(RegisteActivity a, String phone, String code, String pass, String confirm) {
        ((BDTPhoneInputLayout) find(a, R.id.registe_phone_input)).edt_input.setText(phone);
        ((BDTCodeInputLayout) find(a, R.id.registe_code_input)).edt_input.setText(code);
        ((BDTPassInputLayout) find(a, R.id.registe_pass_input)).edt_input.setText(pass);
        ((BDTPassInputLayout) find(a, R.id.registe_confirm_pass_input)).edt_input.setText(confirm);
    }

    /** LoginActivity's "register" link: RegisteActivity started for result 10 and brought up. */
    private static ShadowActivity.IntentForResult openRegister(LoginActivity login) {
        tap(find(login, R.id.to_regist_tv));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisteActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
        return started;
    }

    /** J5 register: free phone -> captcha -> SMS code -> /api/user/register -> logged in; the login screen that opened it closes. */
    @Test
    public void registerLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisteActivity reg = Host.launch(openRegister(login).intent);

        String phone = Host.freshPhone();
        BDTCodeInputLayout code = find(reg, R.id.registe_code_input);
        ((BDTPhoneInputLayout) find(reg, R.id.registe_phone_input)).edt_input.setText(phone);
        assertTrue(code.code_input_get.isEnabled());
        String sms = getSmsCode(code, phone);

        typeRegister(reg, phone, sms, "abc123", "abc123");
        assertTrue(find(reg, R.id.btn_register).isEnabled());
        tap(find(reg, R.id.check_iv));
        tap(find(reg, R.id.btn_register));
        until(reg::isFinishing);

        assertTrue(Host.backend.isRegistered(phone));
        assertEquals("abc123", Host.backend.user(phone).get("password").getAsString());
        assertFalse(UserConfig.isLogout());
        assertEquals(phone, UserConfig.getPhone());
        until(login::isFinishing); // "action_registe"
    }

    /** J5 register rules: taken phone, bad phone, unticked agreement, short code, weak and unequal passwords are refused on screen. */
    @Test
    public void registerRefusesBadInput() {
        RegisteActivity reg = Robolectric.buildActivity(RegisteActivity.class).setup().get();
        View button = find(reg, R.id.btn_register);
        BDTCodeInputLayout code = find(reg, R.id.registe_code_input);

        ((BDTPhoneInputLayout) find(reg, R.id.registe_phone_input)).edt_input.setText("13800000000");
        tap(code.code_input_get);
        untilToast("该手机号码已被占用");
        assertNull(captchaDialog());

        typeRegister(reg, "12345678901", "123456", "abc123", "abc123");
        assertFalse(button.isEnabled());
        assertFalse(code.code_input_get.isEnabled());

        String phone = Host.freshPhone();
        typeRegister(reg, phone, "123456", "abc123", "abc123");
        tap(button);
        assertEquals("请先勾选《用户协议》《隐私政策》", toast());
        tap(find(reg, R.id.protocol_desc));

        String[][] cases = {
                {"12345", "abc123", "abc123", "请输入6位短信验证码"},
                {"123456", "abcdef", "abcdef", "请设置6~12位数字+字母组合密码"},
                {"123456", "abc123", "abc124", "密码输入不一致，请核实重新输入"},
        };
        for (String[] c : cases) {
            typeRegister(reg, phone, c[0], c[1], c[2]);
            tap(button);
            assertEquals(c[3], toast());
        }
        Host.settle(500);
        assertFalse(Host.backend.isRegistered(phone));
        assertTrue(UserConfig.isLogout());
        assertFalse(reg.isFinishing());
    }

    /** J5/J6: the register screen's "login" link hands the typed phone back to LoginActivity (request 10) into its phone field. */
    @Test
    public void registerHandsPhoneBackToLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult started = openRegister(login);
        RegisteActivity reg = Host.launch(started.intent);
        String phone = Host.freshPhone();
        ((BDTPhoneInputLayout) find(reg, R.id.registe_phone_input)).edt_input.setText(phone);
        tap(find(reg, R.id.tv_login));

        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(reg.isFinishing());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals(phone, ((BDTPhoneInputLayout) find(login, R.id.phone_num)).getText());
    }

    private static void typeLogin(LoginActivity a, String phone, String pass) {
        ((BDTPhoneInputLayout) find(a, R.id.phone_num)).edt_input.setText(phone);
        ((BDTPassInputLayout) find(a, R.id.pass_num)).edt_input.setText(pass);
    }

    /** J6 password login: a wrong password shows the server's message; the right one stores token and phone, posts action_login, closes. */
    @Test
    public void passwordLogin() {
        final List<Integer> events = new ArrayList<>();
        Observer<Integer> observer = events::add;
        LiveEventBus.get("action_login", Integer.class).observeForever(observer);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = find(login, R.id.btn_login);

        typeLogin(login, "13800000000", "abc12");
        assertFalse("needs 6 characters", button.isEnabled());
        typeLogin(login, "13800000000", "wrong123");
        tap(button);
        untilToast("手机号或密码错误");
        assertTrue(UserConfig.isLogout());
        assertFalse(login.isFinishing());

        typeLogin(login, "13800000000", "abc12345");
        tap(button);
        until(login::isFinishing);
        assertFalse(UserConfig.isLogout());
        assertEquals("13800000000", UserConfig.getPhone());
        LiveEventBus.get("action_login", Integer.class).removeObserver(observer);
        assertEquals(1, events.size());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** J7 SMS login: an unknown phone is refused; a wrong captcha keeps the dialog, a new image and its code send the SMS, the code logs in. */
    @Test
    public void smsLogin() throws Exception {
        String phone = Host.freshPhone();
        Host.smsLogin(phone, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(find(login, R.id.code_login_layout));
        assertEquals(View.VISIBLE, find(login, R.id.check_layout).getVisibility());
        assertEquals(View.GONE, find(login, R.id.edt_layout).getVisibility());
        BDTPhoneInputLayout phoneInput = find(login, R.id.edt_mobile_id_check);
        BDTCodeInputLayout code = find(login, R.id.edt_code_id_check);

        phoneInput.edt_input.setText(Host.freshPhone());
        tap(code.code_input_get);
        untilToast("账户不存在，请核实账户是否有误");
        assertNull(captchaDialog());

        phoneInput.edt_input.setText(phone);
        tap(code.code_input_get);
        Dialog d = untilCaptchaShown();
        ((EditText) d.findViewById(R.id.code_edt)).setText("####");
        tap(d.findViewById(R.id.ok_tv));
        untilToast("图形验证码错误");
        assertTrue(d.isShowing());
        ImageView image = d.findViewById(R.id.code_iv);
        Drawable old = image.getDrawable();
        tap(image); // a new image: the old captcha is used up
        until(() -> image.getDrawable() != old);
        answerCaptcha(d);
        untilToast("短信验证码已发送，请注意查收");
        assertFalse(d.isShowing());

        code.edt_input.setText(Host.backend.lastSmsCode(phone));
        assertTrue(find(login, R.id.btn_login_check).isEnabled());
        tap(find(login, R.id.btn_login_check));
        until(login::isFinishing);
        assertFalse(UserConfig.isLogout());
        assertEquals(phone, UserConfig.getPhone());
    }

    /** WeChat's answer to the auth request (the host's part): a SendAuth.Resp with the code handed to WXEntryActivity. */
    private static WXEntryActivity wechatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        until(entry::isFinishing);
        return entry;
    }

    /** J8 WeChat login: no WeChat app -> toast; its answer for an unbound openid opens BindUserInfoActivity, SMS binds and logs in, login closes; then the bound openid logs in directly. */
    @Test
    public void wechatLoginAndBind() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(find(login, R.id.wx_login));
        assertEquals("请先安装微信App", toast());
        assertNull(Host.nextStarted());

        String openid = "wx" + Host.freshPhone();
        wechatAnswers(openid);
        assertTrue("login screen taken off the stack", login.isFinishing());
        Intent next = Host.nextStarted();
        assertEquals(BindUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(openid, next.getStringExtra("openId"));
        assertTrue(UserConfig.isLogout());

        BindUserInfoActivity bind = Host.launch(next);
        assertEquals(next.getStringExtra("nickName"), ((TextView) find(bind, R.id.name_tv)).getText().toString());
        // a login screen open meanwhile closes on FINISH_LOGIN_ACTION
        LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = Host.freshPhone();
        ((EditText) find(bind, R.id.phone_input_edit)).setText(phone);
        ((EditText) find(bind, R.id.msg_edt)).setText("123");
        tap(find(bind, R.id.btn_bind));
        assertEquals("请输入6位手机验证码", toast());
        tap(find(bind, R.id.msg_btn));
        Dialog d = untilCaptchaShown();
        answerCaptcha(d);
        until(() -> !d.isShowing());
        assertFalse(find(bind, R.id.msg_btn).isEnabled());
        ((EditText) find(bind, R.id.msg_edt)).setText(Host.backend.lastSmsCode(phone));
        tap(find(bind, R.id.btn_bind));
        until(bind::isFinishing);

        assertEquals(openid, Host.backend.user(phone).get("openid").getAsString());
        assertFalse(UserConfig.isLogout());
        assertEquals(phone, UserConfig.getPhone());
        assertTrue(login2.isFinishing());

        UserConfig.saveUserInfo(null);
        wechatAnswers(openid);
        assertNull(Host.nextStarted());
        assertFalse(UserConfig.isLogout());
        assertTrue(UserConfig.getWxBindState());
    }

    /** J8 PersonalInfoActivity: unbound -> tap asks WeChat, its answer binds (/api/user/bindWx); bound -> confirm unbinds (/api/user/unbindWx). */
    @Test
    public void personalInfoBindsAndUnbindsWechat() throws Exception {
        String phone = Host.freshPhone();
        UserConfig.saveUserInfo(Host.smsLogin(phone, null).data);
        ActivityController<PersonalInfoActivity> screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        PersonalInfoActivity info = screen.get();
        TextView mobile = find(info, R.id.mobile_tv);
        until(() -> mobile.getText().length() > 0);
        assertFalse(UserConfig.getWxBindState());

        tap(find(info, R.id.wx_tv));
        assertEquals("请先安装微信App", toast());
        String openid = "wx" + Host.freshPhone();
        wechatAnswers(openid);
        assertEquals(openid, Host.backend.user(phone).get("openid").getAsString());
        assertTrue(UserConfig.getWxBindState());

        screen.pause().resume(); // back from WeChat: onResume reloads the account data
        TextView wx = find(info, R.id.wx_tv);
        until(() -> "已绑定".contentEquals(wx.getText()));
        tap(wx);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("解除绑定", ((TextView) confirm.findViewById(R.id.ok_tv)).getText().toString());
        tap(confirm.findViewById(R.id.ok_tv));
        until(() -> wx.getText().length() == 0);
        assertEquals("", Host.backend.user(phone).get("openid").getAsString());
    }

    /** J9 find password: unknown phone and wrong code refused; captcha, code -> uuid; weak or unequal new password refused; the new one logs in. */
    @Test
    public void findPassword() throws Exception {
        String phone = Host.freshPhone();
        Host.smsLogin(phone, null);
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        BDTPhoneInputLayout phoneInput = find(find, R.id.phone_input);
        BDTCodeInputLayout code = find(find, R.id.code_input);

        phoneInput.edt_input.setText(Host.freshPhone());
        tap(code.code_input_get);
        untilToast("账户不存在，请核实手机号码是否正确!");
        assertNull(captchaDialog());

        phoneInput.edt_input.setText(phone);
        String sms = getSmsCode(code, phone);
        code.edt_input.setText(sms.equals("000000") ? "111111" : "000000");
        tap(find(find, R.id.btn_submit));
        untilToast("短信验证码错误或已过期");
        assertNull(Host.nextStarted());
        code.edt_input.setText(sms);
        tap(find(find, R.id.btn_submit));
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = Host.nextStarted();
        assertEquals(FindPasswordNextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        assertNotNull(next.getStringExtra("uuid"));

        FindPasswordNextActivity step2 = Host.launch(next);
        BDTPassInputLayout pass = find(step2, R.id.pass_input);
        BDTPassInputLayout confirm = find(step2, R.id.confirm_pass_input);
        View submit = find(step2, R.id.btn_submit);
        pass.edt_input.setText("abcdef");
        confirm.edt_input.setText("abcde");
        assertFalse("needs 6 characters in both", submit.isEnabled());
        assertEquals(View.VISIBLE, confirm.iv_tel_clear.getVisibility());
        confirm.edt_input.setText("");
        assertEquals(View.GONE, confirm.iv_tel_clear.getVisibility());
        confirm.edt_input.setText("abcdef");
        tap(submit);
        assertEquals("请设置6~12位数字+字母组合密码", toast());
        pass.edt_input.setText("new123");
        confirm.edt_input.setText("new124");
        tap(submit); // sent unchecked: the server refuses
        untilToast("两次输入的密码不一致");
        assertFalse(step2.isFinishing());
        confirm.edt_input.setText("new123");
        tap(submit);
        untilToast("密码找回成功，请重新登录");
        assertEquals("new123", Host.backend.user(phone).get("password").getAsString());
        assertTrue(step2.isFinishing());
        Intent toLogin = Host.nextStarted();
        assertEquals(FindPasswordNextActivity.SOUCRE_FIND_PWD, toLogin.getStringExtra(LoginActivity.SOURCE));

        LoginActivity login = Host.launch(toLogin);
        typeLogin(login, phone, "new123");
        tap(find(login, R.id.btn_login));
        until(login::isFinishing);
        assertFalse(UserConfig.isLogout());

        // a preset, locked number (shown masked) is the one handed on
        FindPasswordActivity preset = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
                .putExtra(FindPasswordActivity.MOBILE_ID, phone).putExtra(FindPasswordActivity.MOBILE_ENABLE, false));
        BDTCodeInputLayout presetCode = find(preset, R.id.code_input);
        presetCode.edt_input.setText(getSmsCode(presetCode, phone));
        tap(find(preset, R.id.btn_submit));
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(phone, Host.nextStarted().getStringExtra("phone"));
    }
}
