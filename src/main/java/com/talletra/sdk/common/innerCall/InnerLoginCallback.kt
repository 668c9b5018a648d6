package com.talletra.sdk.common.innerCall

/**
 * A channel reports its own login here. loginParams is the channel's auth info, which the union
 * server turns into a session.
 */
interface InnerLoginCallback {
    fun loginCancel()
    fun loginFail(code: Int?, message: String?)
    fun loginSucceed(channelTag: String?, loginParams: String?, tag: String?, isSaveTag: Boolean?)
}
