package com.obrelin.base.common

import android.app.Activity

/**
 * The optional logger module (com.longyuan.logger.DSLoggerManager, loaded by loadLoggerManager).
 */
interface DSLoggerCallBack {
    fun showLoggerI(msg: String?)

    fun showToast(activity: Activity?, msg: String?)
}
