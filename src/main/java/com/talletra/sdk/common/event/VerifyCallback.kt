/*
 * Handles the reply to a verification request by storing the verify flag and then choosing a path.
 * When a nonzero verifyLimitLevel applies to an unverified user, it shows RealNameDialog unless
 * verifyMode is 2. Otherwise it checks addictionStatus: 0 calls gameTime with the session, and any
 * other value calls loginSuccess. Failures show a toast, call resetLoginState() and report
 * loginFail 18302.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.ex.verifyLimitLevel
import com.talletra.sdk.common.ex.verifyMode
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.ui.RealNameDialog
import com.talletra.sdk.common.utils.gameTime
import com.talletra.sdk.common.utils.Utils

import org.json.JSONObject

class VerifyCallback(private val session: String) : HttpCallback {
    override fun onFail(throwable: Throwable) {
        val act = LoginCore.instance.activity
        var msg = ""
        if (act != null) {
            msg = throwable.message.toString()
            throwable.message?.run { Utils.showToast(act, this) }
        }
        LoginCore.instance.resetLoginState()
        LoginCore.instance.callback
            ?.loginFail(18302, msg)
    }

    override fun onSuccess(result: String) {
        val reply = JSONObject(result)
        isVerify = reply.optBoolean("verify")
        val addictionStatus = reply.optInt("addictionStatus")
        // If verifyLimitLevel is null, the whole block is skipped and no listener is called.
        verifyLimitLevel?.run {
            // Example: level 1, verify false, verifyMode 2 and addictionStatus 0 lead to
            // gameTime(session); the same values with verifyMode 0 show RealNameDialog instead.
            if (this.toInt() != 0 && !isVerify) {
                //实名认证
                if (verifyMode == null || verifyMode != 2) {
                    val act = LoginCore.instance.activity
                    val fragmentManager = act?.fragmentManager
                    // No dialog is shown if activity or its fragmentManager is null.
                    fragmentManager?.run { RealNameDialog().show(fragmentManager, RealNameDialog::class.java.name)}
                } else {
                    if (addictionStatus == 0) {
                        gameTime(session)
                    } else {
                        LoginCore.instance.callback?.loginSuccess(
                            session,
                            LoginCore.instance.loginTag,
                            LoginCore.instance.saveTag
                        )
                    }
                }
            } else {
                // Reached when the level is 0 or the user is already verified.
                if (addictionStatus == 0) {
                    gameTime(session)
                } else {
                    LoginCore.instance.callback?.loginSuccess(
                        session,
                        LoginCore.instance.loginTag,
                        LoginCore.instance.saveTag
                    )
                }
            }
        }
    }
}
