/*
 * Bridges a Unity game to a native gamer/analytics SDK. Unity calls public methods on an instance,
 * and answers return through UnityPlayer.UnitySendMessage to the Unity object held in name.
 * currentActivity must come first: it stores the activity and attaches a headless ReportFragment.
 * initSDK then creates the GamerCenter that most other methods call without a null check. Country
 * and IP are cached fields filled by an asynchronous location lookup. Event methods turn a JSON
 * extra string into a string map before forwarding it.
 */
package com.velteria.unity3d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.weltazo.em.PaymentType;
import com.weltazo.em.TypeVirtualCurrency;
import com.weltazo.model.LocationData;
import com.weltazo.tool.DeviceUtil;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.GamerCenter;
import com.weltazo.tool.LocationManager;
import com.weltazo.tool.Logd;
import com.weltazo.tool.XZLoginCallBack;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SDKUtils {

    /**
     * The name given here is the receiver of every UnitySendMessage sent by this instance.
     */
    public SDKUtils(String name) {
        this.name = name;
    }

    public String name;// unity3d调用SDK的类名  后面的回调还是调到该类中
    private GamerCenter gamerCenter;
    private Activity activity;
    /**
     * Starts true, so parameters are logged until debugLogEnable(false) is called.
     */
    private boolean enableLog = true;// 是否开启打印  debug之后关闭
    private static final String TAG_FRAGMENT_REPORT = "tag_fragment_report";
    private String country;
    private String ip;

    public GamerCenter getGamerCenter(){
        return gamerCenter;
    }
    /**
     * Logs at error level under the tag SDKUtils, and only while enableLog is set.
     */
    public void paramterLog(String log) {
        if (enableLog) {
            Log.e("SDKUtils", log);
        }
    }

    /**
     * The message is logged before the flag changes, so turning logging off prints it and turning
     * it on from off does not.
     */
    public void debugLogEnable(boolean isEnable) {
        paramterLog("debugLogEnable=============>" + isEnable);
        Logd.isDebug = isEnable;
        enableLog = isEnable;
    }

    public void currentActivity(Activity mActivity) {
        paramterLog("currentActivity=============>" + mActivity);
        activity = mActivity;
        // 注入到activity的生命周期
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                injectIn();
            }
        });
    }

    private void injectIn() {
        FragmentManager fm = activity.getFragmentManager();
        // The tag lookup keeps one ReportFragment per activity when currentActivity is called more
        // than once.
        Fragment oldFragment = fm.findFragmentByTag(TAG_FRAGMENT_REPORT);
        // 插入ReportFragment
        if (oldFragment == null) {
            ReportFragment fragment = new ReportFragment();
            fm.beginTransaction().add(fragment, TAG_FRAGMENT_REPORT).commit();
            // Runs the add now rather than later, so a following findFragmentByTag already sees
            // the fragment.
            fm.executePendingTransactions();
        }
    }

    /**
     * Null or empty starts a lookup but returns the field as it stands; if the listener fires
     * later, only a later call sees the new value.
     */
    public String getCountry() {
        if (country == null || country.isEmpty()) {
            initCountry();
        }
        return country;
    }

    /**
     * A null LocationData sets only country, so ip stays null or empty and each call starts
     * another lookup.
     */
    public String getIp() {
        if (ip == null || ip.isEmpty()) {
            initCountry();
        }
        return ip;
    }

    private void initCountry() {
        // Before initSDK there is no lookup, and both getters keep returning null.
        if (gamerCenter == null) {
            return;
        }
        gamerCenter.getCountry(activity, new LocationManager.LocationListener() {
            @Override
            public void onEvent(LocationData locationData) {
                if (locationData != null) {
                    country = locationData.getCountryCode();
                    ip = locationData.getIp();
                } else {
                    // An empty string marks a finished lookup without data, but getCountry treats
                    // it as missing and retries.
                    country = "";
                }
            }
        });
    }

    /**
     * Call currentActivity first, because activity is passed to Gamer.init. A non-empty
     * customUrl selects the first branch. An empty callBackName skips the message to Unity.
     */
    public void initSDK(String appid, String appkey, String secret, String channel, String customUrl, final String callBackName) {
        paramterLog("initSDK=============>" + appid + "," + appkey + "," + secret + "," + channel + "," + customUrl + ",," + callBackName);
        if (!TextUtils.isEmpty(customUrl)) {
            gamerCenter = Gamer.init(activity, "YOUR_APP_ID", channel, customUrl,
                    "YOUR_APP_KEY", "YOUR_APP_SECRET", new XZLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            if (!TextUtils.isEmpty(callBackName)) {
                                UnityPlayer.UnitySendMessage(name, callBackName, "android init success");
                            }
                            // A successful init primes the country and IP cache.
                            initCountry();
                        }

                        @Override
                        public void onLoginFailed() {
                            if(!TextUtils.isEmpty(callBackName)){
                                UnityPlayer.UnitySendMessage(name, callBackName, "android init failed");
                            }
                            // Country becomes empty, while ip keeps its earlier value.
                            country = "";
                        }
                    });
        } else {
            // Positional order here is appid, channel, appkey, secret, whereas the other branch
            // puts customUrl in the fourth slot.
            gamerCenter = Gamer.init(activity, appid, channel, appkey,
                    secret, new XZLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            if (!TextUtils.isEmpty(callBackName)) {
                                UnityPlayer.UnitySendMessage(name, callBackName, "android init success");
                            }
                            initCountry();
                        }

                        @Override
                        public void onLoginFailed() {
                            if (!TextUtils.isEmpty(callBackName)) {
                                UnityPlayer.UnitySendMessage(name, callBackName, "android init failed");
                            }
                            country = "";
                        }
                    });
        }
    }

    /**
     * Sends the whole LocationData as fastjson text and, unlike initCountry, leaves the cached
     * country and ip untouched.
     */
    public void getLocationInfo(final String callBackName) {
        paramterLog("getLocationInfo=============>" + callBackName);
        gamerCenter.getCountry(activity, new LocationManager.LocationListener() {
            @Override
            public void onEvent(LocationData locationData) {
                UnityPlayer.UnitySendMessage(name, callBackName, JSON.toJSONString(locationData));
            }
        });
    }

    public void sendDataImmediately() {
        gamerCenter.sendDataImmediately();
    }

    public void setCustomDeviceId(String deviceId) {
        paramterLog("setCustomDeviceId=============>" + deviceId);
        // A static call on Gamer, so it works before initSDK.
        Gamer.setDeviceID(deviceId);
    }

    public void setAccountID(String accountId) {
        paramterLog("setAccountID=============>" + accountId);
        gamerCenter.setAccount(accountId);
    }

    public void setTraceRouteEventWithHost(String host) {
        gamerCenter.setTracerouteEventWithHost(activity, host);
    }

    public String getDeviceId() {
        paramterLog("getDeviceId=============>");
        // Needs only the activity, not gamerCenter.
        return DeviceUtil.getIMEI(activity);
    }

    public String getSDKTime() {
        paramterLog("getSDKTime=============>");
        return String.valueOf(DeviceUtil.getOffsetTime());
    }

    public String getBaseDataWithAccountId(String appid, String accountId, String serverId) {
        paramterLog("getBaseDataWithAccountId=============>" + appid + "," + accountId + "," + serverId);
        // Arguments are reordered: serverId goes before accountId.
        return Gamer.commonData(activity, appid, serverId, accountId, DeviceUtil.getPhoneIp());
    }

    /**
     * Unmatched codes keep the CNY starting value, so 7 yields CNY just as 0 does.
     */
    private TypeVirtualCurrency getCurrencyType(int type) {
        TypeVirtualCurrency typeCurrency = TypeVirtualCurrency.CNY;
        switch (type) {
            case 0:
                typeCurrency = TypeVirtualCurrency.CNY;
                break;
            case 1:
                typeCurrency = TypeVirtualCurrency.USD;
                break;
            case 2:
                typeCurrency = TypeVirtualCurrency.GBP;
                break;
            case 3:
                typeCurrency = TypeVirtualCurrency.EUR;
                break;
        }
        return typeCurrency;
    }

    /**
     * Codes 0 to 5 map in order, so 5 gives APPLE, and any other value, such as 9 or -1, gives
     * OTHER.
     */
    private PaymentType getPayType(int type) {
        switch (type) {
            case 0:
                return PaymentType.ALIPAY;
            case 1:
                return PaymentType.WXPAY;
            case 2:
                return PaymentType.UNIONPAY;
            case 3:
                return PaymentType.TENPAY;
            case 4:
                return PaymentType.SMSPAY;
            case 5:
                return PaymentType.APPLE;
            default:
                return PaymentType.OTHER;
        }
    }

    public void setCustomEventWithEventName(String eventName, String extra) {
        paramterLog("setCustomEventWithEventName====String=========>" + eventName + ":::" + extra);
        // Malformed extra gives an empty map, so the event is still sent with no parameters.
        HashMap<String, String> maps = getMap(extra);
        gamerCenter.custumEvent(eventName, maps);
    }

    public void collectEvent(String eventName, String extra) {
        paramterLog("collectEvent====String=========>" + eventName + ":::" + extra);
        HashMap<String, String> maps = getMap(extra);
        gamerCenter.collectEvent(eventName, maps);
    }

    public void onceCollectEvent(String eventName, String extra) {
        paramterLog("onceCollectEvent====String=========>" + eventName + ":::" + extra);
        HashMap<String, String> maps = getMap(extra);
        gamerCenter.onceCollectEvent(eventName, maps);
    }

    public void registerExceptionHanlder() {
        gamerCenter.registerCrashHandler();
    }

    /**
     * Flattens one level of a JSON object into strings: {"lv":3,"vip":true} becomes lv→"3" and
     * vip→"true", and a nested object becomes its JSON text.
     */
    public static HashMap<String, String> getMap(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> valueMap = new HashMap<String, String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object object = jsonObject.get(key);
                valueMap.put(key, String.valueOf(object));
            }
            return valueMap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new HashMap<String, String>();
    }
}
