/*
 * Finishes a pay request, and both paths stop the progress dialog first. A failure shows a toast
 * and calls payFail with the throwable's message. A success hands the raw result string and
 * payParams to pay on the object ObjectManager returns for currentChannel.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.widget.LoadingDialogHelper

class PayCallback : HttpCallback {
    override fun onFail(throwable: Throwable) {
        LoadingDialogHelper.stopProgressDialog()
        val act = LoginCore.instance.activity
        act?.run {
            throwable.message?.run { Utils.showToast(act, this) }
        }
        LoginCore.instance.callback
            ?.payFail(null, throwable.message)
    }

    override fun onSuccess(result: String) {
        LoadingDialogHelper.stopProgressDialog()
        // Nothing is called when either currentChannel or the ObjectManager lookup gives
        // null.
        LoginCore.instance.currentChannel?.run {
            ObjectManager.instance
                .find(this)
                ?.pay(LoginCore.instance.payParams, result)
        }
    }
}
