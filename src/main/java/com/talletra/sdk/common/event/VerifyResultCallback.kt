/*
 * Handles each reply to a verify request sent by RealNameVerifier and shares that verifier's
 * progressDialog, questCount and timer. Code 500204 means the result is not ready yet. While
 * questCount is below 3, a VerifyRetryTask is scheduled 2 s later. Otherwise, and on every final
 * outcome, the dialog is cancelled and the count reset, so the next EVENT_QUEST_REAL_NAME starts a
 * new round with a new progress dialog and watchdog. Codes 700002 and 700003 and a failed request
 * go through the login callback instead. Replies whose event has no target are ignored.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.R
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.ui.RealNameDialog
import com.talletra.sdk.common.utils.Utils
import org.json.JSONObject
import java.util.Timer

class VerifyResultCallback(val eventModel: EventModel, val verifier: RealNameVerifier) : HttpCallback {

    override fun onSuccess(result: String) {
        val reply = JSONObject(result)
        val code = reply.optInt("code")
        // With a null target the reply changes nothing, and the verifier state is left as it is.
        eventModel.target?.let {
            when (code) {
                0 -> {
                    verifier.progressDialog?.cancel()
                    verifier.progressDialog = null
                    verifier.questCount = 0
                    if (it is RealNameDialog) {
                        it.dismiss()
                    }
                    val activity = LoginCore.instance.activity
                    activity?.run {
                        val msg = getString(R.string.verify_success)
                        Utils.showToast(activity, msg)
                    }
                }

                500204 -> {
                    // questCount is the number of requests sent in this round. Example: the first
                    // reply sees 1 and the second sees 2, so a retry is scheduled. At 3 the round
                    // ends with a failure toast.
                    if (verifier.questCount < 3) {
                        // One Timer serves all retries of a round.
                        verifier.timer = verifier.timer ?: Timer()
                        verifier.timer?.schedule(VerifyRetryTask(verifier, eventModel), 2000)
                    } else {
                        verifier.progressDialog?.cancel()
                        verifier.progressDialog = null
                        // A cancelled java.util.Timer cannot schedule again, so it is also set to
                        // null and the next round's first retry creates a new one.
                        verifier.timer?.cancel()
                        verifier.timer = null
                        verifier.questCount = 0
                        val currentActivity = LoginCore.instance.activity
                        currentActivity?.run {
                            val msg = getString(R.string.verify_failed)
                            Utils.showToast(currentActivity, msg)
                        }
                    }
                }
                500201 -> {
                    verifier.progressDialog?.cancel()
                    verifier.progressDialog = null
                    verifier.questCount = 0
                    // With no fallback the dialog offers a retry; with a fallback only a failure
                    // toast is shown.
                    if (eventModel.fallback == null) {
                        if (it is RealNameDialog) {
                            it.showRetry()
                        }
                    } else {
                        val currentActivity = LoginCore.instance.activity
                        currentActivity?.run {
                            val msg = getString(R.string.verify_failed)
                            Utils.showToast(currentActivity, msg)
                        }
                    }
                }
                // This only reports the logout. The progress dialog and count stay until
                // RealNameVerifier's 10 s watchdog clears them.
                700002, 700003 -> {
                    val callback = LoginCore.instance.callback
                    callback?.logoutSucceed(LyType.IN_ANOTHER_PLACE_LOGIN)
                }
                //other error codes
                else -> {
                    verifier.progressDialog?.cancel()
                    verifier.progressDialog = null
                    verifier.questCount = 0
                    val currentActivity = LoginCore.instance.activity
                    currentActivity?.run {
                        val msg = getString(R.string.verify_failed)
                        Utils.showToast(currentActivity, msg)
                    }
                }
            }
        }
    }

    /**
     * A transport failure ends the round and shows the error. A retryable RealNameDialog keeps the
     * login going. Any other target clears the login state and reports 18302 with the message,
     * which is "null" when the throwable has none.
     */
    override fun onFail(throwable: Throwable) {
        eventModel.target?.let {
            verifier.progressDialog?.cancel()
            verifier.progressDialog = null
            verifier.questCount = 0
            throwable.run {
                val activity = LoginCore.instance.activity
                activity?.run {
                    message?.let { msg -> Utils.showToast(this, msg) }
                }
            }
            if (!((it is RealNameDialog) && (it.isRetryable()))) {
                //reset login status
                val holder = LoginCore.instance
                holder.resetLoginState()
                holder.callback?.loginFail(18302, throwable.message.toString())
            }
        }
    }

}
