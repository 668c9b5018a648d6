/*
 * When run, shows the login screen if the given view is visible. Otherwise it reports a login
 * failure with code 1002 and an empty message to the SDK callback, if one is set.
 */
package com.obrelin.login.business.ui

import android.view.View
import com.obrelin.login.business.login.LoginScreen
import com.obrelin.provider.common.call.CallBack

internal class LoginOrFailAction(private val view: View) : () -> Unit {
    override fun invoke() {
        if (view.visibility == View.VISIBLE) {
            LoginScreen.show()
        } else {
            CallBack.sdkCallback?.loginFail(
                1002,
                ""
            )
        }
    }
}
