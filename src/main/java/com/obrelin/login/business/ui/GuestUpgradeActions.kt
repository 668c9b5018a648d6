/*
 * Guest upgrade by e-mail (GuestUpgradeMailFragment) or phone (GuestUpgradePhoneDialog), then the password
 * step (GuestUpgradePwdDialog): the code is sent after the picture code, checked, and the guest
 * account is bound to the e-mail or phone with the new password.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import org.json.JSONObject

/**
 * 游客升级：校验邮箱后进入图片验证码，之后发送邮箱验证码
 */
internal class SendCodeClick(
    private val mailInput: EditText,
    private val fragment: GuestUpgradeMailFragment,
    private val codeTv: TextView
) : () -> Unit {
    /**
     * Trims the typed address first; if VerifyUtils.verifyMail rejects it, the click does nothing
     * and no picture-code dialog opens.
     */
    override fun invoke() {
        val email = mailInput.text.toString().trim()
        if (VerifyUtils.verifyMail(email)) {
            // The EMAIL_IS_UPGRADE flag travels with the address, and the result goes to a
            // SendCodeCallback built from this fragment and its code view.
            EmailImageCodeDialog.showDialog(bundleOf("EMAIL_TAG" to email, "EMAIL_IS_UPGRADE" to true))
                .setOnResultListener(GuestUpgradeMailFragment.SendCodeCallback(fragment, codeTv))
        }
    }
}

/**
 * 游客升级：校验邮箱验证码，通过后进入设置密码
 */
internal class VerifyMailUpgrade(
    private val email: String,
    private val code: String,
    private val dialog: GuestUpgradeMailFragment,
    private val bundle: Bundle
) {
    /**
     * On failure the fragment clears its code input, with a null message passed as an empty
     * string; the loading dialog is dismissed either way, and only an ApiSuccessResponse moves on
     * with the carried bundle.
     */
    suspend fun start() {
        val response = LoginRepository.instance.checkGuestEmailCode(email, code)
        response.handleResponse(failedResponse = { errorCode, message -> dialog.clearCodeInput(errorCode, message ?: "") })
        UiUtils.dialog.dismiss()
        if (response is ApiSuccessResponse) dialog.upgradeWithBundle(bundle)
    }
}

/**
 * 账号登录
 */
internal object AccountLoginClick : () -> Unit {
    /**
     * Returns the object itself, so every caller gets the same single instance.
     */
    fun getInstance() = this

    override fun invoke() {
        LoginRoute.showNormalLogin()
    }
}

/**
 * 游客升级手机：发送验证码
 */
internal suspend fun verifyCodeRequest(account: String, onSent: suspend () -> Unit) {
    // onSent is handed to handleResponse as its trailing lambda, so when it runs is decided there.
    LoginRepository.instance.sendBindPhoneCode(account).handleResponse { onSent() }
}

/**
 * 游客升级手机：绑定手机并设置密码
 */
internal suspend fun phoneUpgradeRequest(
    account: String,
    verify: String,
    body: JSONObject,
    pwd: String,
    onDone: suspend () -> Unit
) {
    // The JSON body is sent as its string form; the loading dialog closes before onDone, and
    // onDone runs only for an ApiSuccessResponse.
    val response = LoginRepository.instance.bindPhone(account, verify, body.toString())
    response.handleResponse()
    UiUtils.dialog.dismiss()
    if (response is ApiSuccessResponse) onDone()
}

/**
 * 游客升级邮箱：绑定邮箱并设置密码
 */
internal suspend fun mailUpgradeRequest(
    account: String,
    verify: String,
    pwd: String,
    token: String,
    code: String,
    onDone: suspend () -> Unit
) {
    // Same order as the phone request: dismiss the loading dialog, then continue only on success.
    val response = LoginRepository.instance.bindGuestEmail(account, verify, pwd, token, code)
    response.handleResponse()
    UiUtils.dialog.dismiss()
    if (response is ApiSuccessResponse) onDone()
}
