/*
 * Asks for the user agreement when its box is not ticked; agreeing runs the action that was
 * waiting for it.
 */
package com.obrelin.login.business.ui

import android.app.AlertDialog
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R

class AgreementPrompt {

    /**
     * 弹出隐私协议确认，同意后继续
     */
    fun show(agreed: () -> Unit) {
        val activity = BaseConstance.activity ?: return
        AlertDialog.Builder(activity)
            .setMessage(FormatUtils.formatShowString("SDK_LOGIN_AGREEMENT_TIPS", R.string.login_agreement_prompt))
            .setNegativeButton(FormatUtils.formatShowString("SDK_GLOBLE_CANCEL", R.string.ds_sdk_text_cancel), null)
            .setPositiveButton(FormatUtils.formatShowString("SDK_GLOBLE_AGREE", R.string.login_agree)) { _, _ -> agreed() }
            .show()
    }

    companion object {
        fun create() = AgreementPrompt()
    }
}
