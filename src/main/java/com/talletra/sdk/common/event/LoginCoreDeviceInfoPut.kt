/*
 * Writes the given string into the shared map as deviceInfo, replacing any earlier value.
 */
package com.talletra.sdk.common.event

// Dispatched from channelPay
internal class LoginCoreDeviceInfoPut(private val map: HashMap<String, String>) : (String) -> Unit {

    override fun invoke(it: String) {
        map["deviceInfo"] = it
    }

}
