/*
 * Plugs the e-mail-unbind requests into CenterFormDialog: the first input takes the address, the
 * second the code, and VerifyUtils guards each request.
 */
package com.obrelin.model.center.ui

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.network.AccountRepository

/**
 * Unbinds the bound e-mail: sends an UNBIND_EMAIL code to it, then unbinds it with the code.
 */
class MailVerifyDialog : CenterFormDialog() {

    override fun title() = getString(R.string.ds_center_unbind) + " " + getString(R.string.login_button_account_safe_mail)

    override fun hints() = FormatUtils.getInputEmail() to getString(R.string.login_verification_code_hint_tips)

    /**
     * Null when the address fails the check, so the base form sends nothing and skips the response
     * handling.
     */
    override suspend fun sendCode(first: String) =
        if (VerifyUtils.verifyMail(first)) AccountRepository.instance.sendUnbindEmailCode(first) else null

    override suspend fun confirm(first: String, second: String) =
        if (VerifyUtils.verifyMailCode(first, second)) AccountRepository.instance.unbindEmail(first, second) else null

    /**
     * show() returns the new dialog so a caller can set a success listener; without a current
     * activity it is returned unshown.
     */
    companion object {
        fun show() = MailVerifyDialog().showOnActivity()
    }
}
