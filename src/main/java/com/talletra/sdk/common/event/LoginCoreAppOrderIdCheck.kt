/*
 * Checks a channelPay value under CHANNEL_APP_ORDER_ID with isString, passing
 * LoginCoreAppOrderIdPut to store it as appOrderId.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

// Dispatched from channelPay for CHANNEL_APP_ORDER_ID
internal class LoginCoreAppOrderIdCheck(private val map: HashMap<String, String>) : (Any) -> Unit {

    override fun invoke(it: Any) {

        it.isString("CHANNEL_APP_ORDER_ID", LoginCoreAppOrderIdPut(map))
    }

}
