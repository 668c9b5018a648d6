/*
 * Submits the real-name check as a no-argument callback. It trims the name and ID fields and
 * validates them locally, then calls the repository in the dialog's coroutine. On success the
 * dialog closes and login continues with the minor play-time check.
 */
package com.obrelin.login.business.ui

import android.widget.EditText
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.Dispatchers

/**
 * 实名认证提交：校验姓名和身份证号，认证通过后继续登录（未成年时长、绑定手机）
 */
internal class RealNameConfirm(
    private val nameEt: EditText,
    private val idEt: EditText,
    private val dialog: LoginRealNameDialog,
    private val isSession: Boolean?
) : () -> Unit {
    override fun invoke() {
        val name = nameEt.text.toString().trim()
        val id = idEt.text.toString().trim()
        if (!VerifyUtils.checkRealNameAndID(name, id)) return
        UiUtils.dialog.show()
        dialog.lyLaunch(Dispatchers.Main) {
            val response = LoginRepository.instance.checkRealName(id, name)
            response.handleResponse()
            if (response is ApiSuccessResponse) {
                dialog.dismiss()
                LoginRoute.checkMinorPlayTime(isSession = isSession)
            } else {
                // On failure only the shared progress dialog is closed, leaving the form open for
                // another try.
                UiUtils.dialog.dismiss()
            }
        }
    }
}
