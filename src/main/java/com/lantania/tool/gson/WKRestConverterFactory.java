/*
 * Retrofit converter factory in which both directions look up a Gson TypeAdapter for the declared
 * type. Responses are handed to WKResponseConverter, and request bodies are written as UTF-8 JSON
 * by the nested JsonBodyConverter. The package-visible gson field lets WKFileConverterFactory
 * reuse the same Gson when it overrides the request side.
 */
package com.lantania.tool.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * rest 请求：@Body 参数以 JSON 发送，响应经 WKResponseConverter 解析（Gson 来自 GsonFactory）。
 */
public class WKRestConverterFactory extends Converter.Factory {
    /**
     * Content-Type sent with every JSON request body built by this factory.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    final Gson gson;

    WKRestConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static WKRestConverterFactory create() {
        return new WKRestConverterFactory(GsonFactory.create());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // This method never returns null, so this factory claims every response type, and
        // converter factories added after it on the same Retrofit builder are not consulted for
        // responses.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new WKResponseConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonBodyConverter<>(gson, adapter);
    }

    /**
     * Writes the body object as UTF-8 JSON.
     */
    static final class JsonBodyConverter<T> implements Converter<T, RequestBody> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        JsonBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // The JSON is built in an in-memory okio Buffer, and the OutputStreamWriter fixes the
            // encoding to UTF-8 so the bytes match the charset declared in MEDIA_TYPE.
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter also closes and flushes the OutputStreamWriter into the
            // buffer. Reading the buffer before this step could return truncated JSON.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
