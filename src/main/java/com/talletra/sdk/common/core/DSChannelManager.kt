package com.talletra.sdk.common.core

import com.talletra.sdk.common.event.LoginCore

/**
 * The SDK's entry, under the name the game's platform uses: every form reaches LoginCore's one
 * instance, whose class carries the lifecycle methods ProxyFragment looks up.
 */
class DSChannelManager private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): LoginCore = LoginCore.instance

        val instance: LoginCore
            @JvmName("instance") get() = LoginCore.instance
    }
}
