package com.lantania.tool.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 文件上传：@Body 参数经 WKFileBodyConverter 转为 multipart 表单（@FilePath 字段作为文件），
 * 响应经 WKResponseConverter 解析。
 */
public class WKFileConverterFactory extends Converter.Factory {
    private final Gson gson;

    private WKFileConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static WKFileConverterFactory create() {
        return new WKFileConverterFactory(GsonFactory.create());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new WKResponseConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new WKFileBodyConverter<>(gson, adapter);
    }
}
