/*
 * Builds RequestAPI implementations from three Retrofit instances: the rest and file factories use
 * their own base URL, while the OCR variant is built against the external OCR host.
 */
package com.lantania.zt.request;

import com.lantania.tool.retrofit.RetrofitRestFactory;

/**
 * 创建请求api实例
 */

public class ReqUtil {

    public static RequestAPI createRestAPI() {
        return RetrofitRestFactory.createRestRetrofit().create(RequestAPI.class);
    }

    public static RequestAPI createFileAPI() {
        return RetrofitRestFactory.createFileRetrofit().create(RequestAPI.class);
    }

    public static RequestAPI createOcrFileAPI() {
        // A new Retrofit instance and proxy are created on each call, so callers may keep and
        // reuse the returned API object.
        return RetrofitRestFactory.createFileRetrofit("https://api.megvii.com").create(RequestAPI.class);
    }
}
