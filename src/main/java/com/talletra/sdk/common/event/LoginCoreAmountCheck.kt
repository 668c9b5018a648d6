/*
 * Checks a channelPay value under CHANNEL_AMOUNT with isString, passing LoginCoreTotalFeePut to
 * store it as totalFee.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

// Dispatched from channelPay for CHANNEL_AMOUNT
internal class LoginCoreAmountCheck(private val map: HashMap<String, String>) : (Any) -> Unit {

    override fun invoke(it: Any) {
        it.isString("CHANNEL_AMOUNT", LoginCoreTotalFeePut(map))
    }
}
