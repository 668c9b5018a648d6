/*
 * Looks up the device's IP region through RequestManager.queryIpRegion and hands the result to
 * each waiting LocationListener as a LocationData. getLocation queues a listener on the single
 * shared instance and starts requestLocation, which either answers from the cached reply or sends
 * a request and schedules retries on a new single-thread scheduler. A reply is kept only when it
 * parses as JSON with code 0; it is then cached in memory and saved under "xz_key_location" so a
 * later run can fall back to it. Each notification also refreshes the static DefaultLanguage
 * field, and a parsed reply refreshes DefaultIP and DefaultCountryCode.
 */
package com.weltazo.tool;

import android.content.Context;

import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LocationManager {
    /**
     * Attempt counter shared by all callers; getLocation resets it, requestLocation raises it
     * before each request, and the retry uses its value as the delay in seconds.
     */
    public static int reqCount =0;
    public static String DefaultIP = "unknown";
    public static String DefaultCountryCode="unknown";

    public static String DefaultLanguage = "unknown";

    public static void getLocation(Context context,String appId,String serverUrl, LocationListener listener) {
        LocationManager instance = getInstance();
        instance.context = context;
        // The listener list is guarded by the instance lock because notifyListeners drains it from
        // whichever thread finishes the lookup.
        synchronized (instance) {
            if (instance.listeners==null) {
                instance.listeners = new ArrayList<>();
            }
            instance.listeners.add(listener);
        }
        // Resetting here gives each getLocation call a fresh budget of three attempts; with a
        // cached reply no request is sent, so the reset has no effect.
        reqCount=0;
        instance.requestLocation(context,appId,serverUrl);
    }

    /**
     * Falls back to "CN" if the locale cannot be read, and stores whatever it returns in
     * DefaultLanguage.
     */
    private String getLanguage() {
        String language="CN";
        try {
            language = context.getResources().getConfiguration().locale.getLanguage();
            Logd.e("LocationManager", "getLanguage: "+ language);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        DefaultLanguage = language;
        return language;
    }

    /**
     * Same "CN" fallback as getLanguage, but no static field is updated.
     */
    private String getCountry() {
        String country="CN";
        try {
            country = context.getResources().getConfiguration().locale.getCountry();
            Logd.e("LocationManager", "getLanguageCountryCode: "+ country);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return country;

    }

    private static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private ArrayList<LocationListener> listeners = new ArrayList<>();

    /**
     * Set only together with cachedLocation, after a code 0 reply.
     */
    private boolean locationLoaded = false;

    private String cachedLocation = null;

    private Context context;

    private static LocationManager instance;

    // Retries at most three requests, waiting reqCount seconds before each retry
    private synchronized void requestLocation(Context context,String appId,String serverUrl) {
        // Once a reply with code 0 has been cached, later calls notify at once without a new
        // request.
        if (cachedLocation != null) {
            notifyListeners(context);
        } else if (reqCount>2){
            notifyListeners(context);
        } else if (!locationLoaded) {
            reqCount++;
            RequestManager.queryIpRegion(appId,serverUrl, new NetListener() {
                @Override
                public void onSuccess(Object request, String response) {
                    Logd.e("location--->"+response);
                    try {
                        // A reply that is not JSON with code 0 throws here and is retried, so a
                        // location saved earlier stays available as the fallback.
                        if (new JSONObject(response).optInt("code", -1) != 0) {
                            throw new IllegalStateException("location reply: " + response);
                        }
                        locationLoaded = true;
                        cachedLocation = response;
                        if (response !=null && response.trim().length()>0) {
                            DeviceUtil.saveData(context,"xz_key_location",response);
                        }
                        notifyListeners(context);
                    }catch (Exception e){
                        e.printStackTrace();
                        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                        scheduler.schedule(() -> {
                            LocationManager.this.requestLocation(context, appId, serverUrl);
                            scheduler.shutdown();
                        }, reqCount, TimeUnit.SECONDS);
                    }
                }

                @Override
                public void onFailure(Object request, Exception e) {
                    Logd.e("LocationManager","获取地址信息失败");
                    e.printStackTrace();
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.schedule(() -> {
                        LocationManager.this.requestLocation(context, appId, serverUrl);
                        scheduler.shutdown();
                    }, reqCount, TimeUnit.SECONDS);
                }
            });
        }else {
            notifyListeners(context);
        }
    }

    private void notifyListeners(Context context) {
        // Listeners are copied and cleared under the lock, then called outside it, so each queued
        // listener is removed after one notification.
        ArrayList<LocationListener> tmp = new ArrayList<>();
        synchronized (this) {
            if (listeners!=null && listeners.size()>0) {
                tmp.addAll(listeners);
                listeners.clear();
            }
        }
        for(int i=0;i<tmp.size();i++) {
            notifyListener(context, tmp.get(i));
        }
    }

    private void notifyListener(Context context,LocationListener listener) {
        if (listener == null) return;
        // A blank cache counts as absent, and the reply saved under "xz_key_location", possibly by
        // an earlier run, is tried instead.
        String loc = cachedLocation==null || cachedLocation.trim().length()==0?null:cachedLocation;
        if (loc ==null) {
            loc = DeviceUtil.getData(this.context,"xz_key_location");
        }
        if (loc==null || loc.trim().length()==0) {
            // With nothing stored, every network field is "unknown" and only the locale's language
            // and country are filled.
            listener.onEvent(new LocationData("unknown","unknown","unknown","unknown",getLanguage(),getCountry(),"unknown"));
            return;
        }
        try {
            // Example: {"code":0,"data":{"country_code":"DE"}} gives countryCode "DE" and
            // "unknown" for country, province, city and ip.
            JSONObject jsonObject = new JSONObject(loc);
            int code = jsonObject.optInt("code", -1);
            if (code != 0) {
                listener.onEvent(new LocationData("unknown","unknown","unknown","unknown",getLanguage(),getCountry(),"unknown"));
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            String country = data.optString("country", "unknown");
            String province = data.optString("province", "unknown");
            String city = data.optString("city", "unknown");
            String ip = data.optString("IP", "unknown");
            String countryCode = data.optString("country_code","unknown");
            DefaultCountryCode = countryCode;
            DefaultIP=ip;
            listener.onEvent(new LocationData(countryCode,country,province,city,getLanguage(),getCountry(),ip));
        }catch (Exception e) {
            e.printStackTrace();
            listener.onEvent(new LocationData("unknown","unknown","unknown","unknown",getLanguage(),getCountry(),"unknown"));
        }
    }

    /**
     * Called once for each getLocation call, on the caller's thread when a reply is already
     * cached, otherwise on the thread that completes the lookup or its last retry.
     */
    public interface LocationListener {
        void onEvent(LocationData locationData);
    }

}
