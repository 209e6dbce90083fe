package com.lantania.zt.faceid;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 人脸识别云服务的签名 (HMAC-SHA1).
 * raw  = "a=<key>&b=<now>&c=<expiry>&d=<random int>"
 * sign = base64(hmacSha1(secret, raw) 的字节 + raw 的字节)
 */
public class GenerateSign {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @param apiKey      云服务 key
     * @param secret      云服务 secret
     * @param currentTime 当前时间 (秒)
     * @param expireTime  签名失效时间 (秒)
     * @return 签名; 计算失败时返回 ""
     */
    public static String appSign(String apiKey, String secret, long currentTime, long expireTime) {
        try {
            int rdm = new SecureRandom().nextInt(Integer.MAX_VALUE);
            String raw = "a=" + apiKey + "&b=" + currentTime + "&c=" + expireTime + "&d=" + rdm;
            byte[] rawBytes = raw.getBytes(UTF_8);
            byte[] digest = hmacSha1(secret.getBytes(UTF_8), rawBytes);
            byte[] signBytes = new byte[digest.length + rawBytes.length];
            System.arraycopy(digest, 0, signBytes, 0, digest.length);
            System.arraycopy(rawBytes, 0, signBytes, digest.length, rawBytes.length);
            return Base64.encodeToString(signBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] hmacSha1(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }
}
