package com.talletra.sdk.common.innerCall

interface HttpCodeCallback {
    fun onSuccess(result: String)

    /** code is the HTTP status, or -1 when no reply came. */
    fun onFail(code: Int, throwable: Throwable)
}
