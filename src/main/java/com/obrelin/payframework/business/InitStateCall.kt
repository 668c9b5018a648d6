/*
 * Callback a channel core's initCore gets; PayComponentManager's succeed does nothing.
 */
package com.obrelin.payframework.business

interface InitStateCall {
    fun succeed()
}
