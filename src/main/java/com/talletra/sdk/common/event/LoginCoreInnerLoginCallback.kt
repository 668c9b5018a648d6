/*
 * Passes middleware login results on to LoginCore. Cancel and failure go to the outer callback,
 * with defaults for missing values. Success saves the tag state and is posted as an EVENT_CONFIG
 * event instead.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.innerCall.InnerLoginCallback

internal class LoginCoreInnerLoginCallback(private val loginCore: LoginCore) : InnerLoginCallback {
    override fun loginCancel() {
        loginCore.callback?.loginCancel()
    }

    override fun loginFail(code: Int?, message: String?) {
        // A null code becomes 18302 and a null message becomes Login failure, so the callback
        // never receives nulls.
        loginCore.callback?.loginFail(
                code ?: 18302,
                message ?: "Login failure"
        )
    }

    override fun loginSucceed(channelTag: String?, loginParams: String?, tag: String?, isSaveTag: Boolean?) {
        loginCore.updateLoginTag(tag)
        loginCore.updateSaveTag(isSaveTag)
        // The tag and save flag are stored first, and null channel or auth info is sent as an
        // empty string.
        EventCenter.Hub.dispatcher.post(
                EventCenter.Event(
                        "EVENT_CONFIG",
                        hashMapOf(
                                "channel" to (channelTag ?: "") ,
                                "channelAuthInfo" to (loginParams ?: "")
                        )
                )
        )
    }
}
