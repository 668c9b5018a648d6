package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's SDK (com.appsflyer:af-android-sdk), whose classes can't run on a host
 * JVM: just the members DSAppsFlyerManager calls. It keeps what the app sets and logs each event it
 * is given under the tag "AppsFlyer" instead of sending it to AppsFlyer's servers; an event is
 * accepted once the SDK was started with a dev key.
 */
public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private String customerUserId;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
    }

    /** The conversion listener is not used by the app (it passes null). */
    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void waitForCustomerUserId(boolean wait) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void start(Context context) {
        started = devKey != null && !devKey.isEmpty();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        if (!started) {
            if (listener != null) listener.onError(-1, "SDK not started");
            return;
        }
        Log.i("AppsFlyer", "logEvent " + eventName + " " + values + " cuid=" + customerUserId);
        if (listener != null) listener.onSuccess();
    }
}
