package com.obrelin.login.business.abs

/**
 * LoginOptionsDialog under the name the account login uses, with the readable name of its close.
 */
abstract class AbsLoginDialog : LoginOptionsDialog() {

    fun onCloseClick() = exitLogin()
}
