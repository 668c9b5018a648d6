/*
 * Writes the given string into the shared map as appOrderId, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreAppOrderIdPut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["appOrderId"] = it
    }
}
