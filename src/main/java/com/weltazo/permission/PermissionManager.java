package com.weltazo.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and hands the answer to the request's callback. The request goes
 * through the data SDK's ReportFragment where the activity has one, which passes the answer back
 * through Gamer.onRequestPermissionsResult.
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private final Map<Integer, PermissionCallback> pending = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback, int requestCode) {
        int[] results = new int[permissions.length];
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = activity.checkSelfPermission(permissions[i]);
            granted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
            callback.onResult(permissions, results);
            return;
        }
        pending.put(requestCode, callback);
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("tag_fragment_report");
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        }
        callback.onResult(permissions, grantResults);
    }

    /** True while the request with this code waits for its answer. */
    public synchronized boolean isRequesting(int requestCode) {
        return pending.containsKey(requestCode);
    }
}
