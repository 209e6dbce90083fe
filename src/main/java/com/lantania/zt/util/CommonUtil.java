/*
 * Static helpers: version info read through the ZTApp context, regex checks for phone numbers and
 * passwords, setting a query parameter in a url that may carry a '#' route, masking phone numbers
 * and names, colouring digits in text, decoding Base64 images, dialing, and checking installed
 * packages. They share no state beyond the compiled patterns and the digit colour.
 */
package com.lantania.zt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import com.lantania.zt.app.ZTApp;

import java.util.regex.Pattern;

/**
 * 通用工具：版本号、手机号/密码校验、url 参数、打码显示、拨号等。
 */
public class CommonUtil {

    /**
     * A 1, then one of 3 to 9, then nine more digits, 11 in all: 13812345678 matches, 12812345678
     * does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 6~12 位，数字与字母都要有。
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{6,12}$");

    /**
     * 金额里的数字用的颜色。
     */
    private static final int NUM_COLOR = Color.parseColor("#FF5A00");

    /**
     * Returns null when the app's own package is not found; the two callers then fall back to ""
     * and 0.
     */
    private static PackageInfo packageInfo() {
        Context ctx = ZTApp.getInstance();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 版本名，如 1.0.0。
     */
    public static String getVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号（versionCode）。
     */
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        if (info == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P the long versionCode is read and cast down to int.
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * 大陆手机号：1 开头 11 位数字（调用方已去掉空格）。
     */
    public static boolean isphoneNumber(CharSequence mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 设置 url 的参数 name=value：已有同名参数则替换（只留一个），否则追加。
     * url 带 # 时（前端路由页面），参数加在 # 之后的部分，除非 # 之前的查询串已有该参数。
     * url 为空时原样返回。
     */
    public static String addOrReplaceUrlParam(String url, String name, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return url;
        }
        // The value is percent-encoded but the name is not; a null value gives "name=".
        String pair = name + "=" + Uri.encode(value == null ? "" : value);
        int hash = url.indexOf('#');
        if (hash < 0) {
            return setParam(url, name, pair);
        }
        String main = url.substring(0, hash);
        String fragment = url.substring(hash + 1);
        // With "a?x=1#/p?y=2" and x=9 the main query is edited, giving "a?x=9#/p?y=2"; with
        // "a?b=1#/p" the fragment is edited, giving "a?b=1#/p?x=9".
        if (hasParam(main, name) && !hasParam(fragment, name)) {
            return setParam(main, name, pair) + "#" + fragment;
        }
        return main + "#" + setParam(fragment, name, pair);
    }

    /**
     * Only the text after the first '?' is searched; a part without '?' has no parameters.
     */
    private static boolean hasParam(String part, String name) {
        int q = part.indexOf('?');
        if (q < 0) {
            return false;
        }
        for (String p : part.substring(q + 1).split("&")) {
            if (paramName(p).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A parameter without '=', such as "flag", counts as its own name.
     */
    private static String paramName(String param) {
        int eq = param.indexOf('=');
        return eq < 0 ? param : param.substring(0, eq);
    }

    /**
     * part 是不含 # 的 path[?query]。
     */
    private static String setParam(String part, String name, String pair) {
        int q = part.indexOf('?');
        if (q < 0) {
            return part + "?" + pair;
        }
        StringBuilder query = new StringBuilder();
        boolean done = false;
        for (String p : part.substring(q + 1).split("&")) {
            // Empty pieces from "&&" or a trailing "&" are dropped, so the rebuilt query has no
            // empty entries.
            if (p.isEmpty()) {
                continue;
            }
            if (paramName(p).equals(name)) {
                // Later copies of the name are removed: "?x=1&y=2&x=3" with x=9 becomes
                // "?x=9&y=2".
                if (done) {
                    continue;
                }
                p = pair;
                done = true;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(p);
        }
        // When the name is absent the pair is appended: "p?y=2" becomes "p?y=2&x=9", and "p?"
        // becomes "p?x=9".
        if (!done) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair);
        }
        return part.substring(0, q) + "?" + query;
    }

    /**
     * Base64 图片（可带 data:image/...;base64, 前缀）转 Bitmap。
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        String data = base64;
        // Everything up to and including "base64," is cut off, so a data-url header of any image
        // type is skipped.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(data.trim(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 直接拨打电话（调用前已获得 CALL_PHONE 权限）。
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 是否安装了手机 QQ（或 TIM）。
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Either of the two package names counts; the first one found returns true.
        String[] packages = {"com.tencent.mobileqq", "com.tencent.tim"};
        for (String pkg : packages) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * 手机号打码：138****5678。
     */
    public static String starMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        // Strings under 7 characters are returned unmasked; otherwise the first 3 and last 4 are
        // kept, so "1234567" becomes "123****4567".
        if (mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /**
     * 姓名打码：两个字为 张*，三个字及以上保留首尾，如 张*三、欧**峰。
     */
    public static String starName(String name) {
        if (name == null) {
            return "";
        }
        int len = name.length();
        // A single character is returned as is; from 3 characters on, each middle character
        // becomes '*', so the length is kept.
        if (len < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(name.charAt(0));
        if (len == 2) {
            sb.append('*');
        } else {
            for (int i = 1; i < len - 1; i++) {
                sb.append('*');
            }
            sb.append(name.charAt(len - 1));
        }
        return sb.toString();
    }

    /**
     * 金额文字中的数字（含小数点）着色。
     */
    public static CharSequence setNumColor(String text) {
        if (text == null) {
            return "";
        }
        SpannableString ss = new SpannableString(text);
        int i = 0;
        // Each maximal run of digits and dots gets one span: "Total 12.50, 3 items" colours
        // "12.50" and "3".
        while (i < text.length()) {
            if (isNumChar(text.charAt(i))) {
                int start = i;
                while (i < text.length() && isNumChar(text.charAt(i))) {
                    i++;
                }
                ss.setSpan(new ForegroundColorSpan(NUM_COLOR), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                i++;
            }
        }
        return ss;
    }

    private static boolean isNumChar(char c) {
        return (c >= '0' && c <= '9') || c == '.';
    }
}
