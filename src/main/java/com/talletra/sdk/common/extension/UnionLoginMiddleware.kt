package com.talletra.sdk.common.extension

import com.talletra.sdk.common.event.LoginCore

/**
 * Both defaults forward to LoginCore's callback; when that is null, the result is
 * dropped.
 */
interface UnionLoginMiddleware {

    fun unionLoginSuccess(session: String, type: String?, isSaveType: Boolean?) {
        LoginCore.instance.callback?.loginSuccess(session, type, isSaveType)
    }

    fun unionLoginFail(code: Int, message: String?) {
        LoginCore.instance.callback?.loginFail(code, message)
    }
}
