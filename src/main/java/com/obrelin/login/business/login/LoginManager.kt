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

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.net.decomposition
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResult
import com.obrelin.login.business.ui.LoginDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getSdkString
import com.obrelin.provider.common.isHaveHistoryRecord

object LoginManager {

    suspend fun syncAll() {
        // The success handler is empty, so nothing here reacts to the sync outcome.
        LoginRepository.instance.syncAll().decomposition(onSuccess = {})
    }

    suspend fun reportLoginAndRequest() {
        // Reports code 4 and then sends the same user-login request as refreshUser.
        GamerCenterUtils.reportLoginData(4)
        LoginRepository.instance.requestUserLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun dispatchLogin(loginType: Int, params: Any?) {
        // Any type outside 0 to 5 matches no branch and does nothing, the same as type 0.
        when (loginType) {
            0 -> return
            1 -> {
                LoginPageLauncher.show()
            }
            2 -> {
                // Falls back to the login page when no GP login could be started
                params?.let {
                    // With non-null params, a history record sends the user straight to the login
                    // page without trying GP login.
                    if (isHaveHistoryRecord()) {
                        LoginPageLauncher.show()
                    } else {
                        ProviderConstant.gpLoginManager?.init()
                        // A null manager makes this comparison false, so the login page is shown
                        // instead.
                        if (ProviderConstant.gpLoginManager?.showGPLogin() == true) {
                            ProviderConstant.gpLoginInterface?.gpLogin(true, true)
                        } else {
                            LoginPageLauncher.show()
                        }
                    }
                } ?: LoginPageLauncher.show()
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
            val initErrorToast = FormatUtils.initErrorToast

            ToastUtils.showShort(initErrorToast)
            // The loginFail call receives the same toast text the user sees, under code 1007.
            CallBack.sdkCallback?.loginFail(1007, initErrorToast)

            // The logging flag is reset before any pending login is consumed.
            LoginState.setLogging(false)
            (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
            return
        }
        // dispatchLogin runs only when the init config request succeeds; errors are ignored.
        LoginRepository.instance.fetchInitConfig().handleResult(
            onError = {},
            onSuccess = { dispatchLogin(loginType, params) }
        )
    }

    /**
     * Upgraded users never get the tip, and missing config means always showing it; for example, a
     * guest_upgrade_day of 3 gives a gap of 259,200,000 ms, and only once that much time has
     * passed since the stored time is the time refreshed and true returned, while a day value of 0
     * returns true every time without storing a time.
     */
    private fun shouldShowGuestUpgradeTip(): Boolean {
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
        LoginRepository.instance.accountLogin(account, password).handleResult(
            onError = {},
            onSuccess = {}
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
        LoginRepository.instance.passwordLogin(isRoot, account, password)
    }

    suspend fun loginWithCode(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.codeLogin(aToken).handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun reportAndLoginWithToken(type: Int, token: String) {
        // Passes the caller's type with a true flag, unlike the fixed codes used elsewhere.
        GamerCenterUtils.reportLoginData(type, true)
        LoginRepository.instance.thirdTokenLogin(token)
    }

    suspend fun refreshUser() {
        LoginRepository.instance.requestUserLogin().handleResult(
            onError = {},
            onSuccess = {}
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
            ToastUtils.showShortMain(FormatUtils.dataErrorToast)
            CallBack.sdkCallback?.loginFail(
                1010,
                getSdkString(R.string.ds_sdk_local_service_failed)
            )
            return
        }
        if (BaseConstance.user_app_session.isBlank()) {
            ToastUtils.showShortMain(FormatUtils.dataErrorToast)
            CallBack.sdkCallback?.loginFail(
                1011,
                getSdkString(R.string.ds_sdk_local_service_failed)
            )
            return
        }
        LoginRepository.instance.getUserDetailInfo().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun refreshUserToken() {
        // Sends whatever token is currently stored, without checking whether it is blank.
        LoginRepository.instance.refreshToken(BaseConstance.user_app_token).handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithMobile(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.mobileLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithCache(aToken: String) {
        LoginRepository.instance.cacheLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithThird(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.thirdLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithToken(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.tokenLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    suspend fun loginWithSession(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.sessionLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }

    /**
     * Like the other wrappers above, this calls a repository method that takes no arguments and
     * leaves both handlers empty.
     */
    suspend fun loginWithOauth(isRoot: Boolean, aToken: String) {
        LoginRepository.instance.oauthLogin().handleResult(
            onError = {},
            onSuccess = {}
        )
    }
}
