/*
 * Finishes a pay request, and both paths stop the progress dialog first. A failure shows a toast
 * and calls payFail with the throwable's message. A success hands the raw result string and
 * ly_login_coreCore12() to pay on the object ObjectManager returns for ly_login_coreCore7().
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.widget.LoadingDialogHelper

class PayCallback : HttpCallback {
    override fun onFail(throwable: Throwable) {
        LoadingDialogHelper.stopProgressDialog()
        val act = LoginCore.sydaTec().ly_login_coreCore10()
        act?.run {
            throwable.message?.run { Utils.showToast(act, this) }
        }
        LoginCore.sydaTec().ly_login_coreCore13()
            ?.payFail(null, throwable.message)
    }

    override fun onSuccess(result: String) {
        LoadingDialogHelper.stopProgressDialog()
        // Nothing is called when either ly_login_coreCore7() or the ObjectManager lookup gives
        // null.
        LoginCore.sydaTec().ly_login_coreCore7()?.run {
            ObjectManager.ly_login_coreCore3.sydaTec()
                .sydaTec(this)
                ?.pay(LoginCore.sydaTec().ly_login_coreCore12(), result)
        }
    }
}
