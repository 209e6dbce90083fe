package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (not part of the app; a plain local replacement written
 * from the app's callers: com.lantania.zt.request.RequestAPI and the param/result/dto classes).
 * Listens on 127.0.0.1 only. Every reply has the shape of com.lantania.tool.result.BaseResult
 * ({@code state, msg, code, data}); a call that needs a login answers HTTP 401 to a missing or
 * stale {@code zt-token} header. State (users, tokens, captchas, SMS codes, reset ids, messages,
 * feedback, uploads) lives in memory while it runs, seeded from one plain data file
 * (stubs/server/data/seed.json). No picture or SMS reaches a person: each captcha and SMS code it
 * issues is written to its log (stdout), and tests read them through {@link #lastCaptchaCode()}
 * and {@link #lastSmsCode(String)}.
 */
public final class Backend {

    private static final String WHO = "backend";
    static final String DEFAULT_SEED = "stubs/server/data/seed.json";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    private static final long SMS_TTL_MS = 10 * 60 * 1000L;
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** Calls that need a login. */
    private static final Set<String> NEED_LOGIN = new HashSet<>();

    static {
        Collections.addAll(NEED_LOGIN,
                "/api/user/logout", "/api/user/modifyPhone", "/api/user/updateEmail",
                "/api/user/updateHeadPic", "/api/attach/upload", "/api/user/bindWx",
                "/api/user/unbindWx", "/api/user/realNameDetail", "/api/user/realNameAuth",
                "/api/home/myHome", "/api/message/unReadNum", "/api/message/myMessage",
                "/api/message/getOneMessage", "/api/message/read", "/api/feedback/send",
                "/api/feedback/list", "/api/hxUser/bingManager", "/api/hxUser/myManager");
    }

    static final class User {
        int id;
        String mobile;
        String password = "";
        String nickname = "";
        String email = "";
        String headPic = "";
        String openid = "";
        String shareCode;
        String inviter = "";
        String realName = "";
        String cardNo = "";
        String authStatus = "0";
        String managerJob = "";
        int policyNum;
    }

    static final class Msg {
        int id;
        int userId;
        String mtype;
        String title;
        String message;
        String createTime;
        String updateTime;
        int isRead;
    }

    static final class Feedback {
        int userId;
        String content;
        String contact;
        String createTime;
        String reply = "";
        String replyTime = "";
    }

    static final class Attach {
        int id;
        String name;
        String type;
        byte[] data;
    }

    static final class Sms {
        String code;
        long time;
    }

    private final String seedText;
    private JsonObject seed;
    private String base;
    private Http.Server server;
    /** The zt-token of the call being answered. */
    private String currentToken;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptchaCode;
    private String lastCaptchaSid;
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, String> resetIds = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<Integer, Attach> attaches = new HashMap<>();
    private int nextUserId = 1;
    private int nextMsgId = 1;
    private int nextAttachId = 1;

    private Backend(String seedText) {
        this.seedText = seedText;
    }

    // ------------------------------------------------------------------ the API tests use

    /**
     * Starts on 127.0.0.1:port (0 = a free port) with the seed file named by the system property
     * zt.stub.seed, else stubs/server/data/seed.json under the working directory.
     */
    public static Backend start(int port) throws IOException {
        return start(port, new File(System.getProperty("zt.stub.seed", DEFAULT_SEED)));
    }

    public static Backend start(int port, File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        Backend b = new Backend(text);
        synchronized (b) {
            b.server = Http.listen(port, b::handle);
            b.base = System.getProperty("zt.stub.base", "http://127.0.0.1:" + b.server.port());
            b.load();
        }
        Http.log(WHO, "backend stand-in on http://127.0.0.1:" + b.port() + " (seed " + seedFile + ")");
        return b;
    }

    public int port() {
        return server.port();
    }

    /** The address the stand-in puts into the URLs it hands out. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop();
    }

    /** The code of the captcha issued last, or null. */
    public synchronized String lastCaptchaCode() {
        return lastCaptchaCode;
    }

    /** The sid of the captcha issued last, or null. */
    public synchronized String lastCaptchaSid() {
        return lastCaptchaSid;
    }

    /** The code of a captcha not yet used, or null. */
    public synchronized String captchaCode(String sid) {
        return captchas.get(sid);
    }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public synchronized String lastSmsCode(String mobile) {
        Sms s = smsCodes.get(mobile);
        return s == null ? null : s.code;
    }

    public synchronized boolean isRegistered(String mobile) {
        return users.containsKey(mobile);
    }

    /** A user's record (as /api/home/myHome shows it, plus password, openid, cardNo), or null. */
    public synchronized JsonObject user(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            return null;
        }
        JsonObject o = userInfo(u);
        o.addProperty("password", u.password);
        o.addProperty("openid", u.openid);
        o.addProperty("cardNo", u.cardNo);
        o.addProperty("managerJob", u.managerJob);
        o.addProperty("loggedIn", tokens.containsValue(u));
        return o;
    }

    /** The feedback texts this user has sent, oldest first. */
    public synchronized List<String> feedbackOf(String mobile) {
        List<String> out = new ArrayList<>();
        User u = users.get(mobile);
        for (Feedback f : feedbacks) {
            if (u != null && f.userId == u.id) {
                out.add(f.content);
            }
        }
        return out;
    }

    /** Number of unread messages of this user. */
    public synchronized int unreadOf(String mobile) {
        User u = users.get(mobile);
        return u == null ? 0 : unread(u);
    }

    /** Sends a message of the given type ("1" system, "2" trade) to a user now, as the operator's console does. */
    public synchronized void sendMessage(String mobile, String mtype, String title, String text) {
        addMessage(users.get(mobile), mtype, title, text, now());
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        seed = Http.GSON.fromJson(seedText.replace("${base}", base), JsonObject.class);
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(Http.str(o, "mobile"));
            u.password = Http.str(o, "password");
            u.nickname = Http.str(o, "nickname");
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private JsonObject page(String name) {
        return obj(obj(seed, "menus"), name);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.shareCode = Long.toString(100000 + random.nextInt(900000), 36).toUpperCase(Locale.ROOT) + u.id;
        users.put(mobile, u);
        // every account gets its own copy of the seed messages
        for (JsonElement e : arr(seed, "messages")) {
            JsonObject o = e.getAsJsonObject();
            String t = Http.str(o, "createTime");
            addMessage(u, Http.str(o, "mtype"), Http.str(o, "title"), Http.str(o, "message"), t.isEmpty() ? now() : t);
        }
        return u;
    }

    private void addMessage(User u, String mtype, String title, String text, String time) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.userId = u.id;
        m.mtype = mtype;
        m.title = title;
        m.message = text;
        m.createTime = time;
        m.updateTime = time;
        messages.add(m);
    }

    private String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private void dropTokens(User u) {
        Iterator<Map.Entry<String, User>> it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == u) {
                it.remove();
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement data) {
        return ok(data, "成功");
    }

    private static Reply ok(JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", true);
        o.addProperty("msg", msg);
        o.addProperty("code", "0");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply(200, o);
    }

    private static Reply fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", false);
        o.addProperty("msg", msg);
        o.addProperty("code", code);
        o.add("data", JsonNull.INSTANCE);
        return new Reply(200, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = Http.readAll(ex.getRequestBody());
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            Reply r;
            synchronized (this) {
                currentToken = ex.getRequestHeaders().getFirst("zt-token");
                User user = tokens.get(currentToken);
                if (NEED_LOGIN.contains(path) && user == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("state", false);
                    o.addProperty("msg", "登录已失效，请重新登录");
                    o.addProperty("code", "401");
                    r = new Reply(401, o);
                } else if (path.equals("/api/attach/upload")) {
                    r = upload(user, Http.multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
                } else {
                    r = route(path, Http.jsonBody(body), user);
                }
            }
            Http.log(WHO, "POST " + path + " -> " + r.status
                    + (r.body.isJsonObject() && r.body.getAsJsonObject().has("msg")
                    ? " " + r.body.getAsJsonObject().get("msg") : ""));
            Http.json(ex, r.status, r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("state", false);
            o.addProperty("msg", "服务器错误");
            o.addProperty("code", "500");
            Http.json(ex, 500, o);
        }
    }

    private Reply route(String path, JsonObject p, User user) {
        switch (path) {
            case "/api/app/config": return appConfig();
            case "/api/advertManager/queryAdvert/A": return ok(arr(obj(seed, "ads"), "A"));
            case "/api/advertManager/queryAdvert/B": return ok(arr(obj(seed, "ads"), "B"));
            case "/api/app/checkVersion": return checkVersion(p);
            case "/api/sms/sendCode": return sendCode(p);
            case "/api/user/checkPhone": return ok(new JsonPrimitive(users.containsKey(Http.str(p, "phone"))));
            case "/api/user/register": return register(p);
            case "/api/user/login": return login(p);
            case "/api/user/smslogin": return smsLogin(p);
            case "/api/user/logout": return logout(user);
            case "/api/user/resetPassword": return resetPassword(p);
            case "/api/user/resetComfirmPassword": return resetConfirm(p);
            case "/api/user/modifyPhone": return modifyPhone(p, user);
            case "/api/user/updateEmail": return updateEmail(p, user);
            case "/api/user/updateHeadPic": return updateHeadPic(p, user);
            case "/api/user/wxlogin": return wxLogin(p);
            case "/api/user/bindWx": return bindWx(p, user);
            case "/api/user/unbindWx": return unbindWx(user);
            case "/api/user/realNameDetail": return realNameDetail(user);
            case "/api/user/realNameAuth": return realNameAuth(p, user);
            case "/api/home/myHome": return myHome(user);
            case "/api/home/index": return homeIndex(user);
            case "/api/home/productlist": return homeProducts(p);
            case "/api/product/home": return productHome();
            case "/api/health/home": return healthHome();
            case "/api/myhome/index": return mineIndex();
            case "/api/news/list": return newsList(p);
            case "/api/product/conditions": return conditions();
            case "/api/product/list": return productList(p);
            case "/api/product/third": return productThird(p, user);
            case "/api/product/getHotSearch": return ok(arr(seed, "hotWords"));
            case "/api/product/getFocusProduct": return focusProducts();
            case "/api/home/query": return search(p);
            case "/api/message/unReadNum": return ok(new JsonPrimitive(unread(user)));
            case "/api/message/myMessage": return myMessages(p, user);
            case "/api/message/getOneMessage": return oneMessage(p, user);
            case "/api/message/read": return readMessage(p, user);
            case "/api/feedback/send": return sendFeedback(p, user);
            case "/api/feedback/list": return feedbackList(p, user);
            case "/api/hxUser/bingManager": return bindManager(p, user);
            case "/api/hxUser/myManager": return myManager(user);
            default:
                JsonObject o = new JsonObject();
                o.addProperty("state", false);
                o.addProperty("msg", "接口不存在");
                o.addProperty("code", "404");
                return new Reply(404, o);
        }
    }

    // ------------------------------------------------------------------ GET: captcha, files, pages

    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.equals("/randomImage")) {
            JsonObject o;
            synchronized (this) {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
                }
                String sid = UUID.randomUUID().toString();
                captchas.put(sid, code.toString());
                lastCaptchaSid = sid;
                lastCaptchaCode = code.toString();
                o = new JsonObject();
                o.addProperty("sid", sid);
                o.addProperty("img", Base64.getEncoder().encodeToString(Images.captcha(code.toString(), random)));
            }
            Http.log(WHO, "captcha issued: sid=" + o.get("sid").getAsString() + " code=" + lastCaptchaCode());
            Http.json(ex, 200, o);
        } else if (path.startsWith("/img/")) {
            String name = path.substring(5).replaceFirst("\\.png$", "");
            Http.send(ex, 200, "image/png", Images.labelled(name));
        } else if (path.startsWith("/files/")) {
            Attach a;
            synchronized (this) {
                a = attaches.get(parseInt(path.substring(7)));
            }
            if (a == null) {
                Http.send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(ex, 200, a.type, a.data);
            }
        } else if (path.startsWith("/download/")) {
            int size;
            synchronized (this) {
                size = Http.num(obj(seed, "appVersion"), "apkSize", 65536);
            }
            // The download is filler, not a real APK. It is seeded random bytes of the seed's
            // apkSize (65536 when the seed gives none). An APK is a ZIP archive, and these bytes
            // carry only the ZIP signature "PK" in their first two positions, so a package
            // installer cannot install them.
            byte[] apk = new byte[size];
            new java.util.Random(size).nextBytes(apk);
            apk[0] = 'P';
            apk[1] = 'K';
            Http.send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (path.equals("/") || path.startsWith("/h5/")) {
            // Every path under /h5/, and the root, gets the same generated page titled with the
            // rest of the path, in place of real page content.
            String title = path.equals("/") ? "首页" : path.substring(4);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>本页由本机替身服务提供。</p></body></html>";
            Http.send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            Http.send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ app

    private Reply appConfig() {
        JsonObject privacy = obj(seed, "privacy");
        JsonObject protocol = new JsonObject();
        protocol.addProperty("content", Http.str(privacy, "content"));
        protocol.addProperty("version", Http.str(privacy, "version"));
        protocol.add("tips", arr(privacy, "tips"));
        JsonObject data = new JsonObject();
        data.add("protocol", protocol);
        return ok(data);
    }

    private Reply checkVersion(JsonObject p) {
        JsonObject v = obj(seed, "appVersion");
        int newest = Http.num(v, "innerVersion", 0);
        int current = Http.num(p, "inner_version", 0);
        String url = base + "/download/app-" + Http.str(v, "releaseVersion") + ".apk";
        JsonObject d = new JsonObject();
        // the reply's keys are snake_case, like the request's (inner_version, system_type) and ResultAppUpdate's list
        String[][] keys = {
                {"createTime", "create_time"}, {"releaseLog", "release_log"}, {"name", "name"},
                {"description", "description"}, {"releaseVersion", "release_version"}, {"type", "type"},
                {"forceUpdate", "force_update"}};
        for (String[] k : keys) {
            d.addProperty(k[1], Http.str(v, k[0]));
        }
        d.addProperty("inner_version", newest);
        d.addProperty("download_url", url);
        return ok(d, newest > current ? "发现新版本" : "已是最新版本");
    }

    // ------------------------------------------------------------------ codes

    private Reply sendCode(JsonObject p) {
        String mobile = Http.str(p, "mobile");
        String sid = Http.str(p, "sid");
        String typed = Http.str(p, "randomCode");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("1001", "手机号码格式不正确");
        }
        String code = captchas.remove(sid); // one try per captcha
        if (code == null) {
            return fail("1002", "图形验证码已失效，请刷新");
        }
        if (!code.equalsIgnoreCase(typed)) {
            return fail("1003", "图形验证码错误");
        }
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.time = System.currentTimeMillis();
        smsCodes.put(mobile, s);
        Http.log(WHO, "SMS code for " + mobile + ": " + s.code);
        return ok(null, "验证码已发送");
    }

    /** Whether code is the unexpired last SMS code of mobile; a right code is used up. */
    private boolean useSms(String mobile, String code) {
        Sms s = smsCodes.get(mobile);
        if (s == null || code == null || !s.code.equals(code.trim())
                || System.currentTimeMillis() - s.time > SMS_TTL_MS) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ------------------------------------------------------------------ account

    private JsonObject loginData(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("ztLoginToken", issueToken(u));
        d.addProperty("userShareCode", u.shareCode);
        d.addProperty("ztLoginCode", 0);
        return d;
    }

    private static String passwordProblem(String pw) {
        if (pw.length() < 6 || pw.length() > 20) {
            return "密码长度应为6-20位";
        }
        return null;
    }

    private Reply register(JsonObject p) {
        String mobile = Http.str(p, "mobile");
        String pw = Http.str(p, "password");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("1001", "手机号码格式不正确");
        }
        if (users.containsKey(mobile)) {
            return fail("1004", "该手机号码已注册");
        }
        String bad = passwordProblem(pw);
        if (bad != null) {
            return fail("1005", bad);
        }
        if (!useSms(mobile, Http.str(p, "code"))) {
            return fail("1006", "短信验证码错误或已过期");
        }
        User u = newUser(mobile);
        u.password = pw;
        u.inviter = Http.str(p, "shareCode");
        return ok(loginData(u), "注册成功");
    }

    private Reply login(JsonObject p) {
        User u = users.get(Http.str(p, "mobile"));
        String pw = Http.str(p, "password");
        if (u == null || u.password.isEmpty() || !u.password.equals(pw)) {
            return fail("1007", "手机号或密码错误");
        }
        return ok(loginData(u), "登录成功");
    }

    private Reply smsLogin(JsonObject p) {
        String mobile = Http.str(p, "mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("1001", "手机号码格式不正确");
        }
        if (!useSms(mobile, Http.str(p, "code"))) {
            return fail("1006", "短信验证码错误或已过期");
        }
        User u = users.get(mobile);
        if (u == null) {
            u = newUser(mobile);
        }
        String openid = Http.str(p, "wxopenid");
        if (!openid.isEmpty()) {
            for (User other : users.values()) {
                if (openid.equals(other.openid)) {
                    other.openid = "";
                }
            }
            u.openid = openid;
            if (u.nickname.isEmpty()) {
                u.nickname = wxNick(openid);
            }
        }
        return ok(loginData(u), "登录成功");
    }

    private Reply logout(User u) {
        tokens.remove(currentToken);
        return ok(null, "已退出登录");
    }

    private Reply resetPassword(JsonObject p) {
        String mobile = Http.str(p, "mobile");
        if (!users.containsKey(mobile)) {
            return fail("1008", "账户不存在");
        }
        if (!useSms(mobile, Http.str(p, "code"))) {
            return fail("1006", "短信验证码错误或已过期");
        }
        String uuid = UUID.randomUUID().toString();
        resetIds.put(uuid, mobile);
        JsonObject d = new JsonObject();
        d.addProperty("uuid", uuid);
        return ok(d);
    }

    private Reply resetConfirm(JsonObject p) {
        String uuid = Http.str(p, "uuid");
        String mobile = resetIds.get(uuid);
        String given = Http.str(p, "mobile");
        if (mobile == null || (!given.isEmpty() && !given.equals(mobile))) {
            return fail("1009", "找回密码已失效，请重新验证");
        }
        String pw = Http.str(p, "password");
        if (!pw.equals(Http.str(p, "comfirmpassword"))) {
            return fail("1010", "两次输入的密码不一致");
        }
        String bad = passwordProblem(pw);
        if (bad != null) {
            return fail("1005", bad);
        }
        resetIds.remove(uuid);
        User u = users.get(mobile);
        u.password = pw;
        dropTokens(u);
        return ok(null, "密码已重置");
    }

    private Reply modifyPhone(JsonObject p, User u) {
        String current = Http.str(p, "mobile");
        String newMobile = Http.str(p, "newmobile");
        if (!current.isEmpty() && !current.equals(u.mobile)) {
            return fail("1011", "原手机号不正确");
        }
        if (!MOBILE.matcher(newMobile).matches()) {
            return fail("1001", "手机号码格式不正确");
        }
        if (users.containsKey(newMobile)) {
            return fail("1004", "该手机号码已注册");
        }
        if (!useSms(newMobile, Http.str(p, "code"))) {
            return fail("1006", "短信验证码错误或已过期");
        }
        users.remove(u.mobile);
        u.mobile = newMobile;
        users.put(newMobile, u);
        dropTokens(u);
        return ok(null, "手机号已修改，请重新登录");
    }

    private Reply updateEmail(JsonObject p, User u) {
        String email = Http.str(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            return fail("1012", "邮箱格式不正确");
        }
        u.email = email;
        return ok(null, "邮箱已绑定");
    }

    private Reply upload(User u, Map<String, Http.Part> form) {
        Http.Part file = form.get("file");
        if (file == null || file.data.length == 0) {
            return fail("1013", "请选择要上传的文件");
        }
        Attach a = new Attach();
        a.id = nextAttachId++;
        a.name = file.filename == null ? "file" : file.filename;
        a.type = guessType(a.name, file.data);
        a.data = file.data;
        attaches.put(a.id, a);
        JsonObject d = new JsonObject();
        d.addProperty("attachId", String.valueOf(a.id));
        d.addProperty("attachUrl", base + "/files/" + a.id);
        Http.log(WHO, "upload by " + u.mobile + ": attach " + a.id + " " + a.name + " " + a.data.length + " bytes");
        return ok(d);
    }

    private static String guessType(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return "image/png";
        }
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return name.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private Reply updateHeadPic(JsonObject p, User u) {
        Attach a = attaches.get(parseInt(Http.str(p, "attachId")));
        if (a == null) {
            return fail("1014", "附件不存在");
        }
        u.headPic = base + "/files/" + a.id;
        return ok(new JsonPrimitive(u.headPic), "头像已更新");
    }

    private static String wxNick(String openid) {
        return "微信用户" + (openid.length() > 4 ? openid.substring(openid.length() - 4) : openid);
    }

    /** The WeChat code stands for the openid (openid = code). */
    private Reply wxLogin(JsonObject p) {
        // No request goes to WeChat's OAuth service, which would exchange the code for an openid.
        // Any non-empty code is taken as the openid itself, so it logs in whichever account has
        // that openid bound.
        String openid = Http.str(p, "code");
        if (openid.isEmpty()) {
            return fail("1015", "微信授权失败");
        }
        JsonObject d = new JsonObject();
        for (User u : users.values()) {
            if (openid.equals(u.openid)) {
                d.addProperty("ztLoginToken", issueToken(u));
                d.addProperty("ztLoginCode", 0);
                d.addProperty("userShareCode", u.shareCode);
                d.addProperty("openid", "");
                d.addProperty("nickName", u.nickname);
                d.addProperty("headImgUrl", u.headPic);
                return ok(d, "登录成功");
            }
        }
        d.addProperty("ztLoginToken", "");
        d.addProperty("ztLoginCode", 1);
        d.addProperty("userShareCode", "");
        d.addProperty("openid", openid);
        d.addProperty("nickName", wxNick(openid));
        d.addProperty("headImgUrl", base + "/img/wx-" + openid + ".png");
        return ok(d, "请绑定手机号");
    }

    private Reply bindWx(JsonObject p, User u) {
        String openid = Http.str(p, "wxopenid");
        if (openid.isEmpty()) {
            return fail("1015", "微信授权失败");
        }
        for (User other : users.values()) {
            if (other != u && openid.equals(other.openid)) {
                return fail("1016", "该微信已绑定其他账号");
            }
        }
        u.openid = openid;
        return ok(null, "绑定成功");
    }

    private Reply unbindWx(User u) {
        if (u.openid.isEmpty()) {
            return fail("1017", "未绑定微信");
        }
        u.openid = "";
        return ok(null, "已解绑");
    }

    private Reply realNameDetail(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("name", u.realName);
        d.addProperty("mobile", u.mobile);
        d.addProperty("cardNo", u.cardNo);
        d.addProperty("authStatus", u.authStatus);
        return ok(d);
    }

    private Reply realNameAuth(JsonObject p, User u) {
        String name = Http.str(p, "name");
        String card = Http.str(p, "cardNo").toUpperCase(Locale.ROOT);
        if (name.isEmpty()) {
            return fail("1018", "请填写姓名");
        }
        if (!IdCard.valid(card)) {
            return fail("1019", "身份证号码不正确");
        }
        for (User other : users.values()) {
            if (other != u && "1".equals(other.authStatus) && card.equals(other.cardNo)) {
                return fail("1020", "该身份证已被其他账号认证");
            }
        }
        u.realName = name;
        u.cardNo = card;
        u.authStatus = "1";
        addMessage(u, "2", "实名认证成功", "您已完成实名认证：" + name + "。", now());
        return ok(null, "认证成功");
    }

    private JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        Manager m = manager(u.managerJob);
        o.addProperty("crmUserName", "");
        o.addProperty("hxUserName", m == null ? "" : m.name);
        o.addProperty("mobileNo", u.mobile);
        o.addProperty("name", u.realName);
        o.addProperty("authStatus", u.authStatus);
        o.addProperty("email", u.email);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("headPic", u.headPic);
        o.addProperty("wxIsBind", !u.openid.isEmpty());
        o.addProperty("isBindHxUser", m != null);
        o.addProperty("isBindCrmUser", false);
        return o;
    }

    private Reply myHome(User u) {
        JsonObject d = new JsonObject();
        d.add("user", userInfo(u));
        return ok(d);
    }

    // ------------------------------------------------------------------ pages and products

    /** A deep copy (works with every Gson version). */
    private static JsonElement copy(JsonElement e) {
        return Http.GSON.fromJson(Http.GSON.toJson(e), JsonElement.class);
    }

    private JsonElement copyMenus(JsonObject pg, String key) {
        return copy(arr(pg, key));
    }

    private JsonArray groups(JsonArray codes) {
        JsonArray out = new JsonArray();
        for (JsonElement c : codes) {
            for (JsonElement g : arr(seed, "productGroups")) {
                if (Http.str(g.getAsJsonObject(), "code").equals(c.getAsString())) {
                    out.add(copy(g));
                }
            }
        }
        return out;
    }

    private JsonArray folders(String pageName) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(seed, "newsFolders")) {
            JsonObject f = e.getAsJsonObject();
            if (pageName.equals(Http.str(f, "page"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Http.num(f, "id", 0));
                o.addProperty("title", Http.str(f, "title"));
                out.add(o);
            }
        }
        return out;
    }

    private Reply homeIndex(User u) {
        JsonObject pg = page("home");
        JsonObject d = new JsonObject();
        d.add("bannerA", copyMenus(pg, "bannerA"));
        d.add("bannerB", copyMenus(pg, "bannerB"));
        d.add("menuA", copyMenus(pg, "menuA"));
        d.add("menuB", copyMenus(pg, "menuB"));
        d.add("menuC", copyMenus(pg, "menuC"));
        d.add("folders", folders("home"));
        d.addProperty("policyNum", u == null ? 0 : u.policyNum);
        d.add("group", groups(arr(pg, "groups")));
        return ok(d);
    }

    private static final String[] INTERNAL = {"group", "focus", "recommend", "viewType", "thirdMsg", "conditions", "managerOnly"};

    /** A product as the app's product DTOs read it. */
    private static JsonObject product(JsonObject p) {
        JsonObject o = copy(p).getAsJsonObject();
        for (String k : INTERNAL) {
            o.remove(k);
        }
        return o;
    }

    private List<JsonObject> products() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(seed, "products")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject findProduct(String code) {
        for (JsonObject p : products()) {
            if (Http.str(p, "productcode").equals(code)) {
                return p;
            }
        }
        return null;
    }

    private Reply homeProducts(JsonObject p) {
        String group = Http.str(p, "ztappgroup");
        JsonArray out = new JsonArray();
        for (JsonObject pr : products()) {
            if (group.isEmpty() || group.equals(Http.str(pr, "group"))) {
                JsonObject o = product(pr);
                o.addProperty("groupTypeName", groupName(Http.str(pr, "group")));
                out.add(o);
            }
        }
        return ok(out);
    }

    private String groupName(String code) {
        for (JsonElement g : arr(seed, "productGroups")) {
            if (Http.str(g.getAsJsonObject(), "code").equals(code)) {
                return Http.str(g.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private Reply productHome() {
        JsonObject pg = page("product");
        JsonObject d = new JsonObject();
        d.add("group", groups(arr(pg, "groups")));
        addBannerAndMenus(d, pg);
        JsonArray list = new JsonArray();
        for (JsonObject pr : products()) {
            if (pr.has("recommend") && pr.get("recommend").getAsBoolean()) {
                list.add(product(pr));
            }
        }
        d.add("productList", list);
        d.add("videolist", copy(arr(seed, "videos")));
        return ok(d);
    }

    private Reply healthHome() {
        JsonObject pg = page("health");
        JsonObject d = new JsonObject();
        addBannerAndMenus(d, pg);
        d.add("folders", folders("health"));
        JsonObject training = obj(seed, "training");
        d.add("xunliankecheng", copy(arr(training, "items")));
        d.addProperty("xunliankechengurl", Http.str(training, "url"));
        return ok(d);
    }

    /** The banner and the three menu rows a page of the seed holds, as the app's page replies carry them. */
    private void addBannerAndMenus(JsonObject d, JsonObject pg) {
        d.add("banner", copyMenus(pg, "banner"));
        d.add("menuA", copyMenus(pg, "menuA"));
        d.add("menuB", copyMenus(pg, "menuB"));
        d.add("menuC", copyMenus(pg, "menuC"));
    }

    private Reply mineIndex() {
        JsonObject pg = page("mine");
        JsonObject d = new JsonObject();
        addBannerAndMenus(d, pg);
        return ok(d);
    }

    /** Items [page*size, page*size+size) of list. */
    private static <T> List<T> slice(List<T> list, int page, int size) {
        if (size <= 0) {
            size = 10;
        }
        int from = Math.max(page, 0) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static JsonArray toArray(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return a;
    }

    private Reply newsList(JsonObject p) {
        int folder = Http.num(p, "folder", -1);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : arr(seed, "news")) {
            JsonObject n = e.getAsJsonObject();
            if (Http.num(n, "folder", -2) == folder) {
                JsonObject o = copy(n).getAsJsonObject();
                o.remove("folder");
                items.add(o);
            }
        }
        return ok(toArray(slice(items, Http.num(p, "page", 0), Http.num(p, "pageSize", 10))));
    }

    private Reply conditions() {
        JsonObject d = new JsonObject();
        d.add("bdtQueryCond", copy(arr(seed, "conditions")));
        return ok(d);
    }

    private static boolean matches(JsonObject product, JsonArray query) {
        JsonObject conds = obj(product, "conditions");
        for (JsonElement e : query) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject c = e.getAsJsonObject();
            Set<String> chosen = new HashSet<>();
            for (JsonElement v : arr(c, "value")) {
                if (v.isJsonObject()) {
                    chosen.add(Http.str(v.getAsJsonObject(), "code"));
                } else if (v.isJsonPrimitive()) {
                    chosen.add(v.getAsString());
                }
            }
            chosen.remove("");
            if (chosen.isEmpty()) {
                continue; // nothing chosen under this key: no filter
            }
            boolean any = false;
            for (JsonElement have : arr(conds, Http.str(c, "key"))) {
                if (chosen.contains(have.getAsString())) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private JsonObject centerProduct(JsonObject pr) {
        JsonObject o = product(pr);
        JsonObject share = new JsonObject();
        share.addProperty("id", parseInt(Http.str(pr, "productcode").replaceAll("\\D", "")));
        share.addProperty("sharetitle", Http.str(pr, "productname"));
        share.addProperty("sharesecondtitle", Http.str(pr, "feature_desc"));
        share.addProperty("sharetype", "1");
        share.addProperty("sharephoto", Http.str(pr, "productlistimg"));
        share.addProperty("shareurl", Http.str(pr, "apiurl"));
        share.addProperty("shareitem", Http.str(pr, "productcode"));
        share.addProperty("shareremark", "");
        o.add("shareinfo", share);
        o.addProperty("compicture", base + "/img/com-" + Http.str(pr, "comshortname") + ".png");
        return o;
    }

    private Reply productList(JsonObject p) {
        String word = Http.str(p, "searchname");
        JsonArray query = arr(p, "querycondition");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject pr : products()) {
            if (!word.isEmpty() && !Http.str(pr, "productname").contains(word)) {
                continue;
            }
            if (matches(pr, query)) {
                hits.add(centerProduct(pr));
            }
        }
        return ok(toArray(slice(hits, Http.num(p, "page", 0), Http.num(p, "pageSize", 10))));
    }

    private Reply productThird(JsonObject p, User u) {
        JsonObject pr = findProduct(Http.str(p, "productCode"));
        if (pr == null) {
            return fail("1021", "产品不存在");
        }
        // managerOnly products are open only to accounts bound to a service manager
        boolean allow = !pr.has("managerOnly") || !pr.get("managerOnly").getAsBoolean() || (u != null && manager(u.managerJob) != null);
        JsonObject d = new JsonObject();
        d.addProperty("allowInsure", String.valueOf(allow));
        d.addProperty("url", Http.str(pr, "apiurl"));
        d.addProperty("msg", Http.str(pr, "thirdMsg"));
        d.addProperty("viewType", Http.str(pr, "viewType"));
        return ok(d);
    }

    private Reply focusProducts() {
        JsonArray out = new JsonArray();
        for (JsonElement g : arr(seed, "productGroups")) {
            JsonObject group = g.getAsJsonObject();
            JsonArray list = new JsonArray();
            int sort = 1;
            for (JsonObject pr : products()) {
                if (Http.str(pr, "group").equals(Http.str(group, "code"))
                        && pr.has("focus") && pr.get("focus").getAsBoolean()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("detail_sort", String.valueOf(sort++));
                    o.addProperty("detail_code", Http.str(group, "code"));
                    o.addProperty("detail_name", Http.str(group, "name"));
                    o.addProperty("productcode", Http.str(pr, "productcode"));
                    o.addProperty("productname", Http.str(pr, "productname"));
                    o.addProperty("isnew", "新品".equals(Http.str(pr, "corner")) ? 1 : 0);
                    list.add(o);
                }
            }
            if (list.size() > 0) {
                JsonObject col = new JsonObject();
                col.addProperty("column_name", Http.str(group, "name"));
                col.add("product_list", list);
                out.add(col);
            }
        }
        return ok(out);
    }

    private Reply search(JsonObject p) {
        String word = Http.str(p, "searchname");
        JsonArray prs = new JsonArray();
        JsonArray news = new JsonArray();
        if (!word.isEmpty()) {
            for (JsonObject pr : products()) {
                if (Http.str(pr, "productname").contains(word) || Http.str(pr, "tag").contains(word)) {
                    prs.add(product(pr));
                }
            }
            for (JsonElement e : arr(seed, "news")) {
                JsonObject n = e.getAsJsonObject();
                if (Http.str(n, "title").contains(word)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Http.num(n, "id", 0));
                    o.addProperty("title", Http.str(n, "title"));
                    o.addProperty("head_img", Http.str(n, "head_img"));
                    o.addProperty("n_type", Http.str(n, "n_type"));
                    o.addProperty("create_time", Http.str(n, "create_time"));
                    o.addProperty("detailUrl", Http.str(n, "detail_url"));
                    o.addProperty("videoUrl", Http.str(n, "video_url"));
                    o.addProperty("view_count", Http.num(n, "view_count", 0));
                    news.add(o);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("product", prs);
        d.add("news", news);
        return ok(d);
    }

    // ------------------------------------------------------------------ messages, feedback

    private int unread(User u) {
        int n = 0;
        for (Msg m : messages) {
            if (m.userId == u.id && m.isRead == 0) {
                n++;
            }
        }
        return n;
    }

    private Reply myMessages(JsonObject p, User u) {
        String mtype = Http.str(p, "mtype");
        List<JsonObject> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first
            Msg m = messages.get(i);
            if (m.userId == u.id && (mtype.isEmpty() || mtype.equals(m.mtype))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("isRead", m.isRead);
                o.addProperty("title", m.title);
                o.addProperty("createTime", m.createTime);
                list.add(o);
            }
        }
        // pageNo counts from 1 here
        return ok(toArray(slice(list, Http.num(p, "pageNo", 1) - 1, Http.num(p, "pageSize", 10))));
    }

    private Msg message(JsonObject p, User u) {
        int id = Http.num(p, "messageId", -1);
        for (Msg m : messages) {
            if (m.id == id && m.userId == u.id) {
                return m;
            }
        }
        return null;
    }

    private Reply oneMessage(JsonObject p, User u) {
        Msg m = message(p, u);
        if (m == null) {
            return fail("1022", "消息不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", m.id);
        d.addProperty("fromId", 0);
        d.addProperty("toId", u.id);
        d.addProperty("title", m.title);
        d.addProperty("createTime", m.createTime);
        d.addProperty("message", m.message);
        d.addProperty("isRead", m.isRead);
        d.addProperty("updateTime", m.updateTime);
        return ok(d);
    }

    private Reply readMessage(JsonObject p, User u) {
        Msg m = message(p, u);
        if (m == null) {
            return fail("1022", "消息不存在");
        }
        if (m.isRead == 0) {
            m.isRead = 1;
            m.updateTime = now();
        }
        return ok(null);
    }

    private Reply sendFeedback(JsonObject p, User u) {
        String content = Http.str(p, "content");
        if (content.isEmpty()) {
            return fail("1023", "请填写反馈内容");
        }
        if (content.length() > 500) {
            return fail("1024", "反馈内容不能超过500字");
        }
        Feedback f = new Feedback();
        f.userId = u.id;
        f.content = content;
        f.contact = Http.str(p, "contact");
        f.createTime = now();
        feedbacks.add(f);
        return ok(null, "感谢您的反馈");
    }

    private Reply feedbackList(JsonObject p, User u) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = feedbacks.size() - 1; i >= 0; i--) { // newest first
            Feedback f = feedbacks.get(i);
            if (f.userId == u.id) {
                JsonObject o = new JsonObject();
                o.addProperty("createTime", f.createTime);
                o.addProperty("reply", f.reply);
                o.addProperty("content", f.content);
                o.addProperty("replyTime", f.replyTime);
                list.add(o);
            }
        }
        // pageNo counts from 0 here
        return ok(toArray(slice(list, Http.num(p, "pageNo", 0), Http.num(p, "pageSize", 10))));
    }

    // ------------------------------------------------------------------ service manager

    private static final class Manager {
        String name;
        JsonObject data;
    }

    private Manager manager(String jobNumber) {
        if (jobNumber == null || jobNumber.isEmpty()) {
            return null;
        }
        for (JsonElement e : arr(seed, "managers")) {
            JsonObject o = e.getAsJsonObject();
            if (Http.str(o, "jobNumber").equals(jobNumber)) {
                Manager m = new Manager();
                m.name = Http.str(o, "saleman");
                m.data = o;
                return m;
            }
        }
        return null;
    }

    private Reply bindManager(JsonObject p, User u) {
        String job = Http.str(p, "jobNumber");
        if (manager(job) == null) {
            return fail("1025", "工号不存在，请核实");
        }
        u.managerJob = job;
        return ok(null, "绑定成功");
    }

    private Reply myManager(User u) {
        Manager m = manager(u.managerJob);
        return ok(m == null ? null : copy(m.data));
    }
}
