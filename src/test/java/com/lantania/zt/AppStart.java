package com.lantania.zt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;

/**
 * The app's start with Robolectric as its host (not a test; see README): stand-ins up, the manifest's launcher
 * activity (or -Dactivity=NAME) launched, the activities it starts followed until the screen settles, then the
 * foreground activity, the texts its window and dialogs show, and target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.standIns();
        // Frames on the clock, as on a device, so a screen that lays out again on every layout still settles.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null || name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        Activity activity = Host.launch(intent);
        Host.settle(3000);
        for (Intent next = Host.nextStarted(); next != null; next = Host.nextStarted()) {
            activity = Host.launch(next);
            Host.settle(3000);
        }
        System.out.println("Foreground activity: " + activity.getClass().getName());
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        for (String text : Host.dialogTexts()) {
            System.out.println("  [dialog] " + text);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
