/*
 * Writes the given string into the shared map as payChannel, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCorePayChannelPut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["payChannel"] = it
    }
}
