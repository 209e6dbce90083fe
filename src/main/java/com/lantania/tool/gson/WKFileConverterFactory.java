/*
 * Retrofit converter factory for file uploads. It inherits the Gson instance and the response side
 * from WKRestConverterFactory and replaces only the request side, so request bodies go to
 * WKFileBodyConverter instead of being sent as JSON.
 */
package com.lantania.tool.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 文件上传：@Body 参数经 WKFileBodyConverter 转为 multipart 表单（@FilePath 字段作为文件），
 * 响应同 rest 请求经 WKResponseConverter 解析。
 */
public class WKFileConverterFactory extends WKRestConverterFactory {

    /**
     * Private, so instances come only from create(), which builds the Gson through GsonFactory in
     * the same way as the rest factory does.
     */
    private WKFileConverterFactory(Gson gson) {
        super(gson);
    }

    public static WKFileConverterFactory create() {
        return new WKFileConverterFactory(GsonFactory.create());
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Any @Body type is accepted without looking at the annotations, so this factory takes
        // every request body on a Retrofit instance it is registered with.
        return new WKFileBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
