/*
 * Gson adapter for String fields. Reading never yields null: a JSON null is consumed and becomes
 * "", and a boolean becomes "true" or "false". Writing keeps null as a JSON null, so a
 * read-then-write round trip turns null into "".
 */
package com.lantania.tool.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * String 解析：服务器返回 null 时给 ""，数字/布尔按文本读出；写出时 null 仍写 null。
 */
public class StringTypeAdapter extends TypeAdapter<String> {

    public StringTypeAdapter() {
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // Tokens other than NULL, BOOLEAN, STRING and NUMBER, such as an object or an array, fall
        // through to nextString, which Gson rejects with an IllegalStateException.
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return "";
        }
        if (token == JsonToken.BOOLEAN) {
            return Boolean.toString(in.nextBoolean());
        }
        // STRING and NUMBER both come back as their text.
        return in.nextString();
    }
}
