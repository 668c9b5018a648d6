package com.weltazo.tool;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device by a test-keys build or an su binary on the usual paths.
 */
public class SecurityCheck {
    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }
}
