/*
 * Holds the suspend callbacks that login requests run on their results: a guest play-time request,
 * an init-failure handler and one success handler per login code. Each success handler writes the
 * returned session and access token into BaseConstance and its code into LoginState.loginType,
 * then asks LoginManager for user details as a normal user or a game guest. InitFail reports
 * failure through the SDK callback, resets login state and hands over to SdkManagerApi's pending
 * login when that callback type is present.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

object LoginHandlers {

    /**
     * 游客：请求剩余游戏时长，进入游客提示
     */
    suspend fun requestGuestPlayTime() {
        // Sends the token most recently stored by a success handler; a null failure message
        // reaches LocalServiceFailedHandler as an empty string.
        LoginRepository.instance.guestPlayTime(BaseConstance.user_app_token).handleResponse(
            failedResponse = { code, message -> LocalServiceFailedHandler()(code, message ?: "") }
        ) { LoginRoute.showGuestTips(it) }
    }

    /**
     * Fits the (Int, String) failure-callback shape, but both the code and the message are
     * ignored.
     */
    class InitFail() : suspend (Int, String) -> Unit {
        override suspend fun invoke(codeInvoke: Int, messageInvoke: String) {
            CallBack.sdkCallback?.initFail(null, null)
            LoginState.loginResult = -1
            // The same toast text is shown to the user and passed to loginFail with code 1008.
            val toast = FormatUtils.getInitErrorToast()
            ToastUtils.showShort(toast)
            CallBack.sdkCallback?.loginFail(1008, toast)
            // The logging flag is cleared before any pending login is consumed.
            LoginState.setLogging(false)
            (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
        }
    }

    /**
     * Success handler for login code 6; isUserAccount true means a normal user, false a game
     * guest.
     */
    class LoginCode6Succeed(private val isUserAccount: Boolean) : suspend (LoginSucceedData) -> Unit {

        override suspend fun invoke(data: LoginSucceedData) {

            // Session and token are stored before getUserDetailInfo runs, replacing any earlier
            // values.
            BaseConstance.user_app_session = data.app_session
            BaseConstance.user_app_token = data.access_token
            //存储登陆状态码 6
            LoginState.loginType = 6
            // Only the user type passed to LoginManager depends on isUserAccount.
            if (isUserAccount) {
                LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
            } else {
                LoginManager.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
            }
        }

    }

    /**
     * isUserAccount true 普通用户  false 游客
     */
    class LoginCode10Succeed(private val isUserAccount: Boolean) : suspend (LoginSucceedData) -> Unit {
        /**
         * Same steps as code 6, except that loginType is set to 10.
         */
        override suspend fun invoke(data: LoginSucceedData) {
            BaseConstance.user_app_session = data.app_session
            BaseConstance.user_app_token = data.access_token
            //存储登陆状态码 10
            LoginState.loginType = 10
            if (isUserAccount) {
                LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
            } else {
                LoginManager.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
            }
        }

    }

    /**
     * Same steps as code 6, except that loginType is set to 5.
     */
    class LoginCode5Succeed(private val isUserAccount: Boolean) : suspend (LoginSucceedData) -> Unit {
        override suspend fun invoke(data: LoginSucceedData) {

            BaseConstance.user_app_session = data.app_session
            BaseConstance.user_app_token = data.access_token
            //存储登陆状态码 5
            LoginState.loginType = 5
            if (isUserAccount) {
                LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
            } else {
                LoginManager.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
            }
        }

    }

    /**
     * Same steps as code 6, except that loginType is set to 8.
     */
    class LoginCode8Succeed(private val isUserAccount: Boolean) : suspend (LoginSucceedData) -> Unit {
        override suspend fun invoke(data: LoginSucceedData) {

            BaseConstance.user_app_session = data.app_session
            BaseConstance.user_app_token = data.access_token
            //存储登陆状态码 8
            LoginState.loginType = 8
            if (isUserAccount) {
                LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
            } else {
                LoginManager.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
            }
        }

    }

    /**
     * Same steps as code 6, except that loginType is set to 9.
     */
    class LoginCode9Succeed(private val isUserAccount: Boolean) : suspend (LoginSucceedData) -> Unit {
        override suspend fun invoke(data: LoginSucceedData) {

            BaseConstance.user_app_session = data.app_session
            BaseConstance.user_app_token = data.access_token
            //存储登陆状态码 9
            LoginState.loginType = 9
            if (isUserAccount) {
                LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
            } else {
                LoginManager.getUserDetailInfo(UserType.TYPE_GAME_GUEST)
            }
        }

    }

}
