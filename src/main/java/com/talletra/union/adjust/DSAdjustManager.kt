/*
 * Bridges the shared Adjust callback interface to the Adjust SDK through one lazily created
 * instance. init reads an optional settings map, builds an AdjustConfig, starts the SDK, and then
 * asks it for the Adjust device id and the Google advertising id. Both ids are cached in fields
 * for adjustExtension to return. The pause and resume hooks forward to the SDK. reportCustomEvent
 * turns a map of revenue, currency, transaction and callback values into one tracked event.
 */
package com.talletra.union.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.talletra.sdk.common.callback.LYAdjustCallBack
import com.talletra.sdk.common.utils.getWithDefault
import com.talletra.sdk.common.utils.isMap
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class DSAdjustManager : LYAdjustCallBack {
    private val TAG = javaClass.simpleName

    private var mContext: Context? = null

    /**
     * Filled in by the callbacks registered in init, and empty until they have run, so
     * adjustExtension can return an empty value early on.
     */
    private var mAdid: String = ""
    private var mGaid: String = ""

    companion object {
        // 采用线程安全的懒汉式
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // SYNCHRONIZED lets concurrent first calls to getInstance still build only one
            // instance.
            DSAdjustManager()
        }

        // java 单例代码
        @JvmStatic
        fun getInstance(): DSAdjustManager {
            return lazyInstance
        }
    }

    override fun init(context: Context, param: Any?) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity after it finishes.
        mContext = context.applicationContext

        // These starting values are also the defaults passed to each key read below: the
        // production environment, verbose logging, and null for options that should not be set on
        // the config.
        var isTest: Boolean = false
        var logLv: String = "v"
        var defaultTracker: String? = null
        var extDeviceId: String? = null
        var isCostDataAttr: Boolean? = null
        var isSendingInBg: Boolean? = null
        var deduplicationIdsMaxSize: Int? = null

        // The app token is read from a string resource, and param cannot override it.
        var appToken: String? = mContext?.getString(R.string.adjust_app_token)

        if (param != null) {
            param.isMap {
                isTest = it.getWithDefault("isTest", isTest)
                logLv = it.getWithDefault("logLv", logLv)
                defaultTracker = it.getWithDefault("srvcProviderDisable", defaultTracker)
                extDeviceId = it.getWithDefault("extDeviceId", extDeviceId)
                isCostDataAttr = it.getWithDefault("isCostDataAttr", isCostDataAttr)
                isSendingInBg = it.getWithDefault("isSendingInBg", isSendingInBg)
                deduplicationIdsMaxSize = it.getWithDefault("evntDedupliMaxSiz", deduplicationIdsMaxSize)
            }
        }

        //设置初始化参数
        val initConfig = AdjustConfig(mContext, appToken, if (isTest) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION)
        // Maps the one-letter level to an SDK level, so any other text, such as "x", falls back to
        // VERBOSE.
        logLv?.run {
            initConfig.setLogLevel(when(this) {
                "v" -> LogLevel.VERBOSE
                "d" -> LogLevel.DEBUG
                "i" -> LogLevel.INFO
                "w" -> LogLevel.WARN
                "e" -> LogLevel.ERROR
                "a" -> LogLevel.ASSERT
                "s" -> LogLevel.SUPPRESS
                else -> LogLevel.VERBOSE
            })
        }
        // Each option left null is skipped, so the SDK keeps its own setting for it.
        defaultTracker?.run {
            initConfig.setDefaultTracker(this)
        }
        extDeviceId?.run {
            initConfig.setExternalDeviceId(this)
        }
        // Only true under the key turns this on; false or a missing key leaves it off.
        if (isCostDataAttr == true) {
            initConfig.enableCostDataInAttribution()
        }
        if (isSendingInBg == true) {
            initConfig.enableSendingInBackground()
        }
        deduplicationIdsMaxSize?.run {
            initConfig.setEventDeduplicationIdsMaxSize(this)
        }
        Adjust.initSdk(initConfig)

        try {
            // Both ids arrive through callbacks, and a null advertising id is stored as empty
            // text.
            Adjust.getAdid { adid -> mAdid = adid }
            Adjust.getGoogleAdId(mContext) { gaid -> mGaid = gaid ?: "" }
        } catch (e: Exception) {
            // A failure here is only printed: init still returns normally and the ids stay empty.
            e.printStackTrace()
        }
    }

    /**
     * These two hooks only forward to the SDK, so the host must call them on each activity pause
     * and resume.
     */
    override fun onActivityPaused(currentActivity: Activity) {
        Adjust.onPause()
    }

    override fun onActivityResumed(currentActivity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Only the two id names are recognised; for example "ADJUST_GAID" returns the cached
     * advertising id. Any other name, including null, returns null, and param and extensionMap are
     * ignored.
     */
    override fun adjustExtension(funcName: String?, param: Any?, extensionMap: Any?): Any? {
        if (funcName == "ADJUST_ADID") {
            return mAdid
        } else if (funcName == "ADJUST_GAID") {
            return mGaid
        }
        return null
    }

    /**
     * The event token comes from event. param only adds optional fields, and each one that is
     * absent leaves that field unset.
     */
    override fun reportCustomEvent(event: String?, param: Any?) {
        var amount: String? = null
        var curr: String? = null
        var transId: String? = null
        var callbackParam: String? = null

        if (param != null) {
            param.isMap {
                amount = it.getWithDefault(ADJUST_REVENUE, amount)
                curr = it.getWithDefault(ADJUST_CURRENCY, curr)
                transId = it.getWithDefault("transId", transId)
                callbackParam = it.getWithDefault("callbackParam", callbackParam)
            }
        }
        val customEvent = AdjustEvent(event)

        amount?.toDoubleOrNull()?.run {
            // amount arrives as text, so "9.99" becomes 9.99; text that is not a number sets no
            // revenue. curr may be null.
            customEvent.setRevenue(this, curr)
        }
        // transId becomes the deduplication id and callbackParam becomes the callback id.
        transId?.run {
            customEvent.setDeduplicationId(this)
        }
        callbackParam?.run {
            customEvent.setCallbackId(this)
        }
        Adjust.trackEvent(customEvent)
    }
}
