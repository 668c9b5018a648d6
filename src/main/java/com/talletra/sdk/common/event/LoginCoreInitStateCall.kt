/*
 * Adapts InitStateCall to two optional lambdas, and an outcome whose lambda is null is ignored
 * without notice.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.innerCall.InitStateCall

internal class LoginCoreInitStateCall(
        val onSucceed: (() -> Unit)? = null,
        val onFail: ((String) -> Unit)? = null
) : InitStateCall {

    override fun fail(msg: String) {
        onFail?.invoke(msg)
    }

    override fun succeed() {
        onSucceed?.invoke()
    }

}
