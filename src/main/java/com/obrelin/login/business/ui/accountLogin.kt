/*
 * Shows the shared progress dialog, then passes the credentials to LoginManager.loginWithPassword
 * with true.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager

internal suspend fun accountLogin(account: String, password: String) {
    UiUtils.getDialog().show()
    LoginManager.loginWithPassword(true, account, password)
}
