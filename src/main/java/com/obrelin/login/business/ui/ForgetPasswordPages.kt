/*
 * The e-mail and phone ways of the forgot-password hub (ForgetPwdMainDialog): send a code to the
 * account, check it, then set the new password (ForgetPasswordSetDialog). The phone page differs only in the
 * account kind and the requests.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkPageFragment
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

/**
 * 忘记密码 - 邮箱找回
 */
open class EmailForgetFragment : SdkPageFragment() {
    /**
     * Holds the running countdown on the send label, so a repeat send can cancel it and
     * onDestroyView can stop it; it is null until the first send.
     */
    private var timer: LyTimerDown? = null

    override fun getLayout(): Int = R.layout.login_layout_forget_code

    /**
     * Each open hook below is called from initView, so an override changes what the shared click
     * handlers do without touching them.
     */
    open fun hint(): String = FormatUtils.getInputEmail()

    open fun verify(account: String) = VerifyUtils.verifyMail(account)

    open fun verifyCode(account: String, code: String) = VerifyUtils.verifyMailCode(account, code)

    open suspend fun sendCode(account: String): ApiResponse<String> = LoginRepository.instance.sendMailCode(account)

    open suspend fun checkCode(account: String, code: String): ApiResponse<String> =
        LoginRepository.instance.verifyMailCode(account, code)

    /**
     * These keys are read by ForgetPasswordSetDialog: with FORGET_PHONE absent its phone stays
     * empty, so its reset falls through to resetPasswordByEmail.
     */
    open fun setPasswordArgs(account: String, code: String): Bundle =
        bundleOf("FORGET_EMAIL" to account, "FORGET_CODE" to code)

    override fun initView(view: View) {
        val accountEt = view.findViewById<EditText>(R.id.ds_forget_account_et)
        val codeEt = view.findViewById<EditText>(R.id.ds_forget_code_et)
        val sendTv = view.findViewById<TextView>(R.id.ds_forget_send_code_tv)
        val nextTv = view.findViewById<AppCompatTextView>(R.id.ds_forget_next_tv)
        accountEt.hint = hint()
        codeEt.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        sendTv.text = FormatUtils.getVerifyCode()
        nextTv.text = FormatUtils.getNextString()
        val views = arrayOf<View>(accountEt, codeEt)
        accountEt.addTextChangedListener(RequiredFieldsTextWatcherAlt(views, nextTv, nextTv))
        codeEt.addTextChangedListener(RequiredFieldsTextWatcherAlt(views, nextTv, nextTv))
        // The account is trimmed before checking, and one that fails verify ends the tap silently:
        // no loading dialog, no request.
        sendTv.click {
            val account = accountEt.text.toString().trim()
            if (verify(account)) {
                UiUtils.dialog.show()
                lyLaunch(Dispatchers.Main) {
                    sendCode(account).handleResponse(finished = { UiUtils.dialog.dismiss() }) {
                        // Cancelling the old countdown first keeps only one timer driving sendTv,
                        // even when the user sends again before it ends.
                        timer?.cancel()
                        timer = LyTimerDown(sendTv).also { it.start() }
                    }
                }
            }
        }
        nextTv.click {
            val account = accountEt.text.toString().trim()
            val code = codeEt.text.toString().trim()
            // Both values are trimmed, so " 1234 " is checked and sent as "1234"; a failed local
            // check ends the tap without a request.
            if (verifyCode(account, code)) {
                UiUtils.dialog.show()
                lyLaunch(Dispatchers.Main) {
                    val response = checkCode(account, code)
                    // handleResponse is called with no callbacks; the next step comes from
                    // checking the response type directly below.
                    response.handleResponse()
                    // The loading dialog closes before the result is checked, so it also closes
                    // when the check fails.
                    UiUtils.dialog.dismiss()
                    // Only an ApiSuccessResponse opens the password step; any other response
                    // leaves this page open with both fields as they were.
                    if (response is ApiSuccessResponse) ForgetPasswordSetDialog.show(setPasswordArgs(account, code))
                }
            }
        }
    }

    /**
     * Stops the countdown before its label is destroyed, and clearing the field means a later send
     * does not cancel a stale timer.
     */
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }
}

/**
 * 忘记密码 - 手机找回
 */
class PhoneForgetFragment : EmailForgetFragment() {
    override fun hint(): String = FormatUtils.getInputPhone()

    override fun verify(account: String) = VerifyUtils.verifyPhone(account)

    override fun verifyCode(account: String, code: String) = VerifyUtils.verifyPhoneCode(account, code)

    override suspend fun sendCode(account: String) = LoginRepository.instance.sendResetPasswordSms(account)

    override suspend fun checkCode(account: String, code: String) = LoginRepository.instance.checkResetPwdCode(account, code)

    /**
     * FORGET_PHONE being non-empty is what makes ForgetPasswordSetDialog call resetPwd; the type
     * value only changes its behaviour when it equals FORGET_QUEST.
     */
    override fun setPasswordArgs(account: String, code: String): Bundle =
        bundleOf("FORGET_PHONE" to account, "FORGET_CODE" to code, "FORGET_SET_PWD_TYPE" to "FORGET_PHONE")
}
