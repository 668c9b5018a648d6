/*
 * The steps of e-mail registration (EmailRegisterDialog): after the agreement the picture code is asked
 * for (EmailImageCodeDialog); once the e-mail code is sent the countdown runs; the e-mail code is checked
 * before the password step (RegisterPasswordDialog).
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse

/**
 * 同意协议后勾选，进入图片验证码
 */
internal class AgreedThenImageCode(
    private val box: CheckBox,
    private val bundle: Bundle,
    private val host: EmailRegisterDialog,
    private val view: TextView,
    private val container: View
) : () -> Unit {
    override fun invoke() {
        box.isChecked = true
        EmailImageCodeDialog.showDialog(bundle).setOnResultListener(StartCodeCountdown(host, view, container))
    }
}

/**
 * 邮箱验证码已发送：开始倒计时
 */
internal class StartCodeCountdown(
    private val host: EmailRegisterDialog,
    private val view: TextView,
    private val container: View
) : (String, String) -> Unit {
    override fun invoke(email: String, code: String) {
        host.startTimer(view, container)
    }
}

/**
 * 同意协议后勾选，继续注册
 */
internal class AgreedThenRegister(
    private val box: CheckBox,
    private val email: String,
    private val code: String,
    private val host: EmailRegisterDialog,
    private val bundle: Bundle
) : () -> Unit {
    override fun invoke() {
        box.isChecked = true
        host.view?.findViewById<View>(R.id.tv_register_email)?.performClick()
    }
}

internal object EmailRegisterCode {
    /**
     * 校验注册邮箱验证码：通过为 1，否则为 0（失败时提示服务器信息）
     */
    suspend fun verify(email: String, code: String): Int {
        val response = LoginRepository.instance.verifyRegisterMailCode(email, code)
        response.handleResponse()
        return if (response is ApiSuccessResponse) 1 else 0
    }
}
