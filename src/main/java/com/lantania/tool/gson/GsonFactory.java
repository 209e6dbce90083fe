/*
 * Builds a Gson that uses StringTypeAdapter for every String and writes null fields instead of
 * omitting them.
 */
package com.lantania.tool.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
    public static Gson create() {
        return new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .serializeNulls()
                .create();
    }
}
