/*
 * A single shared instance, created lazily, that logs the LoginCore singleton out and then reports
 * logoutSucceed with LyType.IN_NIGHT to its callback.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.middle.LyType

internal class TimeBroadNotifyLogout : () -> Unit {

    companion object {
        val instance: TimeBroadNotifyLogout by lazy { TimeBroadNotifyLogout() }
    }

    override fun invoke() {
        LoginCore.instance.logout()
        LoginCore.instance.callback?.logoutSucceed(LyType.IN_NIGHT)
    }
}
