package com.weltazo.tool;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.weltazo.constant.EncodeConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts and the SDK's small key-value store (SharedPreferences "xz_data").
 */
public class DeviceUtil {
    private static final String SP_NAME = "xz_data";
    private static final String KEY_RANDOM_ID = "xz_key_random_id";

    /** The device id the game and the reports use: the IMEI where the app may read it, else the install's random id. */
    public static String getIMEI(Context context) {
        String imei = getImei(context);
        return validImei(imei) ? imei : getRandomId(context);
    }

    /** The raw IMEI, or "" without READ_PHONE_STATE or where the system no longer gives it out. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /** False for null, empty, "unknown" and ids of zeros only (e.g. the GAID with ad tracking limited). */
    public static boolean validImei(String id) {
        return id != null && !id.equalsIgnoreCase("unknown") && !id.replaceAll("[0\\-_]", "").isEmpty();
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    /** "WIFI", "MOBILE", … for the active network, "none" without one. */
    @SuppressWarnings("deprecation")
    public static String getPhoneNetWork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isConnected() ? "none" : info.getTypeName();
        } catch (Throwable e) {
            return "unknown";
        }
    }

    /** The screen's resolution, e.g. "1080x2400". */
    public static String getSIMResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** Now on the server's clock: the local time plus the offset that /server/config gave. */
    public static long getOffsetTime() {
        return System.currentTimeMillis() + EncodeConfig.serverTimeOffset;
    }

    /** The device's first IPv4 address that is not a loopback one, or "unknown". */
    public static String getPhoneIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "unknown";
        }
    }

    /** A random id made once per install and kept. */
    public static synchronized String getRandomId(Context context) {
        String id = getData(context, KEY_RANDOM_ID);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            saveData(context, KEY_RANDOM_ID, id);
        }
        return id;
    }

    public static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The user's font scale, 1.0 by default. */
    public static float getFontSize(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    /** The Android id, only where the game allowed it with Gamer.setIsSupportAnid. */
    public static String getAnid(Context context) {
        return Boolean.TRUE.equals(Gamer.mIsSupportAnid) ? AdvertisingInfo.getAndroidId(context) : "";
    }

    public static Long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable e) {
            return 0L;
        }
    }

    /** The store that installed the app, "" when unknown (e.g. a side-loaded apk). */
    @SuppressWarnings("deprecation")
    public static String getInstaller(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Throwable e) {
            return "";
        }
    }

    /** HarmonyOS's version on Huawei devices, "" elsewhere. */
    public static String getHarmonyVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object version = properties.getMethod("get", String.class).invoke(null, "hw_sc.build.platform.version");
            return version == null ? "" : version.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean isADBEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** The value stored under key, "" when there is none. */
    public static String getData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** "yyyy.MM.dd HH:mm:ss" in the device's zone to ms, 0 if it does not parse. */
    public static long dateToStamp(String time) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
