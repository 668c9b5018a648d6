package com.talletra.sdk.common.extension

import com.talletra.sdk.common.event.LoginCore

/**
 * Both defaults forward to the object from ly_login_coreCore13(); when that is null, the result is
 * dropped.
 */
interface UnionLoginMiddleware {

    fun unionLoginSuccess(session: String, type: String?, isSaveType: Boolean?) {
        LoginCore.sydaTec4.sydaTec().ly_login_coreCore13()?.loginSuccess(session, type, isSaveType)
    }

    fun unionLoginFail(code: Int, message: String?) {
        LoginCore.sydaTec4.sydaTec().ly_login_coreCore13()?.loginFail(code, message)
    }
}
