/*
 * Connects the game's platform hooks to one channel manager singleton. doInit configures the
 * channel, then initDataReport sets up the analytics services and the Facebook logger. Login, the
 * user center and payment are forwarded to the manager. Each game event is parsed once and passed
 * to four reporters. Review outcomes go back to the game through sendMsg as OnLaunchReview
 * messages.
 */
package com.obrelin.autochessmini.lyOverseas

import android.util.Log
import com.alibaba.fastjson.JSON
import com.talletra.lyOverseas.ChannelConfig
import com.talletra.lyOverseas.ChannelFun
import com.talletra.lyOverseas.LyChanneltype
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.middle.EnvironmentEnum
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.game.main.SDKPlatform
import com.weltazo.tool.DeviceUtil
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import com.obrelin.autochessmini.BuildConfig
import com.obrelin.permission.model.PermissionParam
import org.json.JSONObject
import java.math.BigDecimal
import java.util.HashMap

class LyOverseasPlatform : SDKPlatform() {

    /**
     * Time in milliseconds of the last user center opening that went through; showUserCenter reads
     * and updates it.
     */
    private var lastTime: Long = 0;


    override fun doInit() {
        super.doInit()

        channelType = LyChanneltype.Ly
        environment = EnvironmentEnum.HONG_KONG

        val map = HashMap<String, Any>()
        map["LY_APP_ID"] = "YOUR_LY_APP_ID";
        map["LY_GUEST_ENABLE"] = true
        map["LY_CHILD_ENABLE"] = true
        map["LY_USER_CENTER"] = BuildConfig.isOpenMine;

        map["LAI_GU_PACK_KEY"] = "YOUR_LAI_GU_PACK_KEY";
        map["CHANNEL_UNION_PAY"] = true;

        map["CHANNEL_FORMAL_ENVIRONMENT"] = EnvironmentEnum.HONG_KONG;
        map["CHANNEL_LANGUAGE"] = LanguageEnum.ENGLISH;

        map["LY_LANGUAGE_TYPE"] = ChannelConfig.LY_ENGLISH.language();
        // The debug flag and the test-environment flag both follow BuildConfig.globalEnv, so one
        // build setting switches both.
        map["LY_DEBUG"] = BuildConfig.globalEnv;
        map["CHANNEL_TEST_ENVIRONMENT"] = BuildConfig.globalEnv;


        DSChannelManager.getInstance().channelInit(mActivity, "YOUR_CHANNEL_APP_KEY", map, LyChanneltype.Ly)

        // This also creates the lateinit Facebook logger. If do3rdSDKReport runs before this call,
        // reading the unset field throws.
        initDataReport()
    }

    override fun SDKLogin(msg: String?) {
        // msg is ignored, and the login options are passed as null.
        DSChannelManager.getInstance().channelLogin(LyChanneltype.Ly, null)
    }

    override fun showUserCenter(msg: String?) {
        // Calls within 800 ms of the last accepted opening are dropped. For example, with lastTime
        // at 10000 and now at 10500, 500 < 800, so the method returns. lastTime only changes after
        // an opening, so dropped taps do not extend the window.
        if (System.currentTimeMillis() - lastTime < 800) {
            return
        }
        Log.e("SDKPlatform", "--showUserCenter--");
        DSChannelManager.getInstance().channelOperation(ChannelFun.LY_SHOW_USER_CENTER, null)
        lastTime = System.currentTimeMillis()
    }

    override fun doPay(
        payMethod: String?, price: String?, orderId: String?, appUid: String?,
        notifyUri: String?, productName: String?, productId: String?, appUsername: String?,
        channelSign: String?, extras: JSONObject?
    ) {
        // Each nullable argument goes through toString(), so a null is sent as the text "null"
        // rather than being left out. payMethod is not read: the currency is always USD and
        // pay_type is always google. skuId repeats productId.
        val params = HashMap<String, Any>()
        params["CHANNEL_AMOUNT"] = price.toString()
        params["CHANNEL_APP_ORDER_ID"] = orderId.toString()
        params["CHANNEL_PRODUCT_NAME"] = productName.toString()
        params["CHANNEL_PRODUCT_ID"] = productId.toString()
        params["CHANNEL_NOTIFY_URL"] = notifyUri.toString()
        params["CHANNEL_CURRENCY_CODE"] = "USD"
        params["skuId"] = productId.toString()
        params["pay_is_debug"] = BuildConfig.isPayDebug
        params["pay_type"] = "google"
        params["CHANNEL_SIGN"] = channelSign.toString()

        // CHANNEL_APP_ATTACH is set only when extras is non-null. If attach is absent, optString
        // yields an empty string.
        extras?.let {
            params["CHANNEL_APP_ATTACH"] = it.optString("attach").toString()
        }

        Log.e("SDKPlatform", "LyPlatform doPay: " + params)

        DSChannelManager.getInstance().channelPay(params)
    }

    override fun getOpenId(): String {
        return com.talletra.sdk.common.ex.getOpenId().toString();
    }

    fun initDataReport(): Unit {
        var params = HashMap<String, Any>();
        // appsFlyer receives the device IMEI as cuid, with debug turned off.
        params["cuid"] = DeviceUtil.getIMEI(mActivity)
        params["isDebug"] = false
        DSChannelManager.getInstance().preInit(mActivity, "appsFlyer", params);
        DSChannelManager.getInstance().preInit(mActivity, "firebase", null);
        facebokAppEventsLogger = AppEventsLogger.newLogger(mActivity);
        params = HashMap<String, Any>();
        params["ADJUST_IS_DEBUG"] = false
        // adjust is pre-initialised with the Application rather than the activity.
        DSChannelManager.getInstance().preInit(mActivity.application, "adjust", params);
    }

    /**
     * These event keys are matched against eventKey by exact, case-sensitive comparison, so
     * Purchase must be capitalised and tutorial Complete needs its space. Revenue and Currency are
     * the field names read from a purchase event's JSON.
     */
    private val register = "register";
    private val login = "login";
    private val purchase = "Purchase";
    private val tutorialComplete = "tutorial Complete";
    private val Revenue = "Revenue";
    private val Currency = "Currency";


    private lateinit var facebokAppEventsLogger: AppEventsLogger;

    override fun do3rdSDKReport(eventKey: String, json: String?): Unit {
        // An empty key returns before any parsing, so no reporter receives it.
        if (eventKey.isEmpty()) {
            return
        };
        Log.v("do3rdSDKReport", "eventKey:" + eventKey + " json:" + json);
        // Event fields are read from this parsed map; every non-empty key fans out to all four
        // reporters in this order. A null or empty json gives an empty map.
        val jsonObject: MutableMap<String, Any> = JSON.parseObject(json) ?: HashMap();
        reportToFirebase(eventKey, jsonObject);
        reportToFacebook(eventKey, jsonObject)
        reportToAppsFlyer(eventKey, jsonObject);
        reportToAdjust(eventKey, jsonObject);
    }


    private fun reportToFirebase(eventKey: String, json: Map<String, Any>) {
        Log.v("do3rdSDKReport", "firebase: ");
        DSChannelManager.getInstance().firebaseReport(eventKey, json)
    }

    private fun reportToFacebook(eventKey: String, json: Map<String, Any>) {
        Log.v("do3rdSDKReport", "Reporting to Facebook - event: $eventKey")
        // Three known keys map to Facebook events. Any other key is logged under its own name
        // without its fields.
        when (eventKey) {
            register -> {
                facebokAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
            }

            tutorialComplete -> {
                facebokAppEventsLogger.logEvent("fb_mobile_tutorial_completion");
            }

            purchase -> {
                // Revenue must be a decimal string such as "4.99", and Currency must be an ISO
                // 4217 code such as "USD". Otherwise BigDecimal or Currency.getInstance throws. A
                // missing field fails the String cast.
                val amount = BigDecimal(json[Revenue] as String);
                val currency = java.util.Currency.getInstance(json[Currency] as String);
                facebokAppEventsLogger.logPurchase(amount,currency);
            }

            else -> {
                facebokAppEventsLogger.logEvent(eventKey);
            }


        }
    }

    private fun reportToAppsFlyer(eventKey: String, json: Map<String, Any>) {
        // A purchase is sent as af_purchase with only revenue and currency, under ADJUST_-prefixed
        // keys. Any other event passes its whole parsed map under its own key.
        if (eventKey == purchase) {
            val params = mapOf(
                "ADJUST_REVENUE" to (json[Revenue] as String), "ADJUST_CURRENCY" to (json[Currency] as String)
            );
            DSChannelManager.getInstance().appsFlyerReport("af_purchase", params);
            Log.v("do3rdSDKReport", "AppsFlyer: " + eventKey + " " + params)

        } else {
            DSChannelManager.getInstance().appsFlyerReport(eventKey, json);
            Log.v("do3rdSDKReport", "AppsFlyer: " + eventKey + " " + json)
        }
    }

    private fun reportToAdjust(eventKey: String, json: Map<String, Any>) {
        // Only the three known keys reach this reporter, each as a fixed string. Every other key
        // is skipped here.
        when (eventKey) {
            register -> {
                Log.v("do3rdSDKReport", "adjust: y6ho7x");
                DSChannelManager.getInstance().adjustReport("y6ho7x", null);
            }

            tutorialComplete -> {
                Log.v("do3rdSDKReport", "adjust: 9npr63");
                DSChannelManager.getInstance().adjustReport("9npr63", null);
            }

            purchase -> {
                val params = mapOf(
                    "ADJUST_REVENUE" to (json[Revenue] as String), "ADJUST_CURRENCY" to (json[Currency] as String)
                );
                Log.v("do3rdSDKReport", "adjust: bqbgja :" + params)
                DSChannelManager.getInstance().adjustReport("bqbgja", params);
            }


        }
    }


    override fun doExtensionFunc(funcName: String?, jsonParameters: String?) {

    }

    override fun addParamBuilder(builder: PermissionParam.Builder?) {

    }

    /**
     * 弹出应用内评价
     */
    override fun doLaunchReview() {
        // The flow is requested first and launched only with the ReviewInfo it returns. "true" is
        // sent once the launch task completes, whether or not it succeeded.
        val manager = ReviewManagerFactory.create(mActivity);
        val task = manager.requestReviewFlow();
        task.addOnCompleteListener {
            if (it.isSuccessful) {
                val reviewInfo = it.result;
                val result = manager.launchReviewFlow(mActivity, reviewInfo);
                result.addOnCompleteListener {
                    sendMsg("OnLaunchReview", "true");
                }
            } else {
                val exception = it.exception;
                // A ReviewException reports its error code. Any other failure reports its message,
                // or "Unknown error" when there is none.
                val errorMsg =
                    if (exception is ReviewException) "ReviewError: ${exception.errorCode}" else "OtherError: ${exception?.message ?: "Unknown error"}";
                sendMsg("OnLaunchReview", errorMsg);
            }
        }
    }
}
