/*
 * Assembles Retrofit instances on clients from OKHttpClientFactory. The rest variants decode with
 * WKRestConverterFactory and the file variants with WKFileConverterFactory, and all but the host
 * overload target Constant.BASE_URL.
 */
package com.lantania.tool.retrofit;

import com.lantania.tool.config.Constant;
import com.lantania.tool.gson.WKFileConverterFactory;
import com.lantania.tool.gson.WKRestConverterFactory;
import com.lantania.tool.okhttp.OKHttpClientFactory;

import retrofit2.Retrofit;

/**
 * rest 连接
 */
public class RetrofitRestFactory {
    /**
     * retrofit 链接处理.
     */
    public static Retrofit createRestRetrofit() {
        return new Retrofit.Builder()
                .client(OKHttpClientFactory.create())
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(WKRestConverterFactory.create())
                .build();
    }

    /**
     * The same value is used for read, write and connect; 0 falls back to the 10 second defaults.
     */
    public static Retrofit createWithTimeOut(int timeout) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(OKHttpClientFactory.createWithTimeOut(timeout, timeout, timeout))
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(WKRestConverterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * retrofit 链接处理
     */
    public static Retrofit createFileRetrofit() {
        return new Retrofit.Builder()
                .client(OKHttpClientFactory.create())
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(WKFileConverterFactory.create())
                .build();
    }

    /**
     * Uses the given host as base URL instead of Constant.BASE_URL; Retrofit rejects a base URL
     * whose path does not end in '/'.
     */
    public static Retrofit createFileRetrofit(String host) {
        return new Retrofit.Builder()
                .client(OKHttpClientFactory.create())
                .baseUrl(host)
                .addConverterFactory(WKFileConverterFactory.create())
                .build();
    }
}
