/*
 * Automatic login with the last saved account: it shows the loading dialog and logs in again with
 * the newest login history record. It is the coroutine scope of that login.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.getHistoryData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AutoLogin : CoroutineScope by MainScope() {

    companion object {
        /**
         * 自动登录上次的账号，没有记录时进入登录流程
         */
        fun loginLastAccount() {
            val data = getHistoryData()?.firstOrNull()
            if (data == null) {
                LoginRoute.startLogin()
                return
            }
            UiUtils.dialog.show()
            val host = AutoLogin()
            host.launch { host.loginFromHistory(data) }
        }
    }
}
