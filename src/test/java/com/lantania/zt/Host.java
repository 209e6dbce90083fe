package com.lantania.zt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jeremyliao.liveeventbus.core.LiveEventBusCore;
import com.lantania.tool.config.BaseConfig;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.db.DBManager;
import com.lantania.zt.param.ParamSMSCode;
import com.lantania.zt.param.ParamSmsLogin;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.RequestAPI;
import com.lantania.zt.result.ResultLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.Backend;
import stubs.FaceCloud;

/**
 * Does the host's part for the tests and the start: the stand-ins on free ports with zt.hosts pointing the app at
 * them, the main looper run while the stand-ins answer, and the activities the app starts brought up.
 */
public final class Host {
    private static final Random RANDOM = new Random();
    public static Backend backend;
    public static FaceCloud faceCloud;

    private Host() {
    }

    /**
     * Starts the stand-ins once per Robolectric sandbox and points the app at them. As on a device, the VM is named Dalvik, so that
     * Retrofit hands its replies to the main thread. Each test runs as a new process would: the app's classes that
     * keep the first Application's preferences and database in static fields get this test's, the file provider
     * forgets the folders of an earlier test, and the event bus starts empty.
     */
    public static synchronized void standIns() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        for (Class<?> c : new Class<?>[]{UserConfig.class, BaseConfig.class}) {
            Field f = c.getDeclaredField("preferences");
            f.setAccessible(true);
            f.set(null, null);
        }
        UserConfig.init(RuntimeEnvironment.getApplication());
        Constructor<DBManager> db = DBManager.class.getDeclaredConstructor(Context.class);
        db.setAccessible(true);
        Field instance = DBManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, db.newInstance(RuntimeEnvironment.getApplication()));
        Field bus = LiveEventBusCore.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(LiveEventBusCore.get())).clear();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        if (backend == null) {
            backend = Backend.start(0);
            faceCloud = FaceCloud.start(0);
        }
        System.setProperty("zt.hosts", "portal.example=http://127.0.0.1:" + backend.port()
                + ",api.megvii.com=http://127.0.0.1:" + faceCloud.port());
    }

    /** A step of a test, which may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with the app pointed at a second backend stand-in, seeded from seed.json as the change alters it. */
    public static void withSeed(Consumer<JsonObject> change, Step step) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/server/data/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Backend other = Backend.start(0, file);
        String hosts = System.getProperty("zt.hosts");
        System.setProperty("zt.hosts", hosts.replace(":" + backend.port(), ":" + other.port()));
        try {
            step.run();
        } finally {
            System.setProperty("zt.hosts", hosts);
            other.stop();
        }
    }

    /** Runs the main looper for about the given time, so replies from other threads and timers are handled. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most about 20 s; returns whether it holds. */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /** Drags a finger over half the view's height, down or up, as a person pulls a list, then lets the app answer. */
    public static void pull(View view, boolean down) {
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * (down ? 0.25f : 0.75f);
        float by = view.getHeight() * (down ? 0.5f : -0.5f);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, from + by, 0));
        settle(1500);
    }

    /** A phone number that has no account on the backend stand-in. */
    public static String freshPhone() {
        String phone;
        do {
            phone = "137" + String.format("%08d", RANDOM.nextInt(100000000));
        } while (backend.isRegistered(phone));
        return phone;
    }

    /**
     * Logs the phone's account in by SMS through the app's own requests, as a person reading the stand-in's log would
     * (the account is made on first use; a WeChat openid is bound when given).
     */
    public static ResultLogin smsLogin(String phone, String openid) throws IOException {
        RequestAPI api = ReqUtil.createRestAPI();
        ParamSMSCode sms = new ParamSMSCode();
        sms.mobile = phone;
        sms.sid = api.requestImgCode().execute().body().sid;
        sms.randomCode = backend.captchaCode(sms.sid);
        api.requestMsgCode(sms).execute();
        ParamSmsLogin login = new ParamSmsLogin();
        login.mobile = phone;
        login.code = backend.lastSmsCode(phone);
        login.wxopenid = openid;
        return api.requestSmsLogin(login).execute().body();
    }

    /** smsLogin, then the login stored as the login screen stores it; returns the phone. */
    public static String signIn(String phone) throws IOException {
        ResultLogin result = smsLogin(phone, null);
        UserConfig.setUserPhone(phone);
        UserConfig.saveUserInfo(result.data);
        return phone;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Brings up the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The texts a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The texts of the dialogs now showing. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.length() > 0) {
                out.add(s.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
