/*
 * Handles the reply to an age check: it stops the progress dialog and stores the verify flag. Only
 * when the flag is true does it dismiss the AgeCheckDialog held by eventModel, call
 * ageCheckShown back to false and then call channelPay with payParams.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.ui.AgeCheckDialog
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.widget.LoadingDialogHelper

import org.json.JSONObject

class AgeCheckCallback(private val eventModel: EventModel) : HttpCallback {
    /**
     * A failure only shows a toast; no listener is told and the age check dialog is not dismissed
     * here.
     */
    override fun onFail(throwable: Throwable) {
        LoadingDialogHelper.stopProgressDialog()
        val act = LoginCore.instance.activity
        act?.run {
            throwable.message?.run { Utils.showToast(act, this) }
        }
    }

    override fun onSuccess(result: String) {
        LoadingDialogHelper.stopProgressDialog()
        val reply = JSONObject(result)
        isVerify = reply.optBoolean("verify")
        // When verify is false or missing, only isVerify is updated.
        if (isVerify) {
            val dialog = eventModel.target
            (dialog as? AgeCheckDialog)?.dismiss()
            LoginCore.instance.ageCheckShown = false
            LoginCore.instance
                .channelPay(LoginCore.instance.payParams)
        }
    }
}
