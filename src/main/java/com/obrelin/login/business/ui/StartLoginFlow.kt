/*
 * Shows the shared loading dialog first, then suspends while LoginRepository.login runs with a
 * false flag and the given credentials.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginRepository

/**
 * Shows the loading dialog and logs in with the given account and password.
 */
internal suspend fun startLoginFlow(
    account: String, password: String
) {
    UiUtils.getDialog().show()
    LoginRepository.login(false, account, password)
}
