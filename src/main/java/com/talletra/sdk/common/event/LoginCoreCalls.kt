/*
 * The names LoginCore gives its init and login steps, and the small steps they run.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.ex.FORMAL
import com.talletra.sdk.common.ex.TEST_ENVIRONMENT
import com.talletra.sdk.common.extension.EnumInterface
import com.talletra.sdk.common.middle.EnvironmentEnum

internal typealias InitCallback = LoginCoreInitStateCall

internal typealias ChannelLoginCallback = LoginCoreChannelLogin

object ErrorCode {
    /** A channel's init failed; the message is the channel's name. */
    const val INIT_CHANNEL_FAIL = 18303
}

/** CHANNEL_FORMAL_ENVIRONMENT picks the region's union server. */
internal object EnvironmentFormalCheck : (Enum<*>) -> Unit {
    override fun invoke(it: Enum<*>) {
        FORMAL = it as EnvironmentEnum
    }
}

/** CHANNEL_TEST_ENVIRONMENT picks the test union server. */
internal object EnvironmentTestCheck : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        TEST_ENVIRONMENT = it
    }
}

/**
 * Logs in once the init that channelLogin had to run again has succeeded.
 */
internal class LoginCoreChannelLoginAfterInit(
    private val type: EnumInterface,
    private val loginParams: Any?,
    private val loginCore: LoginCore
) : () -> Unit {
    override fun invoke() {
        ObjectManager.manager.middlewares()[type]?.login(loginParams, loginCore.innerCallback())
    }
}
