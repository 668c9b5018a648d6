/*
 * Acts only when the Recover result says the account was recovered. It finishes the dialog through
 * DialogManager, then logs in again using the dialog's fields.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.DialogManager
import com.obrelin.login.business.bean.Recover
import com.obrelin.login.business.login.LoginRepository
import com.obrelin.provider.common.ProviderConstant

/**
 * After an account has been recovered, closes the dialog and logs in again
 * with the credentials it holds.
 */
internal suspend fun handleRecover(dialog: RecoverDialog, boo: Recover) {
    if (boo.recover) {
        DialogManager.getInstance().finishDialog(dialog)
        val result = dialog.getEmail()
        // Without a usable email, the phone path needs both phone and password to be non-null to
        // start a login. A null phone also leaves the dialog undismissed.
        if (result.isNullOrBlank()) {
            val phone = dialog.getPhone()
            if (phone != null) {
                dialog.dismiss()
                dialog.getPassword()?.apply {
                    LoginRepository.login(true, phone, this)
                }
            }
        } else {
            dialog.dismiss()
            // Login type 2 hands off to the phone login interface instead of logging in with the
            // email.
            if (dialog.getLoginType() == 2) {
                ProviderConstant.phoneLoginInterface?.phoneLogin(false)
            } else {
                LoginRepository.login(dialog.getLoginType(), dialog.getEmail() ?: "")
            }
        }
    }
}
