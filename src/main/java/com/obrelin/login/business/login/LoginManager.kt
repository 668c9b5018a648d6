/*
 * Routes SDK login requests to the login page, the login dialog, GP login or a repository call,
 * and wraps each repository login call with result handling. onLoginResult is the entry point
 * after initialization: on failure it notifies the SDK callback and clears the logging state, and
 * on success it fetches the init config and then runs dispatchLogin for the requested type.
 * Several paths first report a numeric login code through GamerCenterUtils before calling the
 * repository. Shared state is read from BaseConstance (user info, tokens, config) and
 * ProviderConstant (GP manager and interface), and the GP branches silently do nothing when those
 * are null.
 */
package com.obrelin.login.business.login

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.base.config.UserType
import com.obrelin.base.net.decomposition
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.LoginTimer
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.login.business.net.handleResult
import com.obrelin.login.business.ui.GuestUpgradeDialog
import com.obrelin.login.business.ui.GuestUpgradeMailFragment
import com.obrelin.login.business.ui.LoginDialog
import com.obrelin.login.business.ui.GuestUpgradePhoneDialog
import com.obrelin.login.business.ui.ThirdLoginDialog
import com.obrelin.login.business.ui.TransferLoginDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.call.DSFbLoginInterface
import com.obrelin.provider.common.call.DSGoogleLoginInterface
import com.obrelin.provider.common.call.LyCallbackDsl
import com.obrelin.provider.common.clearToken
import com.obrelin.provider.common.getSdkString
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.isHaveHistoryRecord
import com.obrelin.provider.common.isPhoneConfig
import com.obrelin.provider.common.loadLoggerManager
import com.obrelin.resource.ServerConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object LoginManager : SdkManagerApi, DSGoogleLoginInterface, DSFbLoginInterface, CoroutineScope by MainScope() {

    suspend fun syncAll() {
        // The success handler is empty, so nothing here reacts to the sync outcome.
        LoginRepository.instance.getServerTime().decomposition(onSuccess = {})
    }

    suspend fun reportLoginAndRequest() {
        // Reports code 4 and then sends the same user-login request as refreshUser.
        GamerCenterUtils.reportLoginData(4)
        LoginRepository.instance.guestToken().handleResult(
            onError = { UiUtils.dialog.dismiss() },
            onSuccess = {
                BaseConstance.user_app_session = it.app_session
                BaseConstance.user_app_token = it.access_token
                LoginState.loginType = 4
                getUserDetailInfo(UserType.TYPE_USER_GUEST)
            }
        )
    }

    suspend fun dispatchLogin(loginType: Int, params: Any?) {
        // Any type outside 0 to 5 matches no branch and does nothing, the same as type 0.
        when (loginType) {
            0 -> return
            1 -> {
                LoginRoute.onLoginClick()
            }
            2 -> {
                // Falls back to the login page when no GP login could be started
                params?.let {
                    // With non-null params, a history record sends the user straight to the login
                    // page without trying GP login.
                    if (isHaveHistoryRecord()) {
                        LoginRoute.onLoginClick()
                    } else {
                        ProviderConstant.gpLoginManager?.init()
                        // A null manager makes this comparison false, so the login page is shown
                        // instead.
                        if (ProviderConstant.gpLoginManager?.showGPLogin() == true) {
                            ProviderConstant.gpLoginInterface?.gpLogin(true, true)
                        } else {
                            LoginRoute.onLoginClick()
                        }
                    }
                } ?: LoginRoute.onLoginClick()
            }
            3 -> {
                reportLoginAndRequest()
            }
            4 -> {
                LoginDialog.show()
            }
            5 -> {
                ProviderConstant.gpLoginManager?.init()
                // Unlike type 2, this starts GP login directly with no history check and no page
                // fallback.
                ProviderConstant.gpLoginInterface?.gpLogin(true)
            }
        }
    }

    suspend fun onLoginResult(succeed: Boolean, loginType: Int, params: Any?) {
        if (!succeed) {
            CallBack.sdkCallback?.initFail(null, null)
            val initErrorToast = FormatUtils.getInitErrorToast()

            ToastUtils.showShort(initErrorToast)
            // The loginFail call receives the same toast text the user sees, under code 1007.
            CallBack.sdkCallback?.loginFail(1007, initErrorToast)

            // The logging flag is reset before any pending login is consumed.
            LoginState.setLogging(false)
            (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
            return
        }
        // The config is applied and dispatchLogin runs only when the init config request
        // succeeds; a failure ends the init as failed.
        LoginRepository.instance.getConfig()?.handleResult(
            onError = { LoginHandlers.InitFail()(-1, "") },
            onSuccess = {
                onRespReceived(it, loginType, params)
                syncLanguage()
            }
        )
    }

    /**
     * The server's texts: those saved before, updated from /dict/client when it has a newer
     * version; a failed request leaves the texts as they were.
     */
    suspend fun syncLanguage() {
        LoginRepository.instance.dictClient(AppPrefsUtils.getInt("LANGUAGE_VERSION")).handleResponse(isSkipFailed = true) { dict ->
            mapOf(LanguageType.CHINESE to dict.zh, LanguageType.TRADITIONAL_CHINESE to dict.zh_tw,
                LanguageType.JAPANESE to dict.jp, LanguageType.ENGLISH to dict.en).forEach { (type, texts) ->
                LanguageUtils.updateLanguage(type, LanguageUtils.loadLanguage(type), texts)
            }
            AppPrefsUtils.putInt("LANGUAGE_VERSION", dict.version)
        }
    }

    /**
     * Upgraded users never get the tip, and missing config means always showing it; for example, a
     * guest_upgrade_day of 3 gives a gap of 259,200,000 ms, and only once that much time has
     * passed since the stored time is the time refreshed and true returned, while a day value of 0
     * returns true every time without storing a time.
     */
    fun shouldShowGuestUpgradeTip(): Boolean {
        if (BaseConstance.userInfo?.isUpgrade() == 1) {
            return false
        }

        BaseConstance.respModel?.common_config?.let {
            val day = it.guest_upgrade_day
            if (day == 0) {
                return true
            }

            val lastTipTime = AppPrefsUtils.getLong("SP_KEY_GUEST_TIP_TIME")
            if ((System.currentTimeMillis() - lastTipTime) > (day * 3600 * 24 * 1000L)) {
                AppPrefsUtils.putLong("SP_KEY_GUEST_TIP_TIME", System.currentTimeMillis())
                return true
            }
            return false
        }

        return true
    }

    suspend fun loginWithAccount(isCenter: Boolean, account: String, password: String) {
        GamerCenterUtils.reportLoginData(11)
        LoginRepository.instance.transferLogin(account, password).handleResult(
            onError = { UiUtils.dialog.dismiss() },
            onSuccess = {
                BaseConstance.user_app_session = it.app_session
                BaseConstance.user_app_token = it.access_token
                LoginState.loginType = 11
                getUserDetailInfo(UserType.TYPE_USER_NORMAL, isCenter)
            }
        )
    }

    suspend fun loginWithPassword(isRoot: Boolean, account: String, password: String) {
        // Email accounts are reported as code 3 and all other accounts as code 1.
        if (!VerifyUtils.isMail(account)) {
            GamerCenterUtils.reportLoginData(1)
        } else {
            GamerCenterUtils.reportLoginData(3)
        }
        // The result is returned unhandled, unlike most calls here.
        LoginRepository.instance.accountLogin(isRoot, account, password)
    }

    suspend fun loginWithCode(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.wxLogin(aToken).handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun reportAndLoginWithToken(type: Int, token: String) {
        // Passes the caller's type with a true flag, unlike the fixed codes used elsewhere.
        GamerCenterUtils.reportLoginData(type, true)
        LoginRepository.instance.oauthSession(token)
    }

    suspend fun refreshUser() {
        LoginRepository.instance.guestToken().handleResult(
            onError = { UiUtils.dialog.dismiss() },
            onSuccess = {
                BaseConstance.user_app_session = it.app_session
                BaseConstance.user_app_token = it.access_token
                LoginState.loginType = 4
                getUserDetailInfo(UserType.TYPE_USER_GUEST)
            }
        )
    }

    suspend fun getUserDetailInfo(
        loginType: UserType,
        isSession: Boolean? = false
    ) {
        BaseConstance.loggerManager?.showLoggerI("getUserDetailInfo call in......loginType$loginType")
        // The token is checked before the session, so a missing token reports 1010 even when the
        // session is also blank; both checks return before any network request.
        if (BaseConstance.user_app_token.isBlank()) {
            ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
            CallBack.sdkCallback?.loginFail(
                1010,
                getSdkString(R.string.ds_sdk_local_service_failed)
            )
            return
        }
        if (BaseConstance.user_app_session.isBlank()) {
            ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
            CallBack.sdkCallback?.loginFail(
                1011,
                getSdkString(R.string.ds_sdk_local_service_failed)
            )
            return
        }
        LoginRepository.instance.getUserDetail().handleResult(
            onFailed = { code, message -> LocalServiceFailedHandler()(code, message ?: "") },
            onSuccess = { onUserDetailReceived(it, loginType, isSession) }
        )
    }

    suspend fun refreshUserToken() {
        // Sends whatever token is currently stored, without checking whether it is blank.
        LoginRepository.instance.oauthSession(BaseConstance.user_app_token)
    }

    suspend fun loginWithMobile(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.loginWithPhoneAuth().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithCache(aToken: String) {
        LoginRepository.instance.oauthSession(aToken)
    }

    suspend fun loginWithThird(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.loginWithGoogle().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithToken(isRoot: Boolean, aToken: String) {
        // A saved token gets a new session; when it has expired, the account logs in anew
        BaseConstance.user_app_session = ""
        LoginRepository.instance.oauthSession(aToken)
        if (BaseConstance.user_app_session.isBlank()) {
            UiUtils.dialog.dismiss()
            clearToken(LoginState.accountName)
            AppPrefsUtils.putString("HISTORY_USER_NAME", LoginState.accountName)
            LoginRoute.showNormalLogin()
            return
        }
        getUserDetailInfo(if (LoginState.loginType == 4) UserType.TYPE_USER_GUEST else UserType.TYPE_USER_NORMAL)
    }

    suspend fun loginWithSession(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.oauthSession(aToken)
    }

    /**
     * Like the other wrappers above, this calls a repository method and leaves both handlers
     * empty.
     */
    suspend fun loginWithOauth(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.requestOauthToken(aToken, BaseConstance.appId ?: "", "token", false, aToken).handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    // ================= SdkManagerApi: the engine behind SdkManager =================

    /**
     * A login asked for before init has finished; it runs once init succeeds.
     */
    private var pendingLogin: (suspend () -> Unit)? = null

    override fun init(activity: Activity, appId: String, pack_key: String) {
        ProviderConstant.innerCallBack = this
        ProviderConstant.googleLoginInterface = this
        ProviderConstant.fbLoginInterface = this
        LoginState.loginResult = -2
        LoginState.setLogging(true)
        launch {
            onLoginResult(LoginRepository.instance.checkKeys(), 0, null)
        }
    }

    /**
     * Runs the login now when init has succeeded, otherwise after it; a failed init is run again.
     */
    private fun requestLogin(login: suspend () -> Unit) {
        if (LoginState.loginResult == 0) {
            launch { login() }
            return
        }
        pendingLogin = login
        if (LoginState.loginResult == -1) {
            BaseConstance.activity?.let { init(it, BaseConstance.appId ?: "", BaseConstance.sid) }
        }
    }

    override fun consumePendingLogin() {
        val login = pendingLogin ?: return
        pendingLogin = null
        if (LoginState.loginResult == 0) launch { login() }
    }

    override fun login(params: Any?) = requestLogin { dispatchLogin(2, params) }

    override fun login() = requestLogin { dispatchLogin(1, null) }

    override fun loginDirectlyWithTourist() = requestLogin { dispatchLogin(3, null) }

    override fun googlePlayLogin() = requestLogin { dispatchLogin(5, null) }

    override fun openThirdLogin() = ThirdLoginDialog.showDialog()

    override fun isLoginHistoryEmpty(): Boolean = !isHaveHistoryRecord()

    override fun logout() {
        CallBack.sdkCallback?.logout(1200)
    }

    override fun exit() {
        CallBack.sdkCallback?.logout(1205)
    }

    override fun gameCheckBind() = showGuestBind()

    override fun guestPayLogin() = showGuestBind()

    override fun isEnableGuestPay(): Boolean {
        return !isGuest() || BaseConstance.respModel?.common_config?.guest_pay == 1
    }

    override fun isShowLog(isLog: Boolean) {
        BaseConstance.loggerManager = if (isLog) loadLoggerManager() else null
    }

    override fun isQA(isQA: Boolean) {
        ProviderConstant.BASE_URL = if (isQA) ServerConfig.qaURL else ServerConfig.releaseURL
    }

    override fun setAppId(appId: String) {
        BaseConstance.appId = appId
    }

    override fun setPackKey(pack_key: String) {
        BaseConstance.sid = pack_key
    }

    override fun setLanguage(languageType: LanguageType) {
        BaseConstance.currentLanguage = languageType
    }

    override fun setSDKTheme(themeType: ThemeType) {
        BaseConstance.theme = if (themeType == ThemeType.Dark) ServerConfig.themeDark else ServerConfig.themeWhite
        BaseConstance.activity?.setTheme(BaseConstance.theme)
    }

    override fun setCallback(init: LyCallbackDsl.() -> Unit) {
        CallBack.sdkCallback = LyCallbackDsl().apply(init)
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onDestroy() {
        PlayTimeManager.stopTimers()
        LoginTimer.stopTimer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ProviderConstant.fbLoginManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onApplicationChanged(configuration: Configuration?) {
    }

    // ================= the sign-in modules this app carries =================

    override fun googleLogin(isRoot: Boolean) {
        ProviderConstant.googleLoginManager?.showLogin { code, message ->
            launch {
                if (code == 1306) {
                    LoginRepository.instance.loginWithGoogle().handleResult(
                        onSuccess = LoginHandlers.LoginCode5Succeed(isRoot)
                    )
                } else {
                    CallBack.sdkCallback?.loginFail(code, message)
                }
            }
        }
    }

    override fun fbLogin(isRoot: Boolean) {
        ProviderConstant.fbLoginManager?.showLogin { code, _ ->
            launch {
                if (code == 1307) {
                    LoginRepository.instance.facebookLogin().handleResult(
                        onSuccess = LoginHandlers.LoginCode6Succeed(isRoot)
                    )
                }
            }
        }
    }

    // ================= LyInnerCallBack =================

    override fun updateTime() {
        launch {
            LoginRepository.instance.getServerTime().handleResult(onSuccess = {
                BaseConstance.respModel?.server_time = it.time
            })
        }
    }

    override fun transferLogin() {
        TransferLoginDialog.showDialog(bundleOf("isCenter" to true))
    }

    override fun showGuestBind() {
        if (isGuest()) GuestUpgradeDialog.show()
    }

    override fun showGuestUpgrade(fromType: Int) {
        if (isPhoneConfig()) GuestUpgradePhoneDialog.show(fromType) else GuestUpgradeMailFragment.show(fromType)
    }

    override fun guestBind(type: Int, name: String) {
    }
}
