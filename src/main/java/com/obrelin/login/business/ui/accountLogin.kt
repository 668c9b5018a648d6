/*
 * Shows the shared progress dialog, then passes the credentials to ly_ds_login3.ly_ds_login2 with
 * true.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.ly_ds_login3

internal suspend fun accountLogin(account: String, password: String) {
    UiUtils.getDialog().show()
    ly_ds_login3.ly_ds_login2(true, account, password)
}
