package com.obrelin.model.center.ui

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.network.AccountRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.model.center.widget.CenterState
import com.obrelin.provider.common.getLoginChannel

/**
 * Binds an e-mail: sends a BIND_EMAIL code to the address, then binds it with
 * the code. When it closes, a game's bind request (LY_BIND_EMAIL) hears whether it was bound.
 */
class MailBindingDialog : CenterFormDialog() {

    override fun title() = FormatUtils.formatShowString("SDK_SAFESET_BINDEMAIL", R.string.ds_center_bind_mail_tips_text)

    override fun hints() = FormatUtils.getInputEmail() to getString(R.string.login_verification_code_hint_tips)

    override suspend fun sendCode(first: String) =
        if (VerifyUtils.verifyMail(first)) AccountRepository.instance.sendBindEmailCode(first) else null

    override suspend fun confirm(first: String, second: String) =
        if (VerifyUtils.verifyMailCode(first, second)) AccountRepository.instance.bindEmail(first, second) else null

    override fun onDestroy() {
        CenterState.Shared.take()?.invoke(succeeded)
        super.onDestroy()
    }

    /**
     * Links a third-party account (type as in getLoginChannel) to the signed-in account.
     */
    suspend fun linkChannel(type: Int, identity: String) {
        AccountRepository.instance.linkChannel(getLoginChannel(type), identity).handleResponse {
            ToastUtils.showShort(BaseConstance.activity, BaseConstance.activity?.getString(R.string.ds_center_success))
        }
    }

    companion object {
        fun show() = MailBindingDialog().showOnActivity()
    }
}
