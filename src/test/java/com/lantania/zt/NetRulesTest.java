/*
 * Checks how requests built by ReqUtil.createRestAPI() reach the backend and how ZTNetCallBack
 * sorts their outcomes. Each callback test enqueues a call with a Rec, which logs callback names
 * in order, and await pumps the main looper until the first entry arrives. Other tests use
 * withBackendPort to point the zt.hosts system property at a local HttpServer, so the test
 * controls the status, the body and the recorded request headers. The property is restored after
 * each body, so later calls go back to the default backend set up by Host.standIns().
 */
package com.lantania.zt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lantania.tool.config.BaseConfig;
import com.lantania.tool.result.BaseResult;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.param.ParamCheckRegiste;
import com.lantania.zt.param.ParamLogin;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultBoolean;
import com.lantania.zt.result.ResultLogin;
import com.lantania.zt.result.ResultString;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules of the network layer: ZTNetCallBack's outcomes and the headers OKHttpClientFactory adds. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    /** Records which callbacks ZTNetCallBack calls, in order. */
    static final class Rec<R extends BaseResult> extends ZTNetCallBack<R> {
        /**
         * Callback names in call order. Tests compare the whole list, so both order and count
         * matter; for example, dismiss must come before success.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Only onSuccess sets this, so it stays null after a failure, a 401 or a network error.
         */
        R result;

        @Override
        public void onSuccess(R r) {
            result = r;
            seen.add("success");
        }

        @Override
        public void onFailed(String code, String msg) {
            // Code and message go into one entry, so a single list assertion checks both, as in
            // "failed 1007 ...".
            seen.add("failed " + code + " " + msg);
        }

        @Override
        public void onNetError() {
            seen.add("net");
        }

        @Override
        public void onDismiss() {
            seen.add("dismiss");
        }
    }

    /** Runs the main looper until the callback has been called (a cold first call can take seconds). */
    private static void await(Rec<?> rec) {
        // The loop stops at the first recorded callback. It runs at most 100 rounds of 200 ms,
        // about 20 s, which leaves room for a slow first call.
        for (int i = 0; i < 100 && rec.seen.isEmpty(); i++) {
            Host.settle(200);
        }
        // dismiss is logged first, so the loop can exit before the outcome callback arrives; this
        // extra round lets that second entry land.
        Host.settle(200);
    }

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    /** A local server standing in for the backend: answers every call with the given status and body, keeps the request headers. */
    private static HttpServer server(final int status, final String body, final List<Headers> seen) throws Exception {
        // Port 0 takes a free ephemeral port, which callers read back with getAddress().getPort().
        // A backlog of 0 leaves the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // The handler runs on the server's own threads. A test that reads seen while calls are
            // running therefore passes a synchronized list.
            seen.add(ex.getRequestHeaders());
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            // The status is sent unchanged, so a test can return 200 or 500. The exact byte length
            // is sent, so the client reads a fixed-length body.
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    /** Runs body with the app's backend host pointed at the given port. */
    private static void withBackendPort(int port, Runnable body) {
        String saved = System.getProperty("zt.hosts");
        // Maps portal.example to the local port; calls created inside body are expected to resolve
        // through this entry.
        System.setProperty("zt.hosts", "portal.example=http://127.0.0.1:" + port);
        try {
            body.run();
        } finally {
            // This runs even when body throws, so a failed assertion cannot leave later tests
            // aimed at a stopped server.
            System.setProperty("zt.hosts", saved);
        }
    }

    private static ParamCheckRegiste phone(String p) {
        ParamCheckRegiste param = new ParamCheckRegiste();
        param.phone = p;
        return param;
    }

    /** ZTNetCallBack against the stand-in: success hands the result over; state false toasts the server's message and calls onFailed. */
    @Test
    public void callBackSuccessAndStateFalse() {
        Rec<ResultBoolean> ok = new Rec<>();
        // No local server is set up here, so the call goes to the default backend, which reports
        // this number as able to register (data true).
        ReqUtil.createRestAPI().requestChekRegiste(phone("13800000000")).enqueue(ok);
        await(ok);
        assertEquals(Arrays.asList("dismiss", "success"), ok.seen);
        assertTrue(ok.result.data);

        ParamLogin login = new ParamLogin();
        login.mobile = "13800000000";
        // A wrong password makes the backend answer state false with code 1007. ZTNetCallBack
        // turns that into a toast of the message plus onFailed.
        login.password = "wrong999";
        Rec<ResultLogin> bad = new Rec<>();
        ReqUtil.createRestAPI().requestLogin(login).enqueue(bad);
        await(bad);
        assertEquals(Arrays.asList("dismiss", "failed 1007 手机号或密码错误"), bad.seen);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // onSuccess was never called on the failure path.
        assertNull(bad.result);
    }

    /** J12 / ZTNetCallBack 401: a stale token makes any call log out (device values kept) and open the login as a new task, with no callback. */
    @Test
    public void callBack401LogsOut() {
        UserConfig.setUserPhone("13800000000");
        UserConfig.setJPushId("push-9");
        // The backend rejects this token, so any call made with it gets a 401.
        BaseConfig.setUserToken("stale-token");
        Rec<ResultString> rec = new Rec<>();
        ReqUtil.createRestAPI().requestLogout().enqueue(rec);
        await(rec);
        // Only dismiss is logged: a 401 reaches none of onSuccess, onFailed or onNetError.
        assertEquals(Collections.singletonList("dismiss"), rec.seen);
        assertTrue(UserConfig.isLogout());
        assertEquals("", UserConfig.getPhone());
        // Logging out clears the current phone but keeps the last mobile and the push id.
        assertEquals("13800000000", UserConfig.getLastMobile());
        assertEquals("push-9", UserConfig.getJPushId());
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login must be started with FLAG_ACTIVITY_NEW_TASK set, which masking the flags
        // checks.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** ZTNetCallBack's error paths: a 200 with a null body fails with code "0", another status is a network error, and so is a closed port (with a toast). */
    @Test
    public void callBackNullBodyOtherStatusAndNoServer() throws Exception {
        List<Headers> seen = new ArrayList<>();
        // The JSON text null parses to a null body, which ZTNetCallBack reports as onFailed with
        // code "0" rather than as success.
        HttpServer nullBody = server(200, "null", seen);
        // The body here is well formed, yet the 500 status alone decides the outcome, so state and
        // msg are never surfaced.
        HttpServer broken = server(500, "{\"state\":false,\"msg\":\"boom\",\"code\":\"500\"}", seen);
        // Binding port 0 and closing the socket at once yields a port with nothing listening, used
        // for the connection-refused case.
        ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = probe.getLocalPort();
        probe.close();
        try {
            final Rec<ResultBoolean> a = new Rec<>();
            withBackendPort(nullBody.getAddress().getPort(), () -> {
                ReqUtil.createRestAPI().requestChekRegiste(phone("13800000000")).enqueue(a);
                await(a);
            });
            assertEquals(Arrays.asList("dismiss", "failed 0 服务器返回数据异常"), a.seen);

            // Clears earlier toasts so the null check below shows that the 500 path raised none.
            ShadowToast.reset();
            final Rec<ResultBoolean> b = new Rec<>();
            withBackendPort(broken.getAddress().getPort(), () -> {
                ReqUtil.createRestAPI().requestChekRegiste(phone("13800000000")).enqueue(b);
                await(b);
            });
            assertEquals(Arrays.asList("dismiss", "net"), b.seen);
            assertNull(ShadowToast.getTextOfLatestToast());
            // Each server got exactly one request, so both outcomes above came from real
            // responses, not from a failure before sending.
            assertEquals(2, seen.size());

            final Rec<ResultBoolean> c = new Rec<>();
            withBackendPort(closedPort, () -> {
                ReqUtil.createRestAPI().requestChekRegiste(phone("13800000000")).enqueue(c);
                await(c);
            });
            assertEquals(Arrays.asList("dismiss", "net"), c.seen);
            // Only the failure to connect toasts, unlike the 500 case.
            assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            nullBody.stop(0);
            broken.stop(0);
        }
    }

    /** OKHttpClientFactory: every call carries the JSON, charset, platform, version and current zt-token headers, read anew per call. */
    @Test
    public void requestHeaders() throws Exception {
        // Synchronized because the server's handler threads append to it while this thread reads.
        final List<Headers> seen = Collections.synchronizedList(new ArrayList<Headers>());
        HttpServer s = server(200, "{\"state\":true,\"msg\":\"ok\",\"code\":\"0\",\"data\":null}", seen);
        try {
            withBackendPort(s.getAddress().getPort(), () -> {
                try {
                    BaseConfig.setUserToken("tok-abc");
                    // execute() runs synchronously on this thread, so the token set just before is
                    // the one in use. A state of true also shows the call succeeded.
                    assertTrue(ReqUtil.createRestAPI().requestLogout().execute().body().state);
                    BaseConfig.setUserToken("tok-def");
                    // Changing the token before a second call shows that headers are built per
                    // call, not fixed when the client is created.
                    ReqUtil.createRestAPI().requestLogout().execute();
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
            assertEquals(2, seen.size());
            Headers h = seen.get(0);
            assertEquals("tok-abc", h.getFirst("zt-token"));
            assertEquals("app", h.getFirst("platform"));
            assertEquals("4", h.getFirst("android_version"));
            assertEquals("utf-8", h.getFirst("Accept-Charset"));
            // get returns every Content-Type value as a list, so contains finds the one the
            // factory sets whatever else the client adds.
            assertTrue(h.get("Content-Type").toString(), h.get("Content-Type").contains("application/json;charset=utf-8"));
            assertEquals("tok-def", seen.get(1).getFirst("zt-token"));
            // Two 200 responses leave the session logged in, unlike the 401 path.
            assertFalse(UserConfig.isLogout());
        } finally {
            s.stop(0);
        }
    }
}
