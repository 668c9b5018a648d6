/*
 * Stores boolean flags by key in the app-private SharedPreferences file "Activate". A key that was
 * never set reads as false, as does any failure while reading. Writes use apply, so the new value
 * is visible in memory at once while the disk write happens in the background.
 */
package com.weltazo.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivateStorage {

    private static final String SPF_DATA = "Activate";

    public static Boolean getActivateFlag(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SPF_DATA, Context.MODE_PRIVATE);
            return sp.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setActivateFlag(Context context, String key, Boolean data) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SPF_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A null data unboxes here and throws NullPointerException, which the catch below
            // prints, so nothing is stored.
            editor.putBoolean(key, data);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
