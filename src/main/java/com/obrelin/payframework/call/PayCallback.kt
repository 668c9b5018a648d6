package com.obrelin.payframework.call

import com.obrelin.payframework.business.EnumInterface

/**
 * Carries every result of a channel core, (type, code, message), to the function set with
 * onPayResult.
 */
class PayCallback {
    private var result: ((EnumInterface, Int?, String?) -> Unit)? = null

    fun onPayResult(result: (EnumInterface, Int?, String?) -> Unit) {
        this.result = result
    }

    fun payResult(type: EnumInterface, code: Int?, msg: String?) {
        result?.invoke(type, code, msg)
    }
}
