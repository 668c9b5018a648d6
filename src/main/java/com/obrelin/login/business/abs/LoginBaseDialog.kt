package com.obrelin.login.business.abs

/**
 * LoginOptionsDialog under the name the SMS login uses, with the readable names it calls.
 */
abstract class LoginBaseDialog : LoginOptionsDialog() {

    fun onClose() = exitLogin()

    fun isWxLoginEnabled() = isWxEnabled()
}
