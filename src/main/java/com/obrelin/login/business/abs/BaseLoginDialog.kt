package com.obrelin.login.business.abs

/**
 * ly_ds_login4 under its readable name, with the readable names of the exit.
 */
abstract class BaseLoginDialog : ly_ds_login4() {

    fun exitLogin() = ly_ds_login2()

    fun close() = ly_ds_login2()
}
