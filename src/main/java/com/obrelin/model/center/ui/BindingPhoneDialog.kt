/*
 * Plugs the phone-bind requests into CenterFormDialog, whose buttons call sendCode and confirm; a
 * null result means the input check failed, so no request goes out and no response is handled.
 */
package com.obrelin.model.center.ui

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.network.AccountRepository

/**
 * Binds a phone: sends a BIND_PHONE code to the number, then binds it with
 * the code.
 */
class BindingPhoneDialog : CenterFormDialog() {

    override fun title() = FormatUtils.formatShowString("SDK_GLOBLE_BINDPHONE", R.string.ds_center_bind_phone_tips_text)

    override fun hints() = FormatUtils.getInputPhone() to getString(R.string.login_verification_code_hint_tips)

    override suspend fun sendCode(first: String) =
        if (VerifyUtils.verifyPhone(first)) AccountRepository.instance.sendBindPhoneCode(first) else null

    /**
     * On success the base form sets UserState.bindChanged, calls the success listener and closes.
     */
    override suspend fun confirm(first: String, second: String) =
        if (VerifyUtils.verifyPhoneCode(first, second)) AccountRepository.instance.bindPhone(first, second) else null

    companion object {
        fun show() = BindingPhoneDialog().showOnActivity()
    }
}
