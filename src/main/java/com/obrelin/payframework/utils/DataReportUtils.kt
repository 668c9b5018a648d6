package com.obrelin.payframework.utils

import android.util.Log

object DataReportUtils {
    /**
     * Records a channel's pay error in the log, with the extra value (such as the PayParam) when
     * one is given.
     */
    fun addChannelPayError(channel: String, msg: String, extra: Any? = null) {
        Log.e("DataReportUtils", "$channel pay error: $msg" + (extra?.let { " ($it)" } ?: ""))
    }
}
