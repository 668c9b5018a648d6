/*
 * A suspend lambda object meant to run inside a coroutine. It sends account and password to
 * ly_ds_login9 on the result of ly_ds_login4.ly_ds_login2(), then calls ly_ds_login2 on that
 * result with an empty block and a ly_ds_login12_ly_ds_login5_ly_ds_login2_ly_ds_login3 built from
 * the same credentials.
 */
package com.obrelin.login.business.ui

import com.obrelin.login.business.net.ly_ds_login2
import com.obrelin.login.business.net.ly_ds_login4

import kotlinx.coroutines.CoroutineScope

internal class ly_ds_login12_ly_ds_login5_ly_ds_login2(
    private val account: String,
    private val password: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ly_ds_login4.ly_ds_login2().ly_ds_login9(account, password)
            .ly_ds_login2(
                ly_ds_login2 = {

                },
                ly_ds_login4 = ly_ds_login12_ly_ds_login5_ly_ds_login2_ly_ds_login3(account, password)
            )
    }
}
