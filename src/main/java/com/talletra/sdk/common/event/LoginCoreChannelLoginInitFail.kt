/*
 * Handles a failed initialization started by a channel login. It logs a debug line and reports
 * code 18301 to the login callback, if one is set.
 */
package com.talletra.sdk.common.event

import android.util.Log

// Dispatched from initOnChannelLogin
internal class LoginCoreChannelLoginInitFail(private val loginCore: LoginCore) :
        (String) -> Unit {
    override fun invoke(it: String) {
        Log.d(
                "CHANNEL_TAG", "初始化失败"
        )
        loginCore.callback?.loginFail(
                18301,
                "Initialization failed. Please check the network Settings"
        )
    }
}
