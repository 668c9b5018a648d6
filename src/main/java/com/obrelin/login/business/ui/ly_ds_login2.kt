/*
 * Automatic login with the last saved account: it shows the loading dialog and logs in again with
 * the newest login history record. It is the coroutine scope of that login.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.getHistoryData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ly_ds_login2 : CoroutineScope by MainScope() {

    companion object ly_ds_login3_2 {
        /**
         * 自动登录上次的账号，没有记录时进入登录流程
         */
        fun ly_ds_login2() {
            val data = getHistoryData()?.firstOrNull()
            if (data == null) {
                com.obrelin.login.business.login.ly_ds_login2.ly_ds_login4()
                return
            }
            UiUtils.dialog.show()
            val host = com.obrelin.login.business.ui.ly_ds_login2()
            host.launch { host.loginFromHistory(data) }
        }
    }
}
