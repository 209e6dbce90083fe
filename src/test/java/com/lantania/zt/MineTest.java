package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantania.tool.config.Constant;
import com.lantania.zt.activity.BindEmailActivity;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.activity.MainActivity;
import com.lantania.zt.activity.ManagerInfoActivity;
import com.lantania.zt.activity.PersonalInfoActivity;
import com.lantania.zt.activity.SetNewTelActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.dto.DTOUserInfo;
import com.lantania.zt.param.ParamBindEmail;
import com.lantania.zt.param.ParamBindManager;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.RequestAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        // frames on the clock, so screens that lay out again on every layout still let the looper settle
        ShadowChoreographer.setPaused(true);
    }

    /** J21 mine page: logged out it offers login and still shows the menus; logged in, name, manager and menus. */
    @Test
    public void minePageLoggedOutThenLoggedIn() throws Exception {
        MainActivity main = openMineTab();
        View mine = main.findViewById(R.id.login_layout).getRootView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_layout).getVisibility());
        assertTrue(Host.texts(mine).containsAll(Arrays.asList("登录/注册", "我的保单", "推广费", "我的客户", "帮助中心")));
        main.findViewById(R.id.login_layout).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // a menu that needs a login asks for it first
        menu(main, R.id.menua_recyclerview, 0).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        String phone = "17722010001";
        signIn(phone, "oMine0001");
        main = openMineTab();
        assertEquals(View.GONE, main.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals("微信用户0001", text(main, R.id.username_tv));
        assertEquals("服务经理（王*理）", text(main, R.id.manager_tv));
        assertEquals("mine0001@example.com", UserConfig.getEmail());
        assertEquals("微信用户0001", UserConfig.getUserNickName());
        menu(main, R.id.menua_recyclerview, 0).performClick();
        assertEquals(Host.backend.baseUrl() + "/h5/policies", Host.nextStarted().getStringExtra("url"));
        // the avatar opens the personal info page with the account data
        main.findViewById(R.id.user_iv).performClick();
        Intent info = Host.nextStarted();
        assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(phone, ((DTOUserInfo) info.getSerializableExtra("userInfo")).mobile);
    }

    /** J22 personal info: account data, its links, and a new avatar from the album or the camera cropped and uploaded; a cancelled pick changes nothing. */
    @Test
    public void personalInfoShowsAccountAndUploadsCroppedAvatar() throws Exception {
        String phone = "17722010002";
        signIn(phone, "oMine0002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        Host.settle(1000);
        assertEquals("177****0002", text(a, R.id.mobile_tv));
        assertEquals("微信用户0002", text(a, R.id.nickname_tv));
        assertEquals("mine0002@example.com", text(a, R.id.email_tv));
        assertEquals("已绑定", text(a, R.id.wx_tv));
        assertEquals("王*理", text(a, R.id.manager_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.agent_layout).getVisibility());

        // links: email, phone, nickname (with the current one), the bound manager
        a.findViewById(R.id.email_tv).performClick();
        assertEquals(BindEmailActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.mobile_tv).performClick();
        assertEquals(SetNewTelActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.nickname_tv).performClick();
        assertEquals(Constant.MODIFY_NICKNAME + "?default=微信用户0002", Host.nextStarted().getStringExtra("url"));
        a.findViewById(R.id.manager_tv).performClick();
        assertEquals(ManagerInfoActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        ShadowActivity shadow = shadowOf(a);
        // album: the person leaves the gallery without a picture, so nothing is cropped
        choosePicture(a, R.id.choose_photo_tv);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(PersonalInfoActivity.PHOTO_REQUEST_GALLERY, album.requestCode);
        shadow.receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        Host.settle(300);
        assertFalse(Host.dialogTexts().contains("选择头像"));

        // album: the gallery app hands back a picture
        choosePicture(a, R.id.choose_photo_tv);
        album = shadow.getNextStartedActivityForResult();
        File picture = picture(a);
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.settle(1000);
        assertTrue(Host.dialogTexts().contains("选择头像"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bxb_dialog_cancel).performClick();
        Host.settle(300);
        assertFalse(Host.dialogTexts().contains("选择头像"));

        // camera: the camera app writes its picture to the address the intent names and answers with no data
        choosePicture(a, R.id.take_photo_tv);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            Files.copy(picture.toPath(), out);
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.settle(1000);
        assertTrue(Host.dialogTexts().contains("选择头像"));
        assertEquals("", Host.backend.user(phone).get("headPic").getAsString());
        // confirm the crop: the cropped picture is uploaded and becomes the account's avatar
        ShadowDialog.getLatestDialog().findViewById(R.id.bxb_dialog_confirm).performClick();
        Host.settle(1500);
        String headPic = Host.backend.user(phone).get("headPic").getAsString();
        assertTrue(headPic, headPic.startsWith(Host.backend.baseUrl() + "/files/"));
    }

    /** Opens MainActivity on its mine tab (tab 3), as the tab bar does. */
    private static MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Host.settle(500);
        main.findViewById(R.id.btn_mine).performClick();
        Host.settle(1000);
        return main;
    }

    private static View menu(Activity a, int grid, int position) {
        return ((RecyclerView) a.findViewById(grid)).getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the avatar, then one choice of the sheet it opens. */
    private static void choosePicture(PersonalInfoActivity a, int choice) {
        a.findViewById(R.id.head_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(choice).performClick();
        Host.settle(200);
    }

    /** A picture on the device, as the gallery app would have it. */
    private static File picture(Activity a) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(a.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Logs a fresh account in as the app's SMS login does (captcha, SMS code, login, then the phone and token
     * stored), with a WeChat openid (which names it), an email and a bound service manager.
     */
    private static void signIn(String phone, String openid) throws Exception {
        RequestAPI api = ReqUtil.createRestAPI();
        UserConfig.setUserPhone(phone);
        UserConfig.saveUserInfo(Host.smsLogin(phone, openid).data);
        ParamBindEmail email = new ParamBindEmail();
        email.email = "mine" + phone.substring(7) + "@example.com";
        api.requestBindEmail(email).execute();
        ParamBindManager manager = new ParamBindManager();
        manager.jobNumber = "10001";
        api.requestBindManager(manager).execute();
        assertTrue(Host.backend.user(phone).get("loggedIn").getAsBoolean());
    }
}
