/*
 * Wraps the AppsFlyer SDK behind LYAppsFlyerCallBack as one lazily created, synchronized
 * singleton. init must run first: it stores the context, assigns the SDK handle, reads debug and
 * customer-user-id options, then configures and starts tracking. appsFlyerExtension and
 * reportCustomEvent depend on that state.
 */
package com.talletra.union.appsFlyer

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.talletra.sdk.common.callback.LYAppsFlyerCallBack
import com.talletra.sdk.common.utils.isBoolean
import com.talletra.sdk.common.utils.isMap
import com.talletra.sdk.common.utils.isString
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class DSAppsFlyerManager : LYAppsFlyerCallBack {

     private var mContext: Context? = null
     /**
      * Assigned only in init, so appsFlyerExtension called before init throws
      * UninitializedPropertyAccessException.
      */
     private lateinit var appsflyer: AppsFlyerLib
     private val TAG: String = "DSAppsFlyerManager"

     companion object {
       @JvmStatic
       val instance: DSAppsFlyerManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DSAppsFlyerManager()
       }
     }

    override fun init(context: Context, params: Any?) {
        mContext = context
        appsflyer = AppsFlyerLib.getInstance()
        var isDebug = false
        var devKey = mContext?.getString(R.string.appsFlyer_dev_key)
        var cuid: String? = null
        // If params is not a map, or an entry has the wrong type, the defaults stay: debug logging
        // off and no customer user id.
        params?.isMap {
            it["isDebug"]?.isBoolean("isDebug") {
                isDebug = it
            }
            it["cuid"]?.isString("cuid") {
                cuid = it
            }
        }
        mContext?.run {
            appsflyer.setDebugLog(isDebug)
            appsflyer.init(devKey.toString() , null, this)
            cuid?.let {
                // Set before start so that launch reporting waits until the customer user id is
                // known.
                appsflyer.waitForCustomerUserId(true)
                appsflyer.setCustomerUserId(it)
            }
            appsflyer.setCollectIMEI(true)
            appsflyer.setCollectAndroidID(true)
            appsflyer.start(this)
            
        }
    }

    override fun appsFlyerExtension(funcName: String?, params: Any?, extensionMap: Any?) {
        extensionMap?.isMap {
            when (funcName) {
                // Updates the customer user id from the extension map
                "cuid" -> {
                    // Runs for the "cuid" name only when extensionMap is a map; a non-string value
                    // fails the cast.
                    appsflyer.setCustomerUserId(it["cuid"] as String?)
                }
            }
        }
    }

    override fun reportCustomEvent(eventName: String?, params: Any?) {
        mContext?.run {
            // Sends nothing if init never stored a context; params must be a string-keyed map or
            // null, or the cast throws.
            AppsFlyerLib.getInstance().logEvent(this, eventName, params as MutableMap<String, Any>?, EventRequestListener())
        }
    }

    class EventRequestListener : AppsFlyerRequestListener{
        override fun onSuccess() {

        }

        override fun onError(errorCode: Int, errorDesc: String) {
            
        }
    }

}
