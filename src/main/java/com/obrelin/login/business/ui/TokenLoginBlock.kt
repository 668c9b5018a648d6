package com.obrelin.login.business.ui

import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.login.business.login.LoginManager
import kotlinx.coroutines.CoroutineScope

/**
 * Logs in again with the token a login history record keeps.
 */
internal class TokenLoginBlock(private val data: LoginHistoryData) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LoginManager.loginWithToken(true, data.token)
    }
}
