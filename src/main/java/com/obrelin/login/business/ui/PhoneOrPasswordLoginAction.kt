/*
 * Acts as the login button action for PasswordLoginDialog. After a fast-double-click guard it
 * reads the trimmed code field. It then either checks phone and code and calls phoneCodeLogin, or
 * checks the password and calls passwordLogin. Each call is launched in a coroutine on the main
 * dispatcher, scoped to the dialog.
 */
package com.obrelin.login.business.ui

import android.widget.EditText
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.provider.common.isPhoneConfig
import kotlinx.coroutines.Dispatchers

internal class PhoneOrPasswordLoginAction(
    private val codeEt: EditText,
    private val phoneEt: EditText?,
    private val dialog: PasswordLoginDialog,
    private val passwordEt: EditText?
) : () -> Unit {
    override fun invoke() {
        if (!ButtonUtils.isFastDoubleClick()) {
            val code = codeEt.text.toString().trim()
            // isPhoneConfig picks the branch, so only that branch's optional EditText is read.
            // Nothing runs when verification fails.
            if (isPhoneConfig()) {
                val phone = phoneEt?.text.toString().trim()
                if (VerifyUtils.verifyPhoneCode(code, phone)) {
                    dialog.lyLaunch(Dispatchers.Main) { phoneCodeLogin(code, phone) }
                }
            } else {
                val password = passwordEt?.text.toString().trim()
                if (VerifyUtils.verifyPassword(password)) {
                    dialog.lyLaunch(Dispatchers.Main) { passwordLogin(code, password) }
                }
            }
        }
    }
}
