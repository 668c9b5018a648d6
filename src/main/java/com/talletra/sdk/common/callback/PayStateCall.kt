package com.talletra.sdk.common.callback

abstract class PayStateCall {
    abstract fun succeed()
    abstract fun fail(code: Int, msg: String)

    /** Results other than success and failure, such as a product list (code 18212). */
    abstract fun extendFunc(code: Int?, msg: String)
}
