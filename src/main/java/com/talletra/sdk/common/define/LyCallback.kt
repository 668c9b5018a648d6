package com.talletra.sdk.common.define

import com.talletra.sdk.common.middle.LyType

/**
 * What the SDK reports to the game. LyCallbackDsl hands each event to the game's closure.
 */
interface LyCallback {
    fun channelOperationCallback(name: String, resultJson: String?)
    fun exit()
    fun initFail(code: Int?, message: String?)
    fun initSucceed()
    fun loginCancel()
    fun loginFail(code: Int, message: String?)
    fun loginSuccess(session: String, type: String?, isSaveType: Boolean?)
    fun logoutCancel()
    fun logoutFail(type: LyType)
    fun logoutSucceed(type: LyType)
    fun onUserUpgrade(json: String)
    fun payCancel()
    fun payFail(code: Int?, message: String?)
    fun paySuccess(json: String?)

    /** Product details as JSON; the game's callback set has no handler for it. */
    fun queryProduct(json: String) {}
    fun score(code: Int?, message: String?)
    fun shareCancel(code: Int, message: String)
    fun shareFail(code: Int, message: String)
    fun shareSuccess(code: Int, message: String)
}
