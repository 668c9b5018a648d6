package com.obrelin.login.business.abs

/**
 * ly_ds_login3 under its readable name, with the readable names of its login-option checks.
 */
abstract class AbsLoginDialog : ly_ds_login3() {

    fun isGuestEnabled() = ly_ds_login4()

    fun isGoogleEnabled() = ly_ds_login7()

    fun isFbEnabled() = ly_ds_login5()

    fun isXEnabled() = ly_ds_login10()

    fun isLineEnabled() = ly_ds_login8()

    fun isGpEnabled() = ly_ds_login6()

    fun isWxEnabled() = ly_ds_login9()

    fun onGuestLogin() = ly_ds_login3()

    fun onCloseClick() = ly_ds_login2()
}
