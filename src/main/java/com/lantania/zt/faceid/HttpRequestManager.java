/*
 * Lazy singleton that sends multipart form POSTs through one OkHttpClient, created on first use.
 * getBizToken and verify only build the form and hand it to post. post enqueues the call, reads
 * the whole body on OkHttp's background thread, and delivers the outcome on the main thread
 * through mMainHandler. Null string arguments are sent as empty form values.
 */
package com.lantania.zt.faceid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lantania.tool.okhttp.OKHttpClientFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 人脸识别云服务请求 (get_biz_token / verify), multipart 表单 POST.
 * 回调在主线程执行: 2xx 走 onSuccess(body), 其它 (含网络错误, 状态码 -1) 走 onFailure(code, body).
 */
public class HttpRequestManager {

    /**
     * Content type used for the binary file parts image_ref1 and meglive_data.
     */
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private static HttpRequestManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mClient;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized HttpRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequestManager();
        }
        return sInstance;
    }

    /**
     * Synchronized on the instance, so concurrent first requests share one client instead of each
     * building their own.
     */
    private synchronized OkHttpClient client() {
        if (mClient == null) {
            // 与项目其它请求同一工厂, 以便 host 重定向等设置同样生效
            mClient = OKHttpClientFactory.create();
        }
        return mClient;
    }

    /**
     * 获取 biz_token.
     *
     * @param comparisonType 1 与身份证信息比对 (idcard_name, idcard_number); 0 与上传的图片比对 (uuid, image_ref1)
     */
    public void getBizToken(Context context, String url, String sign, String signVersion,
                            String livenessType, int comparisonType, String idcardName,
                            String idcardNum, String uuid, byte[] imageRef,
                            HttpRequestCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("sign", nonNull(sign));
        builder.addFormDataPart("sign_version", nonNull(signVersion));
        builder.addFormDataPart("liveness_type", nonNull(livenessType));
        builder.addFormDataPart("comparison_type", String.valueOf(comparisonType));
        // Only 1 and 0 add extra fields. Any other comparison_type value is sent with just the
        // four common fields.
        if (comparisonType == 1) {
            builder.addFormDataPart("idcard_name", nonNull(idcardName));
            builder.addFormDataPart("idcard_number", nonNull(idcardNum));
        } else if (comparisonType == 0) {
            builder.addFormDataPart("uuid", nonNull(uuid));
            // With no imageRef, comparison type 0 sends only uuid.
            if (imageRef != null) {
                builder.addFormDataPart("image_ref1", "image_ref1",
                        RequestBody.create(OCTET, imageRef));
            }
        }
        post(url, builder.build(), callBack);
    }

    /**
     * 上传活体数据进行验证.
     */
    public void verify(Context context, String url, String sign, String signVersion,
                       String bizToken, byte[] megliveData, HttpRequestCallBack callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("sign", nonNull(sign));
        builder.addFormDataPart("sign_version", nonNull(signVersion));
        builder.addFormDataPart("biz_token", nonNull(bizToken));
        // A null megliveData still sends the part, as an empty file.
        builder.addFormDataPart("meglive_data", "meglive_data",
                RequestBody.create(OCTET, megliveData == null ? new byte[0] : megliveData));
        post(url, builder.build(), callBack);
    }

    private void post(String url, RequestBody body, final HttpRequestCallBack callBack) {
        Request request = new Request.Builder().url(url).post(body).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported with code -1, and the exception message (or
                // toString when there is none) is passed as bytes in the platform default charset.
                String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                deliverFailure(callBack, -1, msg.getBytes());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                byte[] bytes;
                try {
                    // The body is read in full here, off the main thread, so the main-thread
                    // callbacks never do I/O.
                    bytes = response.body() == null ? new byte[0] : response.body().bytes();
                } catch (IOException e) {
                    String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                    deliverFailure(callBack, code, msg.getBytes());
                    return;
                } finally {
                    // The response is closed on both paths, including a read failure. The code and
                    // isSuccessful are still available afterwards because they do not depend on
                    // the body.
                    response.close();
                }
                // isSuccessful covers status codes 200 to 299. Successful bodies are decoded as
                // UTF-8 text, and failing ones hand over their raw bytes.
                if (response.isSuccessful()) {
                    final String text = new String(bytes, java.nio.charset.Charset.forName("UTF-8"));
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback means the result is dropped without error.
                            if (callBack != null) {
                                callBack.onSuccess(text);
                            }
                        }
                    });
                } else {
                    deliverFailure(callBack, code, bytes);
                }
            }
        });
    }

    private void deliverFailure(final HttpRequestCallBack callBack, final int code, final byte[] body) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    // A null body is replaced with an empty array, so onFailure always receives a
                    // non-null array.
                    callBack.onFailure(code, body == null ? new byte[0] : body);
                }
            }
        });
    }

    /**
     * Turns null into "", so every form field is still sent, and sent empty when the caller passes
     * null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
