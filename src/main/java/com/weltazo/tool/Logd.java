package com.weltazo.tool;

import android.util.Log;

/**
 * The data SDK's log. isDebug is a Boolean because Gamer.setDebug passes one through, and it may be
 * null (off).
 */
public class Logd {
    public static Boolean isDebug = false;
    private static final String TAG = "XZSDK";

    private static boolean on() {
        return Boolean.TRUE.equals(isDebug);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (on()) Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (on()) Log.d(tag, String.valueOf(msg));
    }
}
