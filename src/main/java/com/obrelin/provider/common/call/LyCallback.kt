package com.obrelin.provider.common.call

/**
 * What the SDK reports to the channel: init, login, logout and pay results with their codes.
 */
interface LyCallback {
    fun initSuccess(code: Int?, message: String?)

    fun initFail(code: Int?, message: String?)

    fun loginSuccess(code: Int?, message: String?)

    fun loginFail(code: Int?, message: String?)

    fun logout(code: Int?)

    fun paySuccess(type: Int?)

    fun payFail(code: Int?, message: String?)

    fun payCancel()
}
