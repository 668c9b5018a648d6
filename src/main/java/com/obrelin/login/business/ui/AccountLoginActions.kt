/*
 * The actions of the account login screen (AccountLoginDialog): the password eye, the login
 * button, and the third-party icons, each of which starts its module's login when the module is
 * loaded.
 */
package com.obrelin.login.business.ui

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import com.obrelin.base.common.lyLaunch
import com.obrelin.provider.common.ProviderConstant
import kotlinx.coroutines.Dispatchers

/**
 * 密码可见切换：选中时明文显示
 */
internal class PasswordVisibilityAction(private val eye: ImageView, private val pwd: EditText) : () -> Unit {
    /**
     * The eye's selected state decides the mode. It is flipped first and then read back, so
     * selected shows the password as plain text and unselected masks it.
     */
    override fun invoke() {
        eye.isSelected = !eye.isSelected
        pwd.transformationMethod = if (eye.isSelected) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        // Swapping the transformation method moves the cursor, so it is put back at the end. A
        // six-character password gives a selection of 6.
        pwd.setSelection(pwd.text.length)
    }
}

/**
 * 账号密码登录
 */
internal class LoginSubmitAction(
    private val accountInput: EditText,
    private val passwordInput: EditText,
    private val host: AccountLoginDialog
) : () -> Unit {
    override fun invoke() {
        // Both fields are read and trimmed before the coroutine starts, so the values are those at
        // tap time. Spaces at either end of the password are not sent.
        val account = accountInput.text.toString().trim()
        val password = passwordInput.text.toString().trim()
        // The login runs in a coroutine launched from the host dialog on the main dispatcher.
        host.lyLaunch(Dispatchers.Main) {
            accountLogin(account, password)
        }
    }
}

/**
 * Each of these six objects passes true to its module's login call. The tap does nothing when that
 * module's interface in ProviderConstant is null.
 */
internal object GoogleLoginAction : () -> Unit {
    override fun invoke() {
        ProviderConstant.googleLoginInterface?.googleLogin(true)
    }
}

internal object FacebookLoginAction : () -> Unit {
    override fun invoke() {
        ProviderConstant.fbLoginInterface?.fbLogin(true)
    }
}

internal object XLoginAction : () -> Unit {
    override fun invoke() {
        ProviderConstant.xLoginInterface?.xLogin(true)
    }
}

internal object LineLoginAction : () -> Unit {
    override fun invoke() {
        ProviderConstant.lineLoginInterface?.lineLogin(true)
    }
}

internal object GooglePlayLoginAction : () -> Unit {
    override fun invoke() {
        ProviderConstant.gpLoginInterface?.gpLogin(true)
    }
}

internal object WxLoginAction : () -> Unit {
    override fun invoke() {
        ProviderConstant.wxLoginInterface?.wxLogin(true)
    }
}
