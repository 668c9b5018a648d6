package com.obrelin.payframework.utils

import com.obrelin.base.utils.GamerCenterUtils

object DataReportUtils {
    /**
     * Reports a channel's pay error to the data report as a PayError (type 3), with the channel
     * as its param and the extra value, such as the PayParam, as its response.
     */
    fun addChannelPayError(channel: String, msg: String, extra: Any? = null) {
        GamerCenterUtils.reportError(true, 3, null, msg, extra?.toString(), hashMapOf("param" to channel))
    }
}
