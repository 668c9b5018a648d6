package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.obrelin.base.common.BaseConstance;
import com.weltazo.constant.EncodeConfig;
import com.weltazo.permission.PermissionCallback;
import com.weltazo.permission.PermissionManager;

/**
 * Holds static SDK state; every GamerCenter created here is also kept in gamerCenterMap, so one
 * exists per key for the life of the process.
 */
public class Gamer {

    public static String userDeviceID;
    public static Map<String, GamerCenter> gamerCenterMap;
    public static GamerCenter gamerCenter;
    private static Context appContext;
    public static Boolean isWaitMode = false;
    public static String gameAppId;
    public static String fxToken;
    public static Boolean mIsSupportAnid=false;
    /**
     * The flags are boxed Booleans, so passing null to a setter makes the later `if` on the flag
     * throw a NullPointerException.
     */
    public static Boolean mIsNeedRequest = false;

    protected static GamerCenter getCurrentGamerCenter() {
        return gamerCenter;
    }

    public static String getFxToken() {
        return fxToken;
    }

    public static GamerCenter getGamerCenter(String appId) {
        // Throws a NullPointerException until init or otherInit has created the map. Returns null
        // for an unknown app id.
        return gamerCenterMap.get(appId);
    }

    /**
     * Keys the shared map by app id like init, but does not change gamerCenter, so
     * lifecycle calls never reach this instance. A repeat app id returns the first instance and
     * ignores the new arguments.
     */
    public static GamerCenter otherInit(Activity activity, boolean issdk, String appId, String channelID, String customUrl, String accessKey, String secretKey, XZLoginCallBack xzLoginCallBack) {
        if(gamerCenterMap==null) {
            gamerCenterMap = new HashMap<>();
        }

        if(gamerCenterMap.containsKey(appId)) {
            return gamerCenterMap.get(appId);
        }
        // A null customUrl falls back to the default ingest URL. The device id is always null
        // here.
        GamerCenter mGamerCenter = new GamerCenter(activity,customUrl==null?System.getProperty("sdk.server.base", "https://ingest.analytics.example"):customUrl, appId, channelID, null,accessKey, secretKey, xzLoginCallBack);
        gamerCenterMap.put(appId, mGamerCenter);
        return mGamerCenter;
    }

    /**
     * Init the data center with the default ingest URL.
     *
     * @param activity current activity instance (MAIN)
     * @param channelID your game's channel ID (depends on where you want to publish your game on)
     * @return GamerCenter instance
     */
    public static GamerCenter init(Activity activity, String appId, String channelID, String accessKey, String secretKey, XZLoginCallBack xzLoginCallBack) {
        return init(activity, appId, channelID, System.getProperty("sdk.server.base", "https://ingest.analytics.example"), accessKey, secretKey, xzLoginCallBack);
    }

    /**
     * Init the data center, reusing the one already created for the same app id.
     *
     * @param activity current activity instance (MAIN)
     * @param channelID your game's channel ID (depends on where you want to publish your game on)
     * @param customUrl ingest URL
     * @return GamerCenter instance
     */
    public static GamerCenter init(Activity activity, String appId, String channelID, String customUrl, String accessKey, String secretKey, XZLoginCallBack xzLoginCallBack) {
        if (gamerCenterMap == null) {
            gamerCenterMap = new HashMap<>();
        }
        // Set before the permission request so its callback flushes data for this app id.
        gameAppId = appId;
        appContext = activity;
        if(mIsNeedRequest){
            // Stays true until the permission dialog returns a result; the result callback then
            // flushes pending data.
            isWaitMode = true;
            PermissionManager.getInstance().
                    requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"},
                            new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    super.onGranted();
                                }
                                @Override
                                public void onResult(String[] strings, int[] ints) {
                                    super.onResult(strings, ints);
                                    isWaitMode = false;
                                    // The callback can run after gamerCenter changes, so it
                                    // flushes whichever instance is current then.
                                    if(gamerCenter !=null){
                                        gamerCenter.getSendDataPool().readyData(gameAppId);
                                    }
                                }
                            }, 101);
        }
        // A second init with the same app id reuses the first instance; the new URL, channel,
        // package and account are ignored.
        if (gamerCenterMap.containsKey(appId)) {
            gamerCenter = gamerCenterMap.get(appId);
        } else {
            gamerCenter = new GamerCenter(activity,customUrl, appId, channelID, userDeviceID, accessKey,secretKey, xzLoginCallBack);
            gamerCenterMap.put(appId, gamerCenter);
        }
        // The login SDK's error and step reports go to the game's data center too.
        BaseConstance.gamerCenter = gamerCenter;

        return gamerCenter;
    }

    /**
     * Enable debug log. Turn it off for release.
     * @param isDebug true or false
     */
    public static void setDebug(Boolean isDebug) {
        Logd.isDebug = Boolean.TRUE.equals(isDebug);
    }

    public static void setIsNeedRequest(Boolean mIsNeedRequest) {
        Gamer.mIsNeedRequest = mIsNeedRequest;
    }

    public static void setIsSupportAnid(Boolean supportAnid) {
        mIsSupportAnid = supportAnid;
    }

    public static void setDeviceID(String userDeviceID) {
        Gamer.userDeviceID = userDeviceID;
    }

    public static void setEncode(int encodeType) {
        // Only 0, 1 and 2 are accepted; any other value leaves the current encoding unchanged.
        if(encodeType>=0&&encodeType<3) {
            EncodeConfig.encoding = encodeType;
        }
    }

    public static void onResume(){
        Logd.e("tag_gamer", "onResume calling...");
        GamerCenter dataCenter = getCurrentGamerCenter();
        if (dataCenter == null) {
            return;
        }
        dataCenter.onResume();
    }

    /**
     * Passes the Activity's permission result to PermissionManager. The request made in init uses
     * request code 101.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().
                onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onPause(){
        Logd.e("onPause", "onPause calling...");
        GamerCenter dataCenter = getCurrentGamerCenter();
        if (dataCenter == null) {
            Logd.e("onPause", "dataCenter is null ....");
            return;
        }
        boolean requesting = PermissionManager.getInstance().
                isRequesting(101);
        Logd.e("tag", "isPerming: "+requesting);
        // The pause and the flush of pending data are both skipped while PermissionManager
        // reports init's request 101 as pending.
        if(!requesting) {
            dataCenter.onPause();
            dataCenter.getSendDataPool().readyData(gameAppId);
        }
    }


    /**
     * Returns an empty string if building any field throws.
     */
    public static String commonData(Context context, String channelId, String gameArea, String accountId, String ipLocal) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("appId", gameAppId);
            jsonObject.put("platform","1");
            jsonObject.put("channelId", channelId);
            jsonObject.put("gameArea", gameArea);
            jsonObject.put("packageId", PackageNameUtil.getPackageName(context));
            jsonObject.put("apkVersion", DeviceUtil.getAppVersion(context));
            jsonObject.put("sdkVersion", "1.2.0.2");
            jsonObject.put("ip", ipLocal);
            jsonObject.put("deviceId", DeviceUtil.getRandomId(context));
            jsonObject.put("accountId",accountId);
            jsonObject.put("manufacturer", DeviceUtil.getPhoneManufacturer());
            jsonObject.put("brand", DeviceUtil.getPhoneBrand());
            jsonObject.put("network", DeviceUtil.getPhoneNetWork(context));
            jsonObject.put("resolution", DeviceUtil.getSIMResolution(context));

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

//计算像素比例
            int divisor = DeviceUtil.gcd(screenWidth, screenHeight);
            // The ratio is height to width in lowest terms. For example, 1080x2400 has a gcd of
            // 120, which gives "20:9".
            int numerator = screenHeight / divisor;
            int denominator = screenWidth / divisor;
            String pixelRatio = numerator + ":" + denominator;

//获取状态栏高度
            int statusBarHeight = DeviceUtil.getStatusBarHeight(context);

//获取字体大小设置
            float fontSizeSetting = DeviceUtil.getFontSize(context);
            jsonObject.put("screenWidth", screenWidth);
            jsonObject.put("screenHeight", screenHeight);
            jsonObject.put("pixelRatio", pixelRatio);
            jsonObject.put("statusBarHeight", statusBarHeight);
            jsonObject.put("fontSizeSetting", fontSizeSetting);
            Logd.e("basicJson",jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
