/*
 * Handles the reply to an app register request: on success it stores the returned openid and
 * channelUid in shared fields and passes the session to appRegister. On failure it shows a toast,
 * calls resetLoginState() and reports loginFail with code 18302.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.channelUid
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.utils.Utils

import org.json.JSONObject

class AppRegisterCallback : HttpCallback {
    override fun onFail(throwable: Throwable) {
        val act = LoginCore.instance.activity
        // msg stays empty when there is no activity, so loginFail then gets an empty
        // message.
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
        val session = reply.optString("session")
        val replyOpenId = reply.optString("openid")
        val uid = reply.optString("channelUid")
        // Both ids are stored before appRegister is called with the session.
        openId = replyOpenId
        channelUid = uid
        LoginCore.instance.appRegister(session)
    }
}
