/*
 * Adapts PayComponentManager's (type, code, msg) result callback to PayStateCall by mapping result
 * codes to succeed, extendFunc or fail.
 */
package com.talletra.union.pay

import com.talletra.sdk.common.callback.PayStateCall
import com.obrelin.payframework.business.EnumInterface
import com.obrelin.payframework.call.PayCallback

/*

  PayComponent 支付回调
 */
internal class InitPayCallbackHandler(
    private val payCallback: PayCallback,
    private val payStateCall: PayStateCall
) : (EnumInterface, Int?, String?) -> Unit {

    override fun invoke(type: EnumInterface, code: Int?, msg: String?) {
        // A null code is ignored, so payStateCall receives nothing for that result.
        if (code == null) {
            return
        }
        with(payStateCall) {
            when (code) {
                18211 -> succeed()
                // msg.toString() turns a null message into the text "null". A fail with code 18213
                // and no message is therefore reported as fail(18213, "null").
                18212 -> extendFunc(18212, msg.toString())
                else -> {
                    fail(code, msg.toString())
                }
            }
        }
    }
}
