package com.talletra.sdk.common.innerCall

interface HttpCallback {
    /** The reply's body. */
    fun onSuccess(result: String)

    /** No reply, or an HTTP error, whose message is the reply's body. */
    fun onFail(throwable: Throwable)
}
