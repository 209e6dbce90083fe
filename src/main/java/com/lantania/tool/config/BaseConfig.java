/*
 * Stores the user token in a private SharedPreferences file reached through static fields. init
 * must run before the getter or setter, because both dereference fields that stay null until then.
 */
package com.lantania.tool.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置
 */

public class BaseConfig {

    private static final String BASE_CONFIG = "baseConfig";
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private static final String USER_TOKEN = "User_Token";


    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Only the first call opens the file; later calls ignore their context.
        if (null == preferences) {
            preferences = context.getSharedPreferences(BASE_CONFIG, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    /**
     * 获取用户token
     *
     * @return 用户Token
     */
    public static String getUserToken() {
        return preferences.getString(USER_TOKEN, "");
    }

    /**
     * 设置 用户令牌
     *
     * @param userToken The userToken to save
     */
    public static void setUserToken(String userToken) {
        editor.putString(USER_TOKEN, userToken);
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

}
