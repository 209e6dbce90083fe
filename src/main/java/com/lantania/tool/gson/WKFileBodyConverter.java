/*
 * Turns a request object into a multipart form body by reflection, for use as a Retrofit request
 * converter. convert walks the fields declared on the object's runtime class. Fields marked with
 * FilePath become file parts when the path exists on disk. Every other field becomes a text part
 * holding its toString value, or an empty string for null. The Gson and adapter given to the
 * constructor are kept, but convert does not read them.
 */
package com.lantania.tool.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.lantania.tool.annotation.FilePath;
import com.lantania.tool.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Converter that writes an object's fields into a multipart form request body;
 * fields annotated with {@link FilePath} are uploaded as files.
 *
 * @param <T>
 */
public class WKFileBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Every file part is sent with this content type, whatever the file's real format.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("image/png");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final TypeAdapter<T> adapter;
    private final Gson gson;

    public WKFileBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Map<String, String> fileMap = new HashMap<>();
        try {
            // getDeclaredFields only sees fields declared on this class, so fields inherited from
            // a superclass are not sent.
            Class<?> clz = Class.forName(value.getClass().getName());
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                // Needed so private fields can be read; without it field.get throws
                // IllegalAccessException, and the field is then skipped (file fields) or sent
                // empty (plain fields).
                field.setAccessible(true);

                FilePath filepath = field.getAnnotation(FilePath.class);
                if (filepath != null) {
                    try {
                        Object obFile = field.get(value);
                        if (obFile != null) {
                            fileMap.put(field.getName(), obFile.toString());
                            File tmpFile = new File(obFile.toString());
                            // A missing file is only logged, so its part is left out and the
                            // request still goes out without it.
                            if (tmpFile.exists()) {
                                RequestBody rb = RequestBody.create(MEDIA_TYPE, tmpFile);
                                builder.addFormDataPart(field.getName(), tmpFile.getName(), rb);
                            } else {
                                LogUtil.i("ZTApp", "上传的文件不存在 path-->" + tmpFile.getAbsolutePath());
                            }
                        }

                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String data = "";
                    try {
                        Object ob = field.get(value);
                        if (ob != null) {
                            data = ob.toString();
                        }
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                    builder.addFormDataPart(field.getName(), data);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return builder.build();
    }
}
