package com.talletra.sdk.common.innerCall

/**
 * A channel reports its own pay result here.
 */
interface InnerPayCallBack {
    fun paySucceed()
    fun payCancel()
    fun payFail(code: Int?, message: String?)
}
