/*
 * Builds OkHttp clients with timeouts in seconds and three application interceptors that run in
 * the order added. The first optionally redirects hosts from a system property, the second adds
 * headers and logs URL and status when Constant.IS_DEBUG is set, and the last logs bodies. Because
 * the redirect runs first, the later interceptors see and send the rewritten URL.
 */
package com.lantania.tool.okhttp;

import com.lantania.tool.config.BaseConfig;
import com.lantania.tool.config.Constant;
import com.lantania.tool.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 设置连接超时时长，读取超时时长
 */
public class OKHttpClientFactory {
    public static final int READ_TIME_OUT = 10;
    public static final int WRITE_TIME_OUT = 10;
    public static final int CONNECT_TIME_OUT = 10;

    /**
     * Uses 10 seconds each for read, write and connect.
     */
    public static OkHttpClient create() {
        return createWithTimeOut(READ_TIME_OUT, WRITE_TIME_OUT, CONNECT_TIME_OUT);
    }

    /**
     * 创建链接，超时传 0 时使用默认时长
     */
    public static OkHttpClient createWithTimeOut(int readTimeOut, int writeTimeOut, int connectTimeOut) {
        // Each timeout of 0 falls back to its 10 second default, and any other value is taken as
        // seconds, so createWithTimeOut(0, 30, 0) gives 10 s read, 30 s write and 10 s connect.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //设置超时时长
        if (readTimeOut == 0) {
            builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        } else {
            builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        }

        if (writeTimeOut == 0) {
            builder.writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS);
        } else {
            builder.writeTimeout(writeTimeOut, TimeUnit.SECONDS);
        }

        if (connectTimeOut == 0) {
            builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        } else {
            builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS);
        }
        //系统属性 zt.hosts（如 "portal.example=http://127.0.0.1:8701,api.megvii.com=http://127.0.0.1:8702"）把请求改到本机替身
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Read on every request, so changing the property takes effect without rebuilding
                // the client; when it is unset nothing is rewritten.
                String hosts = System.getProperty("zt.hosts");
                for (String pair : hosts == null ? new String[0] : hosts.split(",")) {
                    // Limit 2 lets the target URL itself contain '='. A pair without '=' or with
                    // an unparsable URL is skipped, and the first host match, compared
                    // case-insensitively, wins.
                    String[] kv = pair.split("=", 2);
                    HttpUrl to = kv.length == 2 ? HttpUrl.parse(kv[1].trim()) : null;
                    if (to != null && kv[0].trim().equalsIgnoreCase(request.url().host())) {
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                        break;
                    }
                }
                return chain.proceed(request);
            }
        });
        //设置请求头
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is fetched for each request, so a change of the stored token is picked
                // up by the next call.
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("content-Type", "application/json;charset=utf-8")
                        .addHeader("Accept-Charset", "utf-8")
                        .addHeader("platform", "app")
                        .addHeader("android_version", "4")
                        .addHeader("zt-token", BaseConfig.getUserToken())
                        .build();

                Response response = chain.proceed(request);

                if (Constant.IS_DEBUG) {
                    LogUtil.i("ZTApp", "requestUrl-->" + request.url()
                            + "     responsecode-->" + response.code());

                }

                return response;
            }
        });

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (Constant.IS_DEBUG) {
                    LogUtil.i("ZTApp", "requestmsg-->" + message);
                }
            }
        });
        // BODY level passes headers and full bodies to the logger above, which forwards them only
        // when Constant.IS_DEBUG is set.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);

        return builder.build();
    }

}
