/*
 * Phone and SMS-code login (SmsLoginDialog): the code is sent to the phone and the countdown runs;
 * the phone and its code log in, with an account made for a new phone. Without the agreement
 * ticked, each action first asks for it.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.config.UserType
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.Dispatchers

/**
 * 发送短信验证码，成功后开始倒计时
 */
internal suspend fun requestPhoneCode(account: String, dialog: SmsLoginDialog, tv: TextView, v: View) {
    // The progress dialog wraps only the send request and is dismissed whatever the result, before
    // the countdown decision.
    UiUtils.dialog.show()
    val response = LoginRepository.instance.SmsCodeSend(account)
    response.handleResponse()
    UiUtils.dialog.dismiss()
    if (response is ApiSuccessResponse) dialog.startCountdown(tv, v)
}

/**
 * 手机号 + 验证码登录（新手机号自动注册）
 */
internal suspend fun phoneCodeLogin(account: String, code: String) {
    UiUtils.dialog.show()
    // Requests an OAuth token with the type "phone" and the SMS code; a null appId is sent as an
    // empty string.
    LoginRepository.instance.requestOauthToken(account, BaseConstance.appId ?: "", "phone", true, code)
        .handleResponse(failedResponse = { _, _ -> UiUtils.dialog.dismiss() }) {
            // Session and token are stored before getUserDetailInfo, which runs last, after the
            // login state is set.
            BaseConstance.user_app_session = it.app_session
            BaseConstance.user_app_token = it.access_token
            LoginState.accountName = account
            // The stored account token is cleared and loginType is set to 0, with the phone number
            // as the account name.
            LoginState.accountToken = ""
            LoginState.loginType = 0
            LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
        }
}

/**
 * 同意协议后勾选并发送验证码
 */
internal class PhoneLoginRequest(
    private val etAccount: EditText,
    private val dialog: SmsLoginDialog,
    private val cbSdkAgreement: CheckBox,
    private val tvVerifyCode: TextView,
    private val vVerifyCode: View
) : () -> Unit {
    override fun invoke() {
        // The agreement box is ticked before validation, so it stays ticked even when the number
        // fails the check and no code is sent.
        cbSdkAgreement.isChecked = true
        val account = etAccount.text.trim().toString()
        if (VerifyUtils.verifyPhone(account)) {
            dialog.lyLaunch(Dispatchers.Main) { requestPhoneCode(account, dialog, tvVerifyCode, vVerifyCode) }
        }
    }
}

/**
 * 同意协议后勾选并登录
 */
internal class AgreementPromptLogin(
    private val dialog: SmsLoginDialog,
    private val cbSdkAgreement: CheckBox,
    private val account: String,
    private val code: String
) : () -> Unit {
    override fun invoke() {
        cbSdkAgreement.isChecked = true
        // A failed validation stops here with no request; the login runs in the dialog's coroutine
        // on the main dispatcher.
        if (VerifyUtils.verifyPhoneCode(account, code)) {
            dialog.lyLaunch(Dispatchers.Main) { phoneCodeLogin(account, code) }
        }
    }
}
