package com.lantania.zt;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lantania.zt.activity.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsPrivacyDialogWithSeededPolicy() {
        Robolectric.buildActivity(FlashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.notice_content_tv)).getText().toString();
        assertTrue(text.contains("《隐私政策》"));
        assertTrue(text.contains("《用户协议》"));
    }
}
