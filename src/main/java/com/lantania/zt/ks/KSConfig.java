/*
 * Holds two key-and-secret string constant pairs, one for the OCR service and one for FaceID.
 */
package com.lantania.zt.ks;

/**
 * 旷世配置数据
 */

public class KSConfig {
    public static final String KEY_OCR = "YOUR_OCR_API_KEY";
    public static final String SECRET_OCR = "YOUR_OCR_API_SECRET";

    public static final String KEY_FACEID = "YOUR_FACEID_API_KEY";
    public static final String SECRET_FACEID = "YOUR_FACEID_API_SECRET";
}
