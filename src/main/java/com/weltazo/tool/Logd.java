/*
 * Wraps android.util.Log's e and d so nothing is written until isDebug is set; the one-argument e
 * logs under the XZSDK tag.
 */
package com.weltazo.tool;

import android.util.Log;

/**
 * The data SDK's log, on while isDebug.
 */
public class Logd {
    public static boolean isDebug = false;
    private static final String TAG = "XZSDK";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }
}
