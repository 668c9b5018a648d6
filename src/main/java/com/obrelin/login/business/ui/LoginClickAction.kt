/*
 * Handles a press on the login button. It ignores rapid repeat taps and reads both inputs with
 * surrounding whitespace removed. If the agreement box is unchecked, it passes them to the account
 * login service. If the box is checked and the password passes verification, it launches a
 * password login block on the main dispatcher through the host dialog.
 */
package com.obrelin.login.business.ui

import android.widget.CheckBox
import android.widget.EditText
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.VerifyUtils
import kotlinx.coroutines.Dispatchers

internal class LoginClickAction(
    private val accountInput: EditText,
    private val passwordInput: EditText,
    private val agreeCheck: CheckBox,
    private val host: LoginDialog
) : () -> Unit {
    override fun invoke() {
        if (ButtonUtils.isFastDoubleClick()) {
            return
        }
        val account = accountInput.text.toString().trim().trim()
        val password = passwordInput.text.toString().trim().trim()
        if (!agreeCheck.isChecked) {
            LoginSdk.accountLoginService().login(AccountLoginCallback(host, agreeCheck, password, account))
            return
        }
        // A failed password check does nothing further here.
        if (VerifyUtils.verifyPassword(password)) {
            host.lyLaunch(Dispatchers.Main, block = PasswordLoginBlock(agreeCheck, account, password))
        }
    }
}
