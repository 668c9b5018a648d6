/*
 * Checks a channelPay value under CHANNEL_PRODUCT_ID with isString, passing LoginCoreProductIdPut
 * to store it as productId.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

// Dispatched from channelPay for CHANNEL_PRODUCT_ID
internal class LoginCoreProductIdCheck(private val map: HashMap<String, String>) : (Any) -> Unit {
    override fun invoke(it: Any) {
        it.isString("CHANNEL_PRODUCT_ID", LoginCoreProductIdPut(map))
    }

}
