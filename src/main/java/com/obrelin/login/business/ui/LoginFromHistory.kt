/*
 * Replays a saved login history entry on a ly_ds_login2 receiver.
 */
package com.obrelin.login.business.ui

import android.text.TextUtils
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.common.ly_ds_login4
import kotlinx.coroutines.Dispatchers

/**
 * Sign in with the given history item. Its credentials
 * are stored first; entries with a token sign in with
 * the token, otherwise the username/password pair
 * triggers a normal login.
 */
internal suspend fun ly_ds_login2.loginFromHistory(data: LoginHistoryData) {
    ly_ds_login4.apply {
        ly_ds_login3(data.username)
        ly_ds_login2(data.password)
        ly_ds_login3(data.type)
        // TextUtils.isEmpty treats a null token and an empty token alike, so both take the
        // username/password path.
        if (!TextUtils.isEmpty(data.token)) {
            // The qualified this launches through the ly_ds_login2 receiver rather than through
            // ly_ds_login4, which apply makes the implicit receiver.
            this@loginFromHistory.lyLaunch(Dispatchers.Main, block = TokenLoginBlock(data))
        } else {
            // The full package path names the login package's ly_ds_login3, distinct from the
            // ly_ds_login3 member called on ly_ds_login4 above.
            com.obrelin.login.business.login.ly_ds_login3.ly_ds_login2(
                true,
                data.username,
                data.password
            )
        }
    }
}
