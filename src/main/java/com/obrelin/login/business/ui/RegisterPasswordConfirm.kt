/*
 * Runs as a no-argument callback that registers an email account once both password fields match.
 * When they match, it validates email, code and password together, shows the shared loading dialog
 * and starts RegisterPasswordDialog.register on the main dispatcher through the dialog's lyLaunch.
 * A mismatch only shows a toast.
 */
package com.obrelin.login.business.ui

import android.widget.EditText
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R

import kotlinx.coroutines.Dispatchers

internal class RegisterPasswordConfirm(
    private val passwordEt: EditText,
    private val confirmEt: EditText,
    private val email: String,
    private val code: String,
    private val dialog: RegisterPasswordDialog,
    private val flag:Boolean?
) : Function0<Unit> {
    override fun invoke() {
        // Trimming every character up to a space strips control characters too, so "abc " and
        // "abc" compare equal.
        val passToken = passwordEt.text.toString().trim { it <= ' ' }
        val confirmToken = confirmEt.text.toString().trim { it <= ' ' }
        if (passToken == confirmToken) {
            if (!VerifyUtils.verifyMailCodePassword(
                    email,
                    code,
                    passToken
                )
            ) return
            UiUtils.dialog.show()
            dialog.lyLaunch(Dispatchers.Main) {
                // flag is passed through unchanged and may be null.
                RegisterPasswordDialog.register(email, passToken, code,flag)
            }
        } else {
            // Takes a text key and a local string resource for the mismatch message.
            ToastUtils.showServerToast(
                "SDK_GLOBLE_CHECK_TWO_PWD_TIPS",
                R.string.login_pwd_input_pwd_tip_check
            )
        }
    }
}
