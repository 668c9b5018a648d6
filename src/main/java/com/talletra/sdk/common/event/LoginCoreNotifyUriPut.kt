package com.talletra.sdk.common.event

// Dispatched from channelPay for CHANNEL_NOTIFY_URL
internal class LoginCoreNotifyUriPut(private val map: HashMap<String, String>) : (String) -> Unit {

    /**
     * Stored under notifyUri, not under the CHANNEL_NOTIFY_URL name passed to isString.
     */
    override fun invoke(it: String) {
        map["notifyUri"] = it
    }

}
