package com.weltazo.tool;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells an app run inside a virtual space (an app cloner): its data directory then lies inside
 * another app's one.
 */
public class DeviceStatus {
    public static boolean isVirtualDevice(Context context) {
        String dir = context.getApplicationInfo().dataDir;
        Matcher m = Pattern.compile("^/data/(?:data|user/\\d+)/([^/]+)").matcher(dir == null ? "" : dir);
        return m.find() && !m.group(1).equals(context.getPackageName());
    }
}
