/*
 * Sends the credentials to the login service. Both callbacks are empty, so only handleResponse's
 * toast and failure-code handling have any effect.
 */
package com.obrelin.login.business.ui

import com.obrelin.login.business.net.AccountClient
import com.obrelin.login.business.net.handleResponse

/**
 *
 *@description 请求登录
 *
 */
private suspend fun requestLogin(userName: String, password: String) {
    AccountClient.service.login(userName, password).handleResponse(
        successResponse = { },
        finished = { }
    )
}
