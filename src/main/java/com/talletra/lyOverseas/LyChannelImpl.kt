/*
 * Connects a game-facing channel middleware to the SdkManager SDK for login, logout, payment
 * results and account features. init reads the game's initParams map into fields. It then applies
 * the debug, theme, language and back-key settings, registers one SDK callback block and reports
 * success. That block routes SDK login, logout and payment outcomes to loginCallback,
 * userCallback, exitCallback and payCallback. login picks an SDK login flow from loginParams, and
 * channelOperation dispatches ChannelFun values to the user center, email binding, watermark,
 * login-history and game-bind features. Lifecycle, activity-result, configuration and language
 * events are forwarded to SdkManager, and SDK results reach the game only once init has installed
 * the callback block.
 */
package com.talletra.lyOverseas

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle

import com.talletra.sdk.common.business.LifeCoreBusiness
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.ChannelOperationMiddleware
import com.talletra.sdk.common.extension.CommonChannelListener
import com.talletra.sdk.common.extension.CommonStateCall
import com.talletra.sdk.common.extension.CoreBusinessMiddleware
import com.talletra.sdk.common.extension.LanguageChangeListener
import com.talletra.sdk.common.extension.OnConfigurationChangedMiddleware
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.utils.isBoolean
import com.talletra.sdk.common.utils.isEnum
import com.talletra.sdk.common.utils.isNotNull
import com.talletra.sdk.common.utils.isString
import com.talletra.sdk.common.utils.mainThreadDispatch
import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.Watermark
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.login.business.SdkManager
import com.obrelin.model.center.DSCenterManager

class LyChannelImpl : AbstractCoreBusinessMiddleware(), LifeCoreBusiness, CoreBusinessMiddleware,
    ChannelOperationMiddleware, OnConfigurationChangedMiddleware, LanguageChangeListener,
    CommonChannelListener {

    /**
     * These flags keep the defaults shown here unless init finds the matching LY_ key; of them,
     * only debug, isDark and backKey are passed on to the SDK in this class.
     */
    private var userCenter = true
    private var debug = false
    private var isDark = false
    private var backKey = false
    private var guestModel = false
    private var childModel = true
    private var overSeas = false
    private var overSeasGuest = true
    /**
     * Stays null unless LY_APP_ID passes the string check; while it is null, init skips
     * SdkManager.init entirely.
     */
    var appId: String? = null
    /**
     * channelExit hands this lambda to mainThreadDispatch, so exit() runs through the main-thread
     * dispatcher.
     */
    private val channelExitAction = {
        exit()
    }

    /**
     * Passed as the third argument of SdkManager.init; "0" is sent when LAI_GU_PACK_KEY is absent.
     */
    private var packKey = "0"

    /**
     * Compared against ChannelConfig language strings in init; the English default means a missing
     * LY_LANGUAGE_TYPE selects LanguageType.ENGLISH.
     */
    private var language = ChannelConfig.LY_ENGLISH.language()
        set(value) {
            field = value
        }

    override fun init() {
        (initParams as? Map<*, *>)?.let {
            val params = it as Map<String, Any>
            // LY_APP_ID goes through isNotNull, while the optional keys below use ?., so an absent
            // key skips its check and leaves the field's default.
            params["LY_APP_ID"].isNotNull("LY_APP_ID") { value ->
                value.isString("LY_APP_ID") {
                    appId = it
                }
            }
            params["LY_LANGUAGE_TYPE"]?.isString("LY_LANGUAGE_TYPE") {
                language = it
            }
            params["LY_DEBUG"]?.isBoolean("LY_DEBUG") {
                debug = it
            }
            params["LY_THEME_DARK"]?.isBoolean("LY_THEME_DARK") {
                isDark = it
            }
            params["LY_BACK_KEY"]?.isBoolean("LY_BACK_KEY") {
                backKey = it
            }
            params["LY_USER_CENTER"]?.isBoolean("LY_USER_CENTER") {
                userCenter = it
            }
            params["LY_GUEST_ENABLE"]?.isBoolean("LY_GUEST_ENABLE") {
                guestModel = it
            }
            params["LY_CHILD_ENABLE"]?.isBoolean("LY_CHILD_ENABLE") {
                childModel = it
            }
            params["LY_OVER_SEAS"]?.isBoolean("LY_OVER_SEAS") {
                overSeas = it
            }
            params["LY_OVER_SEAS_GUEST"]?.isBoolean("LY_OVER_SEAS_GUEST") {
                overSeasGuest = it
            }
            params["LAI_GU_PACK_KEY"]?.isString("LAI_GU_PACK_KEY") {
                packKey = it
            }
        }
        // Both debug switches are applied before SdkManager.init is called.
        SdkManager.getInstance().isQA(debug)
        SdkManager.getInstance().isShowLog(debug)

        appId?.let {
            SdkManager.getInstance().init(activity, it, packKey)
        }
        if (isDark) {
            SdkManager.getInstance().setSDKTheme(ThemeType.Dark)
        } else {
            SdkManager.getInstance().setSDKTheme(ThemeType.White)
        }
        // Example: LY_LANGUAGE_TYPE equal to ChannelConfig.LY_JAPANESE.language() selects
        // JAPANESE, and any string matching none of the four falls to ENGLISH.
        if (language == ChannelConfig.LY_CHINESE.language()) {
            SdkManager.getInstance().setLanguage(LanguageType.CHINESE)
        } else if (language == ChannelConfig.LY_ENGLISH.language()) {
            SdkManager.getInstance().setLanguage(LanguageType.ENGLISH)
        } else if (language == ChannelConfig.LY_JAPANESE.language()) {
            SdkManager.getInstance().setLanguage(LanguageType.JAPANESE)
        } else if (language == ChannelConfig.LY_TRADITIONAL_CHINESE.language()) {
            SdkManager.getInstance().setLanguage(LanguageType.TRADITIONAL_CHINESE)
        } else {
            SdkManager.getInstance().setLanguage(LanguageType.ENGLISH)
        }
        // Stored in a global BaseConstance field rather than passed through SdkManager.
        BaseConstance.backKey = backKey

        // Each handler reads the callback fields when its event arrives, so callbacks assigned
        // after init still receive results.
        SdkManager.getInstance().setCallback {
            loginFail { code, msg ->
                when (code) {
                    // Code 1002 is reported as a cancel without its message; every other code goes
                    // to loginFail with the SDK's code and message.
                    1002 -> {
                        loginCallback?.loginCancel()
                    }
                    else -> {
                        loginCallback?.loginFail(code, msg)
                    }
                }

            }
            // The first argument is ignored; the channel name comes from LyChanneltype.Ly, giving
            // "longyuan", and the last two arguments are null.
            loginSuccess { _, session ->
                loginCallback?.loginSucceed(LyChanneltype.Ly.channelName(), session, null, null)
            }
            logout {
                when (it) {
                    // Code 1205 goes to userCallback.exit() and leaves exitCallback untouched.
                    1205 -> {
                        userCallback?.exit()
                    }
                    // The game's own logout ends through LoginCore's callback, which resets the session.
                    else -> {
                        // If exitCallback is null, the event reaches userCallback as a COMMAND
                        // logout; clearing exitCallback afterwards keeps a later logout from being
                        // reported as an exit again.
                        exitCallback?.exitSuccess() ?: userCallback?.logoutSucceed(LyType.COMMAND)
                        exitCallback = null
                    }
                }
            }
            // Each payment outcome is forwarded only if payCallback is set, and payFail keeps the
            // SDK's code and message.
            paySuccess {
                payCallback?.paySucceed()
            }
            payCancel {
                payCallback?.payCancel()
            }
            payFail { code, msg ->
                payCallback?.payFail(code, msg)
            }
        }
        // LoginCore records the success and tells the game, on every init call, including when
        // appId was null and SdkManager.init never ran.
        initCallback?.succeed()

    }

    /**
     * Turns the SDK's boolean into the "true"/"false" strings that channelOperation returns.
     */
    private fun isLoginHistoryEmpty(): String {
        val isEmpty = SdkManager.getInstance().isLoginHistoryEmpty()
        if (isEmpty) {
            return TRUE
        }
        return FALSE
    }


    /**
     * The result always arrives asynchronously as LY_GET_BIND_RESULT JSON. An already-bound or
     * newly bound account yields {"code":"0","msg":""}, an unbound one {"code":"1","msg":""}.
     */
    private fun showBind() {
        DSCenterManager.instance.checkBindEmail(true) { bind ->
            if (!bind) {
                userCallback?.channelOperationCallback("LY_GET_BIND_RESULT", Gson().toJson(mapOf("code" to "0", "msg" to "")))
            } else {
                DSCenterManager.instance.showBindEmail { bound ->
                    userCallback?.channelOperationCallback("LY_GET_BIND_RESULT", Gson().toJson(mapOf("code" to if (bound) "0" else "1", "msg" to "")))
                }
            }
        }
    }

    private fun showUserCenter() {
        DSCenterManager.instance.showUserCenter()
    }

    /**
     * Does nothing unless params is a Map; in that case the watermark is shown even when neither
     * the size nor the color was given.
     */
    private fun showWaterMark(params: Any?) {
        var textColor: String? = null
        var textSize: Int? = null
        if (null != params && params is Map<*, *>) {
            val dataParams = params as Map<String, Any>
            dataParams["LY_WATER_MARK_FONT_SIZE"].isNotNull("LY_WATER_MARK_FONT_SIZE") {
                // A non-Int size, such as a Double, becomes null here and leaves the watermark's
                // size unchanged.
                textSize = it as? Int
            }
            dataParams["LY_WATER_MARK_COLOR"].isNotNull("LY_WATER_MARK_COLOR") { value ->
                value.isString("LY_WATER_MARK_COLOR") {
                    textColor = it
                }
            }
            textColor?.let {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for a string it can't parse.
                Watermark.getInstance().setTextColor(Color.parseColor(it))
            }
            textSize?.let {
                Watermark.getInstance().setTextSize(it)
            }
            Watermark.getInstance().show(activity)
        }
    }

    override fun common(params: Any?) {
        mainThreadDispatch(activity) {
        }
    }

    /**
     * Reports on the main thread whether the SDK enables guest payment; the failure carries an
     * empty message.
     */
    override fun common(params: Any?, commonCallback: CommonStateCall) {
        mainThreadDispatch(activity) {
            if (SdkManager.getInstance().isEnableGuestPay()) {
                commonCallback.succeed()
            } else {
                commonCallback.fail("")
            }
        }
    }

    /**
     * Only LY_IS_LOGIN_HISTORY_EMPTY yields a non-empty return; the other operations return "",
     * and LY_BIND_EMAIL reports back later through channelOperationCallback.
     */
    override fun channelOperation(operation: Any, params: Any?): String {
        var returnResult = ""
        operation.isEnum {
            when (it) {
                ChannelFun.LY_SHOW_USER_CENTER -> {
                    showUserCenter()
                }
                ChannelFun.LY_BIND_EMAIL -> {
                    showBind()
                }
                ChannelFun.LY_SHOW_WATER_MARK -> {
                    showWaterMark(params)
                }
                ChannelFun.LY_IS_LOGIN_HISTORY_EMPTY -> {
                    returnResult = isLoginHistoryEmpty()
                }
                ChannelFun.LY_GAME_BIND -> {
                    SdkManager.getInstance().gameCheckBind()
                }
            }
        }
        return returnResult
    }

    /**
     * The string loginParams values select a login flow, and true (the game's open third login)
     * opens the third-party login as "LY_LOGIN_THIRD_BIND" does. Unknown strings, other values and
     * null all fall back to the plain login.
     */
    override fun login() {
        loginParams?.let {
            when (it) {
                is String -> {
                    when (it) {
                        "LY_LOGIN_THIRD_BIND" -> {
                            SdkManager.getInstance().openThirdLogin()
                        }
                        "LY_LOGIN_GOOGLE_PLAY" -> {
                            SdkManager.getInstance().googlePlayLogin()
                        }
                        "LY_LOGIN_AUTO_GP" -> {
                            // Same SDK login call as the fallback, but with true as its argument.
                            SdkManager.getInstance().login(true)
                        }
                        else -> {
                            SdkManager.getInstance().login()
                        }
                    }
                }
                // Matches only a Boolean true; a false value reaches the else branch.
                true -> {
                    SdkManager.getInstance().openThirdLogin()
                }
                else -> {
                    SdkManager.getInstance().login()
                }
            }
        } ?: run {
            SdkManager.getInstance().login()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun pay() {

    }

    override fun logout() {
        SdkManager.getInstance().logout()
    }

    override fun channelExit() {
        mainThreadDispatch(activity, channelExitAction)
    }

    override fun reportUserInfo(params: Any?) {

    }

    override fun onStart() {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }

    override fun onStop() {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onPause() {

    }

    override fun onDestroy() {
        SdkManager.getInstance().onDestroy()
    }

    override fun config(configuration: Configuration) {
        SdkManager.getInstance().onApplicationChanged(configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    /**
     * Uses the same mapping as init, with English for any other enum value, but only updates the
     * SDK; the language field keeps the value init read.
     */
    override fun languageChange(languageEnum: LanguageEnum) {
        when (languageEnum) {
            LanguageEnum.CHINESE -> {
                SdkManager.getInstance().setLanguage(LanguageType.CHINESE)
            }
            LanguageEnum.ENGLISH -> {
                SdkManager.getInstance().setLanguage(LanguageType.ENGLISH)
            }
            LanguageEnum.JAPANESE -> {
                SdkManager.getInstance().setLanguage(LanguageType.JAPANESE)
            }
            LanguageEnum.TRADITIONAL_CHINESE -> {
                SdkManager.getInstance().setLanguage(LanguageType.TRADITIONAL_CHINESE)
            }
            else -> {
                SdkManager.getInstance().setLanguage(LanguageType.ENGLISH)
            }
        }
    }

    companion object {
        /**
         * Kept as strings because channelOperation's result type is String.
         */
        private const val TRUE = "true"
        private const val FALSE = "false"
    }

}
