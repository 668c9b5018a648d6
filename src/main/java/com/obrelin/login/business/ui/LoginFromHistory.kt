/*
 * Replays a saved login history entry on an AutoLogin receiver.
 */
package com.obrelin.login.business.ui

import android.text.TextUtils
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginManager
import kotlinx.coroutines.Dispatchers

/**
 * Sign in with the given history item. Its credentials
 * are stored first; entries with a token sign in with
 * the token, otherwise the username/password pair
 * triggers a normal login.
 */
internal suspend fun AutoLogin.loginFromHistory(data: LoginHistoryData) {
    LoginState.apply {
        accountName = data.username
        accountToken = data.password
        loginType = data.type
        // TextUtils.isEmpty treats a null token and an empty token alike, so both take the
        // username/password path.
        if (!TextUtils.isEmpty(data.token)) {
            // The qualified this launches through the AutoLogin receiver rather than through
            // LoginState, which apply makes the implicit receiver.
            this@loginFromHistory.lyLaunch(Dispatchers.Main, block = TokenLoginBlock(data))
        } else {
            LoginManager.loginWithPassword(
                true,
                data.username,
                data.password
            )
        }
    }
}
