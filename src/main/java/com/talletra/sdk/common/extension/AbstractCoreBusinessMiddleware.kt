package com.talletra.sdk.common.extension

import android.app.Activity
import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.innerCall.InitStateCall
import com.talletra.sdk.common.innerCall.InnerExitCallBack
import com.talletra.sdk.common.innerCall.InnerLoginCallback
import com.talletra.sdk.common.innerCall.InnerPayCallBack

/**
 * A channel's middleware, created by BuilderEntity from the channel's path. LoginCore calls the
 * entry points below, which keep their arguments for the channel and then run its own step.
 */
abstract class AbstractCoreBusinessMiddleware : CoreBusinessMiddleware {
    lateinit var activity: Activity
    var initParams: Any? = null
    var loginParams: Any? = null
    var initCallback: InitStateCall? = null
    var loginCallback: InnerLoginCallback? = null
    var payCallback: InnerPayCallBack? = null
    /** LoginCore's callback for the game's logout, until the channel answers it. */
    var exitCallback: InnerExitCallBack? = null

    /** LoginCore's callback at init; the game's own once setChannelCallback hands it on. */
    var userCallback: LyCallback? = null
        private set

    fun setUserCallback(callback: LyCallback?) {
        userCallback = callback
    }

    fun init(activity: Activity, callback: LyCallback, params: Any?, initCallback: InitStateCall) {
        this.activity = activity
        userCallback = callback
        initParams = params
        this.initCallback = initCallback
        init()
    }

    fun login(params: Any?, callback: InnerLoginCallback) {
        loginParams = params
        loginCallback = callback
        login()
    }

    fun logout(params: Any?, callback: InnerExitCallBack) {
        exitCallback = callback
        logout()
    }

    /** Pays the order the union server created; result is its reply. */
    fun pay(params: Any?, result: String) {
        payCallback = object : InnerPayCallBack {
            override fun paySucceed() {
                userCallback?.paySuccess(result)
            }

            override fun payCancel() {
                userCallback?.payCancel()
            }

            override fun payFail(code: Int?, message: String?) {
                userCallback?.payFail(code, message)
            }
        }
        pay()
    }

    fun exit() {
        userCallback?.exit()
    }
}
