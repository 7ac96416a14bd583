/*
 * Thin wrappers over Android's Log that put a fixed app prefix before each caller tag, so tag
 * "Net" is logged as "Etax:Net"; every call goes straight through to Log.
 */
package com.rennolio.itaxer.util;

import android.util.Log;

/**
 * log工具类
 */
public class Logger {

    public static final boolean DEBUG = true;

    private static final int LEVEL = Log.ERROR;
    /**
     * Joined to the caller tag with a colon in every method below.
     */
    private static final String TAG = "Etax";

    public static void v(String tag, String msg) {
        Log.v(TAG + ":" + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG + ":" + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(TAG + ":" + tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG + ":" + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG + ":" + tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(TAG + ":" + tag, msg, tr);
    }
}
