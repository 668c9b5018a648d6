/*
 * Routes an SDK user to a login screen, then runs the checks that follow a successful sign-in.
 * openLogin, startLogin and onLoginClick pick a history, SMS, account or one-tap phone login using
 * isHaveHistoryRecord and isPhoneConfig(). After authentication, checkRealNameThenLogin passes
 * control on to the real-name dialog, checkMinorPlayTime or checkBindPhone. Each of those steps
 * either opens a dialog, reports loginFail, or moves on until finishLogin runs. All state is
 * shared through the BaseConstance and LoginState singletons, so they must be filled in before
 * these checks read them.
 */
package com.obrelin.login.business.login

import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.bean.GuestPlayTime
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.LoginTimer
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.login.business.ui.AccountLoginDialog
import com.obrelin.login.business.ui.GuestTipsCountdownDialog
import com.obrelin.login.business.ui.GuestUpgradeMailFragment
import com.obrelin.login.business.ui.LoginHistoryDialog
import com.obrelin.login.business.ui.SmsLoginDialog
import com.obrelin.login.business.ui.GuestHaveAccountDialog
import com.obrelin.login.business.ui.GuestUpgradePhoneDialog
import com.obrelin.login.business.ui.LoginRealNameDialog
import com.obrelin.login.business.ui.TransferLoginDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getHistoryData
import com.obrelin.provider.common.getSdkString
import com.obrelin.provider.common.isHaveHistoryRecord
import com.obrelin.provider.common.isPhoneConfig
import java.util.Calendar

object LoginRoute {

    /**
     * Lives as long as the object singleton, so startLogin calls phoneLoginManager init once per
     * process. The flag is set even when the manager is null.
     */
    private var isPhoneLoginInit = false //记录phoneLoginManager是否已init 默认false

    /**
     * 有历史记录时进入历史账号登录，否则进入启动登录流程
     */

    fun openLogin() {


        if (isHaveHistoryRecord) {
            LoginHistoryDialog.show()

        } else {
            // Records that this login did not come from the history list before falling through to
            // the normal start flow.
            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", false)
            startLogin()
        }
    }


    /**
     * 启动登录流程：根据是否有历史记录及是否配置一键登录，进入对应的登录界面
     */
    fun startLogin() {
        if (!isPhoneLoginInit) {
            ProviderConstant.phoneLoginManager?.init()
            isPhoneLoginInit=true
        }
        // When history exists, one-tap login is never tried: the user gets SMS if phone config is
        // on, otherwise account login.
        if (isHaveHistoryRecord) {
            if (isPhoneConfig()) {
                SmsLoginDialog.show()
            } else {
                AccountLoginDialog.show()
            }
        } else {
            if (isPhoneConfig()) {
                val phoneLoginManager = ProviderConstant.phoneLoginManager
                // One-tap login runs only when the manager exists and isNotUseLogin() is false.
                // Every other case falls back to the SMS dialog.
                if (phoneLoginManager != null && !phoneLoginManager.isNotUseLogin()) {
                    ProviderConstant.phoneLoginInterface?.phoneLogin(true)
                } else {
                    SmsLoginDialog.show()
                }


            } else {
                AccountLoginDialog.show()
            }
        }
    }


    /**
     * 从一键登录切换至普通登录
     */
    fun showNormalLogin() {
        if (isPhoneConfig()) {
            SmsLoginDialog.show()
        } else {
            AccountLoginDialog.show()
        }
    }


    /**
     * 登录点击的逻辑限制，根据规则跳转到对应的UI
     */
    fun onLoginClick() {
        if (isHaveHistoryRecord) {
            // Only the first history entry decides the route. If getHistoryData returns null, the
            // apply block is skipped and no dialog opens.
            val history = getHistoryData()?.get(0)
            history?.apply {
                if (BaseConstance.isExchangeUser) {
                    LoginHistoryDialog.show()
                } else if (!isLastLogin || (password.isBlank() && token.isBlank()) || BaseConstance.isChangePwd) {
                    LoginHistoryDialog.show()
                    BaseConstance.isChangePwd =false
                } else {
                    com.obrelin.login.business.ui.AutoLogin.loginLastAccount()
                }
            }

        } else {
            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", false)
            startLogin()
        }
    }

    /**
     * 强制实名时：未实名进入实名界面，否则进入未成年时长校验
     */
    suspend fun checkRealNameThenLogin(isSession: Boolean?) {
        // Guests skip both the real-name and the minor play-time checks and go straight to
        // checkBindPhone. That step only binds normal users, so a guest ends in finishLogin.
        if (BaseConstance.userType != UserType.TYPE_USER_GUEST) {
            if (BaseConstance.respModel?.common_config?.force_realname == 1) {
                val verify = BaseConstance.userInfo?.verify
                // Only a verify value of exactly 0 opens the real-name dialog. A null verify, as
                // with no userInfo, goes on to the play-time check.
                if (verify == 0) {
                    UiUtils.dialog.dismiss()
                    //重置搜索搜索界面
                    TransferLoginDialog.dismissDialog()
                    SmsLoginDialog.dismissDialog()

                    LoginRealNameDialog.show(
                        bundleOf(
                            "isSession" to isSession
                        )
                    )
                }else{
                    checkMinorPlayTime(isSession)
                }
            }else{
                // With forced real-name off, the minor play-time check is never reached.
                checkBindPhone(isSession)
            }
        } else {
            checkBindPhone(isSession)
        }
    }

    /**
     * 登录成功后的处理：记录登录类型，上报并回调登录成功
     */
    fun finishLogin(isSession: Boolean? = false) {
        val  loginType = LoginState.loginType
        // Copied into BaseConstance before reporting, so the report and the later flows read the
        // same login type.
        BaseConstance.user_login_type = loginType
        BaseConstance.isExchangeUser = false
        GamerCenterUtils.reportLoginSuccData(
            BaseConstance.user_login_type,
            isSession
        )
        CallBack.sdkCallback?.loginSuccess(200, BaseConstance.user_app_session) //回调登录成功

        val userData = BaseConstance.userInfo
        // Child mode starts only for a verified user under 18, and only when both time_limit_minor
        // and force_realname are 1.
        if (userData != null && userData.age < 18 && userData.verify == 1) {
            if (BaseConstance.respModel?.common_config?.time_limit_minor == 1) {
                if(BaseConstance.respModel?.common_config?.force_realname == 1){
                    PlayTimeManager.startChildMode()
                }
            }
        }

        // Only normal users reach the AccountHistory construction. Guests and other types do not.
        if (BaseConstance.userType == UserType.TYPE_USER_NORMAL) {
            AccountHistory()
        }
        if(BaseConstance.respModel?.common_config?.force_realname == 1){
            LoginTimer.start(LoginTimer)
        }
    }


    /**
     * 强制绑定手机
     */
    fun showGuestUpgrade(isVisibleClose: Boolean = true) {
        if (isPhoneConfig()) {
            // Passes 0 when the close control should be visible and 3 when it should not.
            GuestUpgradePhoneDialog.show(if (isVisibleClose) 0 else 3)
        } else {
            GuestUpgradeMailFragment.show(if (isVisibleClose) 0 else 3)
        }
    }


    /**
     * 版本更新如果需要更新的逻辑处理
     */
    suspend fun checkGuestUpgraded(isUpgrade: Int) {
        // A value of 0 continues to the guest play-time request. Any other value shows the
        // existing-account dialog and reports with 4.
        if (isUpgrade == 0) {
            LoginHandlers.requestGuestPlayTime()

        } else {
            GuestHaveAccountDialog.show()
            GamerCenterUtils.reportLoginSuccData(4)
        }
    }


    /**
     * 游客模式逻辑
     * 进入游客登录提示UI
     * 进入等待是否结束倒计时
     */
    suspend fun showGuestTips(playTime: GuestPlayTime) {
        // Stored in LoginState before the countdown dialog opens, so later guest handling can read
        // it.
        LoginState.guestPlayTime = playTime
        UiUtils.dialog.dismiss()
        GuestTipsCountdownDialog.
        show(playTime.leftTime.toLong())
        GamerCenterUtils.reportLoginSuccData(4)
    }


    suspend fun checkMinorPlayTime(isSession: Boolean?) {
        //时长开关
        if (BaseConstance.respModel?.common_config?.time_limit_minor != 1) {
            checkBindPhone(isSession)
            return
        }
        // A missing age counts as 0, so a user without userInfo is treated as a minor and the play
        // time is requested.
        val isAdult = (BaseConstance.userInfo?.age ?: 0) >= 18
        if (isAdult) {
            checkBindPhone(isSession)
        } else {
            //未成年：请求游玩时长
            val response =
                LoginRepository.instance.getRemainPlayTime()
            response.handleResponse(
                failedResponse = { _, _ ->
                    val dataErrorToast = FormatUtils.getDataErrorToast()
                    ToastUtils.showShortMain(dataErrorToast)
                    CallBack.sdkCallback?.loginFail(
                        1001,
                        dataErrorToast
                    )
                }) { data ->
                LoginState.childPlayTime = data
                // Remaining play time under 60 rejects the login with code 1009. For example, 45
                // is rejected, while 120 goes on to the hour check.
                if ((data.clacTime)< 60) {
                    ToastUtils.showServerToast("SDK_POPUP_ADDICTION_UNDERAGE_TIPS", R.string.login_child_time_limit_tips)
                    CallBack.sdkCallback?.loginFail(1009, getSdkString(R.string.login_child_time_limit_tips))

                } else {
                    // If respModel is null, this block is skipped and neither checkBindPhone nor
                    // loginFail runs.
                    BaseConstance.respModel?.let { respModel ->
                        val calendar = Calendar.getInstance()
                        // realtime is server time in seconds, turned into milliseconds. The hour
                        // is then read in the device's default time zone.
                        calendar.timeInMillis = respModel.realtime * 1000
                        val realTime = calendar.get(Calendar.HOUR_OF_DAY)
                        val startTime = data.morningTime
                        val endTime = data.nightTime
                        // The allowed window includes the start hour but not the end hour. With
                        // morningTime 8 and nightTime 21, hour 20 passes and hour 21 is rejected.
                        if (realTime < endTime && realTime >= startTime) {
                            checkBindPhone(isSession)
                        } else {
                            ToastUtils.showServerToast("SDK_POPUP_ADDICTION_UNDERAGE_BAN", R.string.login_child_time_limit_tips)
                            CallBack.sdkCallback?.loginFail(1009, getSdkString(R.string.login_child_time_limit_tips))
                        }
                    }
                }
            }
        }
    }

    /**
     * 普通用户未绑定有效手机号且需要绑定手机时进入绑定手机界面，否则完成登录
     */
    private fun checkBindPhone(isSession: Boolean?) {
        val phone = BaseConstance.userInfo?.phone
        // Valid means exactly 11 characters starting with "1". A number with a "+" country prefix
        // fails this check.
        val isPhoneValid = phone != null && phone.length == 11 && phone.startsWith("1")
        // A null need_bind_phone makes this false, so binding is required whenever the config is
        // missing.
        val isNoNeedBind = BaseConstance.respModel?.common_config?.need_bind_phone == 0
        if (!isNoNeedBind && !isPhoneValid && BaseConstance.userType == UserType.TYPE_USER_NORMAL) {
            UiUtils.dialog.cancel()
            com.obrelin.login.business.ui.BindPhoneDialog.show(
                bundleOf(
                    "isSession" to isSession
                )
            )
        } else {
            finishLogin(isSession)
        }
    }

}
