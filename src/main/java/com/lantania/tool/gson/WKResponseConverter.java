package com.lantania.tool.gson;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Converts an HTTP response body into an object using the given adapter.
 *
 * @param <T>
 */
public class WKResponseConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    WKResponseConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The whole body is read into memory and decoded as UTF-8 before the adapter parses it.
        byte[] data = value.bytes();
        String msg = new String(data, "UTF-8");

        if (data == null) {
            return null;
        } else {
            return adapter.fromJson(msg);
        }
    }
}
