/*
 * A channel's middleware answers the logout it was handed through one of these.
 */
package com.talletra.sdk.common.innerCall

abstract class InnerExitCallBack {
    abstract fun exitFail()
    abstract fun exitCancel()
    abstract fun exitSuccess()
}
