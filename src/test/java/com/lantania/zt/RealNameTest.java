/*
 * Drives real-name verification under Robolectric: a card photo comes back through a camera or
 * album result, the page fills name and number from it, face ID runs, and the backend user record
 * is checked. idNumber supplies a fresh number with a correct check character. idCardPng builds a
 * PNG whose tEXt chunks hold the text the recognition step reads. startFaceId takes FaceIdActivity
 * through consent up to the detection screen. Camera and storage permissions are granted before
 * each test, so no permission request interrupts the flow.
 */
package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantania.zt.activity.RealNameActivity;
import com.lantania.zt.activity.RealNameResultActivity;
import com.lantania.zt.faceid.FaceIdActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;

/** Real-name verification (J23). */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Used by idNumber: a random month, day and sequence keep numbers apart across tests and runs.
     */
    private static final Random RANDOM = new Random();

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        // Granted up front so taking or choosing a photo and face ID go straight on without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A valid ID number (check digit included) no other test uses. */
    private static String idNumber() {
        // Ten fixed digits, a month 01–12, a day 01–28 (valid in every month) and a sequence
        // 000–999 make the 17 digits that precede the check character.
        String base = String.format("1101051990%02d%02d%03d", 1 + RANDOM.nextInt(12), 1 + RANDOM.nextInt(28),
                RANDOM.nextInt(1000));
        // One weight per digit; the check character is derived from the weighted sum.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * w[i];
        }
        // The remainder, 0–10, indexes the 11-character string: remainder 0 gives '1', 2 gives 'X'
        // and 10 gives '2'.
        return base + "10X98765432".charAt(sum % 11);
    }

    /** A PNG photo of an ID card; its tEXt chunks carry what the OCR reads (none when name is null). */
    private static byte[] idCardPng(String name, String number) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compressing an 86×54 ARGB bitmap losslessly gives a real PNG to splice the text into.
        Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] plain = png.toByteArray();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The 8-byte signature and the 25-byte IHDR chunk (4 length, 4 type, 13 data, 4 CRC bytes)
        // come first, and the text chunks go right after them.
        out.write(plain, 0, 33); // signature + IHDR
        // Two passes write the name chunk, then the number chunk. A null name writes neither,
        // giving a photo with no card text.
        for (int i = 0; name != null && i < 2; i++) {
            // Each chunk holds its type, then the keyword, a zero byte and the text.
            byte[] chunk = ("tEXt" + (i == 0 ? "name\0" + name : "idcard_number\0" + number)).getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(chunk);
            // The length field counts data bytes only, so the 4 type bytes are taken off; the CRC
            // that follows covers type plus data.
            out.writeInt(chunk.length - 4);
            out.write(chunk);
            out.writeInt((int) crc.getValue());
        }
        // The rest of the original PNG, from its image data to its end chunk, is copied unchanged.
        out.write(plain, 33, plain.length - 33);
        return bytes.toByteArray();
    }

    private static void choosePicture(RealNameActivity page, int option) {
        // Tapping the card area opens a dialog; option is the id of either the take-photo or the
        // choose-photo entry in it.
        page.findViewById(R.id.id_card_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Opens FaceIdActivity from the started intent, agrees and starts; returns the detection screen's intent. */
    private static FaceIdActivity startFaceId(Intent toFaceId) throws Exception {
        FaceIdActivity face = Host.launch(toFaceId);
        ((CheckBox) face.findViewById(R.id.protocol_cb)).setChecked(true);
        face.findViewById(R.id.next_btn).performClick();
        // The next click leads to a start that may come later, so this waits until one is queued.
        // Peeking leaves the intent in place for Host.nextStarted().
        Host.until(() -> shadowOf(face).peekNextStartedActivity() != null);
        return face;
    }

    /** J23 real-name verification: camera photo -> OCR fills name and number -> face ID -> realNameAuth -> result page. */
    @Test
    public void idCardPhotoThroughFaceIdToVerifiedResult() throws Exception {
        String phone = Host.signIn(Host.freshPhone());
        String id = idNumber();
        RealNameActivity page = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        choosePicture(page, R.id.take_photo_tv);
        Intent camera = Host.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo to the place it was given
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        shadowOf(page.getContentResolver()).registerInputStream(output,
                new ByteArrayInputStream(idCardPng("张三丰", id)));
        // The result intent carries no data, because with the camera the page reads the photo from
        // the output uri.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Recognition finishes asynchronously, so the test waits until the number field is filled.
        Host.until(() -> ((EditText) page.findViewById(R.id.idno_edt)).length() > 0);
        assertEquals("张三丰", ((EditText) page.findViewById(R.id.name_edt)).getText().toString());
        assertEquals(id, ((EditText) page.findViewById(R.id.idno_edt)).getText().toString());
        // The tip changes once a photo has been read.
        assertEquals("点击重新拍摄/上传", ((TextView) page.findViewById(R.id.id_card_tip)).getText().toString());

        page.findViewById(R.id.next_btn).performClick();
        Intent toFaceId = Host.nextStarted();
        assertEquals("张三丰", toFaceId.getStringExtra("name"));
        assertEquals(id, toFaceId.getStringExtra("idno"));
        startFaceId(toFaceId);
        String token = Host.faceCloud.lastBizToken();
        Intent detect = Host.nextStarted();
        assertEquals(FmpColorfulActivity.class.getName(), detect.getComponent().getClassName());
        // The detection screen must get the same biz token the face service last issued.
        assertEquals(token, detect.getStringExtra("biz_token"));
        Host.launch(detect);
        // Completing detection leads to realNameAuth, after which the page finishes.
        Host.until(page::isFinishing);
        Host.settle(300);

        assertTrue(Host.faceCloud.isVerified(token));
        JsonObject user = Host.backend.user(phone);
        // authStatus is "1" after verification and "0" before, as the cancelled test shows.
        assertEquals("1", user.get("authStatus").getAsString());
        assertEquals("张三丰", user.get("name").getAsString());
        assertEquals(id, user.get("cardNo").getAsString());
        assertTrue(page.isFinishing()); // closed by "action_realname"
        Intent toResult = Host.nextStarted();
        assertEquals(RealNameResultActivity.class.getName(), toResult.getComponent().getClassName());
        RealNameResultActivity result = Host.launch(toResult);
        Host.settle(600);
        assertEquals("已完成实名认证", ((TextView) result.findViewById(R.id.status_tv)).getText().toString());
        // The name keeps its first and last characters. The ID number keeps its 1st and 18th
        // characters with 16 stars between them.
        assertEquals("张*丰", ((TextView) result.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(id.charAt(0) + "****************" + id.charAt(17),
                ((TextView) result.findViewById(R.id.idno_tv)).getText().toString());
    }

    /** J23 rules: a photo without readable card text, an empty name and a malformed ID number stop before face ID. */
    @Test
    public void unreadablePhotoAndBadFieldsAreRefused() throws Exception {
        Host.signIn(Host.freshPhone());
        RealNameActivity page = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        choosePicture(page, R.id.choose_photo_tv);
        Intent album = Host.nextStarted();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Any uri works as long as it is registered on the resolver; the album result returns it
        // as data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // With no tEXt chunks, recognition finds nothing.
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(idCardPng(null, null)));
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Host.settle(800);
        assertEquals("身份证识别失败，请重新拍摄或手动填写", ShadowToast.getTextOfLatestToast());
        // Failed recognition leaves the fields empty.
        assertEquals("", ((EditText) page.findViewById(R.id.name_edt)).getText().toString());

        page.findViewById(R.id.next_btn).performClick();
        // The empty name is reported before the number is checked.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.name_edt)).setText("李四");
        ((EditText) page.findViewById(R.id.idno_edt)).setText("11010519900101123");
        // Seventeen digits, one short, fail the number check.
        page.findViewById(R.id.next_btn).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts face ID.
        assertNull(Host.nextStarted());
    }

    /** J23 face ID: leaving the detection screen shows the retry view without verifying; retrying completes it. */
    @Test
    public void cancelledDetectionOffersRetry() throws Exception {
        String phone = Host.signIn(Host.freshPhone());
        String id = idNumber();
        Intent toFaceId = new Intent(RuntimeEnvironment.getApplication(), FaceIdActivity.class)
                .putExtra("name", "王五").putExtra("idno", id);
        FaceIdActivity face = startFaceId(toFaceId);
        // frames held, the detection screen is left (back) before its animations end
        ShadowChoreographer.setPaused(true);
        // The detection screen goes through its whole lifecycle to destroy without ever
        // completing, as after a back press.
        Robolectric.buildActivity(FmpColorfulActivity.class, Host.nextStarted()).setup().pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        Host.settle(300);
        assertEquals(View.GONE, face.findViewById(R.id.normal_layout).getVisibility());
        assertEquals(View.VISIBLE, face.findViewById(R.id.retry_layout).getVisibility());
        // Leaving detection does not verify the user.
        assertEquals("0", Host.backend.user(phone).get("authStatus").getAsString());

        // Retry starts a fresh detection, which is then launched normally and completes.
        face.findViewById(R.id.repeat_btn).performClick();
        Host.until(() -> shadowOf(face).peekNextStartedActivity() != null);
        Host.launch(Host.nextStarted());
        Host.until(face::isFinishing);
        assertEquals("1", Host.backend.user(phone).get("authStatus").getAsString());
        assertTrue(face.isFinishing());
    }
}
