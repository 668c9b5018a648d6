package com.obrelin.base.utils

import android.app.Application
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.provider.common.deleteHistoryData

object LYDataStore {
    /**
     * Removes the saved login from the login history.
     */
    fun removeLoginData(data: LoginHistoryData, application: Application?) {
        deleteHistoryData(data)
    }
}
