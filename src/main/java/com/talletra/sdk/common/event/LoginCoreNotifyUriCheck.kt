/*
 * Checks a channelPay value under CHANNEL_NOTIFY_URL with isString, passing LoginCoreNotifyUriPut
 * to store it as notifyUri.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

// Dispatched from channelPay
internal class LoginCoreNotifyUriCheck(private val map: HashMap<String, String>) : (Any) -> Unit {

    override fun invoke(it: Any) {
        it.isString("CHANNEL_NOTIFY_URL", LoginCoreNotifyUriPut(map))
    }
}
