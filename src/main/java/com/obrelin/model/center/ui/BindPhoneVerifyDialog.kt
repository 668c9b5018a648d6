/*
 * Plugs the phone-unbind requests into CenterFormDialog, whose send and confirm buttons call
 * sendCode and confirm: the first input is the phone number, the second the code, and each step
 * returns null with no request when VerifyUtils rejects its input.
 */
package com.obrelin.model.center.ui

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.network.AccountRepository

/**
 * Unbinds the bound phone: sends an UNBIND_PHONE code to it, then unbinds it with the code.
 */
class BindPhoneVerifyDialog : CenterFormDialog() {

    override fun title() = getString(R.string.ds_center_unbind) + " " + getString(R.string.login_button_account_safe_phone)

    override fun hints() = FormatUtils.getInputPhone() to getString(R.string.login_verification_code_hint_tips)

    override suspend fun sendCode(first: String) =
        if (VerifyUtils.verifyPhone(first)) AccountRepository.instance.sendUnbindPhoneCode(first) else null

    /**
     * Checks the number and the code again, since the confirm button works without a prior send.
     */
    override suspend fun confirm(first: String, second: String) =
        if (VerifyUtils.verifyPhoneCode(first, second)) AccountRepository.instance.unbindPhone(first, second) else null

    companion object {
        fun show() = BindPhoneVerifyDialog().showOnActivity()
    }
}
