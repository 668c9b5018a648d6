package com.talletra.sdk.common.extension

/**
 * What a channel's middleware does once AbstractCoreBusinessMiddleware has stored the call's
 * arguments.
 */
interface CoreBusinessMiddleware {
    fun init()
    fun login()
    fun pay()
    fun logout()
    fun channelExit()
    fun reportUserInfo(params: Any?)
}
