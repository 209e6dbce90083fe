/*
 * Wraps android.util.Log with a default tag and a debug switch. Every level method logs only when
 * Constant.IS_DEBUG is set. Messages of 3072 characters or more are split into consecutive chunks,
 * so long output arrives as several entries.
 */
package com.lantania.tool.util;

import android.util.Log;

import com.lantania.tool.config.Constant;

/**
 * 日志
 */
public class LogUtil {

    /**
     * Chunk length in characters, 3 * 1024 = 3072.
     */
    private static final int maxSize = 3 * 1024;

    /**
     * The single-argument overloads all use the tag ZTApp.
     */
    public static void i(String s) {
        i("ZTApp", s);
    }

    public static void e(String s) {
        e("ZTApp", s);
    }

    public static void d(String s) {
        d("ZTApp", s);
    }

    public static void v(String s) {
        v("ZTApp", s);
    }

    public static void w(String s) {
        w("ZTApp", s);
    }

    /**
     * @param tag 标识
     * @param msg 输出信息
     */
    public static void i(String tag, String msg) {
        if (Constant.IS_DEBUG) {
            String text = msg;
            // A message shorter than maxSize goes out in one call; a null message throws
            // NullPointerException here.
            if (text.length() < maxSize) {
                Log.i(tag, msg);
            } else {
                // Each pass logs the first 3072 characters and drops them. A 7000-character
                // message gives entries of 3072, 3072 and 856, while one of exactly 3072 skips the
                // loop and is logged whole below.
                while (text.length() > maxSize) {
                    String temp = text.substring(0, maxSize);
                    Log.i(tag, temp);
                    text = text.substring(maxSize);
                }
                Log.i(tag, text);
            }
        }
    }

    /**
     * @param tag 标识
     * @param msg 输出信息
     */
    public static void e(String tag, String msg) {
        // Same chunking as i, logged at error level.
        if (Constant.IS_DEBUG) {
            String text = msg;
            if (text.length() < maxSize) {
                Log.e(tag, msg);
            } else {
                while (text.length() > maxSize) {
                    String temp = text.substring(0, maxSize);
                    Log.e(tag, temp);
                    text = text.substring(maxSize);
                }
                Log.e(tag, text);
            }
        }
    }

    /**
     * @param tag 标识
     * @param msg 输出信息
     */
    public static void d(String tag, String msg) {
        // Same chunking as i, logged at debug level.
        if (Constant.IS_DEBUG) {
            String text = msg;
            if (text.length() < maxSize) {
                Log.d(tag, msg);
            } else {
                while (text.length() > maxSize) {
                    String temp = text.substring(0, maxSize);
                    Log.d(tag, temp);
                    text = text.substring(maxSize);
                }
                Log.d(tag, text);
            }
        }
    }

    /**
     * @param tag 标识
     * @param msg 输出信息
     */
    public static void v(String tag, String msg) {
        // Same chunking as i, logged at verbose level.
        if (Constant.IS_DEBUG) {
            String text = msg;
            if (text.length() < maxSize) {
                Log.v(tag, msg);
            } else {
                while (text.length() > maxSize) {
                    String temp = text.substring(0, maxSize);
                    Log.v(tag, temp);
                    text = text.substring(maxSize);
                }
                Log.v(tag, text);
            }
        }
    }

    /**
     * @param tag 标识
     * @param msg 输出信息
     */
    public static void w(String tag, String msg) {
        // Same chunking as i, logged at warning level.
        if (Constant.IS_DEBUG) {
            String text = msg;
            if (text.length() < maxSize) {
                Log.w(tag, msg);
            } else {
                while (text.length() > maxSize) {
                    String temp = text.substring(0, maxSize);
                    Log.w(tag, temp);
                    text = text.substring(maxSize);
                }
                Log.w(tag, text);
            }
        }
    }

    /**
     * @param msg 输出信息
     */
    public static void println(String msg) {
        // Writes to standard output rather than logcat, with no tag or chunking.
        if (Constant.IS_DEBUG) {
            System.out.println(msg);
        }
    }
}
