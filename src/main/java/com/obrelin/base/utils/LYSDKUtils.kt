/*
 * Supplies device and install facts to the SDK: OS version, a device id, a guest id, CPU family,
 * model name, app version and connectivity. It also copies text to the clipboard. The OS version,
 * device id, guest id and CPU values are cached in private fields once a non-blank value is found.
 * The matching setters overwrite that cache, and a blank value makes the next getter rebuild it.
 * Device and guest ids fall back through AppPrefsUtils storage to a random 16-character string
 * that is written back, so they persist across launches.
 */
package com.obrelin.base.utils

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.obrelin.base.common.BaseConstance
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URLEncoder
import java.security.SecureRandom

object LYSDKUtils {

    private var osVersion: String = ""

    private var imei: String = ""

    private var guestId: String = ""

    private var deviceCPU: String = ""
    /**
     * For example, a device with release 13 gives Android13. When the Huawei BuildEx class reports
     * harmony, the version comes from a system property, or is unknown.
     */
    fun getOsVersion(): String {
        if (osVersion.isNotBlank()) {
            return osVersion
        }
        osVersion = if (isHarmonyOS()) "Harmony${getHarmonyVersion()}" else "Android${Build.VERSION.RELEASE}"
        return osVersion
    }
    fun setOsVersion(value: String) {
        osVersion = value
    }
    /**
     * Lookup order is the cached field, then stored key_imei_local_sdk, then the platform id from
     * getId, then a new random id. Only the random id is stored here, so a platform-derived id is
     * looked up again after a process restart.
     */
    fun getImei(): String {
        if (imei.isNotBlank()) {
            return imei
        }
        AppPrefsUtils.getString("key_imei_local_sdk")?.let { imei = it }
        if (imei.isNotBlank()) {
            return imei
        }
        getId()?.let { imei = it }
        if (imei.isNotBlank()) {
            return imei
        }
        imei = createLocalIMEI()
        return imei
    }
    fun setImei(value: String) {
        imei = value
    }

    /**
     * A stored guest id wins. Otherwise, when the migration flag reads false, the device id
     * becomes the guest id, is stored and the flag is set, so later calls skip that branch and
     * create and store a fresh random id instead.
     */
    fun getGuestId(): String {
        if (guestId.isNotBlank()) {
            return guestId
        }
        AppPrefsUtils.getString("key_guest_id_local_sdk")?.let { guestId = it }
        if (!guestId.isBlank()) {
            return guestId
        }
        if (AppPrefsUtils.getBoolean("key_is_guest_migrate_data_success") == false) {
            guestId = getImei()
            AppPrefsUtils.putBoolean("key_is_guest_migrate_data_success", true)
            AppPrefsUtils.putString("key_guest_id_local_sdk", getImei())
            return guestId
        }
        guestId = createLocalGuestId()
        return guestId
    }

    fun setGuestId(value: String) {
        guestId = value
    }

    /**
     * Stores an empty string rather than removing the key, so the next getGuestId finds a blank
     * value and, once migration is done, generates a new random id.
     */
    fun clearGuestId() {
        guestId =""
        AppPrefsUtils.putString("key_guest_id_local_sdk", "")
    }

    fun getDeviceCPU():String{
        if (deviceCPU.isNotBlank()) {
            return deviceCPU
        }

        // Reads the primary ABI through getprop; any failure to run or read gives null, and the
        // reader and process are released either way.
        var result:String? = kotlin.runCatching {
            val process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            val br = BufferedReader(InputStreamReader(process.inputStream))
            try { br.readLine() } finally { br.close(); process.destroy() }
        }.getOrNull()

        // Any reading containing x86 gives x86, armeabi-v7a or arm64-v8a gives armeabi-v7a, and
        // anything else gives armeabi; e.g. arm64-v8a reports armeabi-v7a. A null or blank reading
        // returns armeabi without caching, so the next call runs getprop again.
        var cpuName = "armeabi"
        if (result != null) {
            if (result.isNotBlank()) {
                cpuName = "x86"
                if (!result.contains("x86")) {
                    cpuName = "armeabi"
                    if(result.contains("armeabi-v7a") || result.contains("arm64-v8a")){
                        cpuName = "armeabi-v7a"
                    }
                }
                deviceCPU = cpuName
            }
        }

        return cpuName
    }

    fun setDeviceCPU(value: String) {
        deviceCPU = value
    }

    /**
     * Each character is drawn uniformly by SecureRandom from 36 lowercase letters and digits; a
     * length of zero or less returns an empty string.
     */
    fun getRandomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        val sb = StringBuffer()
        for (i in 0 until length) {
            val number = random.nextInt(36) //36是str的长度
            sb.append(str[number])
        }
        return sb.toString()
    }

    private fun createLocalIMEI(): String {
        val imei = getRandomString(16)
        AppPrefsUtils.putString("key_imei_local_sdk", imei)
        return imei
    }
    private fun createLocalGuestId(): String {
        val guestId = getRandomString(16)
        AppPrefsUtils.putString("key_guest_id_local_sdk", guestId)
        return guestId
    }

    /**
     * Any reflection failure, such as the class not existing, yields null and therefore false.
     */
    private fun isHarmonyOS(): Boolean {
        val osBrand = kotlin.runCatching {
            val cls = Class.forName("com.huawei.system.BuildEx")
            val invoke = cls.getMethod("getOsBrand").invoke(cls)
            return@runCatching invoke
        }.getOrElse { null }
        return "harmony" == osBrand
    }

    private fun getHarmonyVersion(): String = kotlin.runCatching {
        val cls = Class.forName("android.os.SystemProperties")
        val invoke = cls.getDeclaredMethod("get", String::class.java)
            .invoke(cls, "hw_sc.build.platform.version")
        if (invoke is String && invoke.isNotBlank()) {
            return@runCatching invoke
        }
        return@runCatching "unknown"
    }.getOrElse { "unknown" }

    /**
     * The model is URL-encoded, e.g. Pixel 7 becomes Pixel+7; an empty model or an encoding error
     * gives unknown.
     */
    fun getDeviceName(): String {
        try {
            val model = Build.MODEL
            if (!TextUtils.isEmpty(model)) {
                return URLEncoder.encode(model, "UTF-8")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "unknown"
    }

    /**
     * Returns 0.0.0 for a null context, a failed package lookup or a blank versionName.
     */
    fun getVersion(context: Context?): String {
        context?.let {
            val version =  kotlin.runCatching {
                it.packageManager.getPackageInfo(it.packageName, 0).versionName
            }.getOrNull()
            if (!version.isNullOrBlank()) {
                return version
            }
        }

        return "0.0.0"
    }

    /**
     * check net work
     */
    fun isNetWorkAvailable(context: Context?): Boolean {
        context?.let {
            val state =  kotlin.runCatching {
                val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = cm.activeNetworkInfo
                info != null && info.isConnected
            }.getOrNull()
            if (state != null) {
                return state
            }
        }
        return false
    }

    /**
     * From API 29, ANDROID_ID is used. Below that, READ_PHONE_STATE must be granted, and then imei
     * (API 26+) or deviceId is used when deviceId is non-null, otherwise ANDROID_ID. A missing
     * activity, a denied permission or any thrown exception gives null.
     */
    private fun getId(): String? {
        return kotlin.runCatching {

            if (Build.VERSION.SDK_INT >= 29) {
                BaseConstance.activity?.run {
                    Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                }
            } else {
                BaseConstance.activity?.run {
                    val telephonyManager =
                        getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        return@run if (telephonyManager.deviceId != null) {
                            if (Build.VERSION.SDK_INT >= 26) telephonyManager.imei else telephonyManager.deviceId
                        } else {
                            Settings.Secure.getString(
                                contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                        }
                    } else {
                        return@run null
                    }
                }
            }
        }.getOrNull()
    }

    /**
     * Does nothing for a null context; the clip is labeled data and replaces the current primary
     * clip.
     */
    fun doCopyText(mContext: Context?, content: String) {
        if(mContext !=null){
            val cmb: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("data", content))
        }

    }
}
