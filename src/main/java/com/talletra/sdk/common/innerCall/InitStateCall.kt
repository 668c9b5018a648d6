/*
 * Told by a channel's middleware whether its init succeeded; fail carries why.
 */
package com.talletra.sdk.common.innerCall

interface InitStateCall {
    fun succeed()
    fun fail(msg: String)
}
