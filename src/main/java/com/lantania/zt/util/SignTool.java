/*
 * Computes an identifier for the app's signing certificate: the MD5 digest of the first signer's
 * certificate bytes as uppercase hex. It returns "-1" when there is no Context or no signature
 * could be read.
 */
package com.lantania.zt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

public class SignTool {
    public static String getPackageSign(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            Signature[] signatures = null;
            try {
                // Above API 28 the signer list comes from signingInfo, requested with
                // GET_SIGNING_CERTIFICATES. Older releases read the signatures field requested
                // with GET_SIGNATURES. A lookup failure is printed and leaves signatures null.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    signatures = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
                } else {
                    signatures = pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES).signatures;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (signatures != null && signatures.length > 0) {
                // Only the first signer is hashed, and the lowercase digest is uppercased here,
                // giving 32 characters.
                return encryptionMD5(signatures[0].toByteArray()).toUpperCase();
            }
        }
        return "-1";
    }

    /**
     * 计算 MD5 摘要
     *
     * @param byteStr
     *            要计算摘要的字节数据
     * @return 摘要的十六进制字符串
     */
    private static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(byteStr);

            byte[] byteArray = messageDigest.digest();

            for (byte b : byteArray) {
                // Masking with 0xFF maps a negative byte into 0..255, and single-digit values get
                // a leading zero, so each byte yields two hex digits. For example, -6 becomes 250,
                // "fa", and 10 becomes "0a".
                int index = b & 0xFF;
                if (Integer.toHexString(index).length() == 1) {
                    md5StrBuff.append("0")
                            .append(Integer.toHexString(index));
                } else {
                    md5StrBuff.append(Integer.toHexString(index));
                }
            }
        } catch (Exception e) {
            // If the digest cannot be produced, the exception is printed and the string built so
            // far, possibly empty, is returned.
            e.printStackTrace();
        }

        return md5StrBuff.toString();
    }
}
