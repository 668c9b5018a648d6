/*
 * Finishes a password-set step: it reports a pwd_set event, then takes one of two routes depending
 * on isSession, passing the account and password on.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.login.business.bean.ImageCode
import com.obrelin.login.business.common.AccountHistory

internal suspend fun onPasswordSet(
    code: ImageCode,
    isSession: Boolean?,
    account: String,
    password: String
) {
    GamerCenterUtils.reportCustom("pwd_set", null, null, null)
    // Only true takes the session route, where dialogs are closed after the first call; false or
    // null closes all dialogs first, then calls the login entry with true.
    when (isSession) {
        true -> {
            AccountHistory.saveAccount(
                account,
                password
            )
            DialogManager.getInstance().finishAllDialog()
            AutoLogin.loginLastAccount()
        }
        else -> {
            DialogManager.getInstance().finishAllDialog()
            com.obrelin.login.business.login.LoginManager.loginWithPassword(
                true,
                account,
                password
            )
        }
    }
}
