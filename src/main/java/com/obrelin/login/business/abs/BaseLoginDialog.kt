package com.obrelin.login.business.abs

/**
 * SdkDialogFragment under the name LoginDialog and the forget-password dialog use, with a second
 * name of the exit.
 */
abstract class BaseLoginDialog : SdkDialogFragment() {

    fun close() = exitLogin()
}
