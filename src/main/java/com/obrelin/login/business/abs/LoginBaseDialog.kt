package com.obrelin.login.business.abs

/**
 * ly_ds_login3 under the name the SMS login uses, with the readable names it calls.
 */
abstract class LoginBaseDialog : ly_ds_login3() {

    fun onClose() = ly_ds_login2()

    fun isWxLoginEnabled() = ly_ds_login9()
}
