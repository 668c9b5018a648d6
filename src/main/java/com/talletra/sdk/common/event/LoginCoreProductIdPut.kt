/*
 * Writes the given string into the shared map as productId, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreProductIdPut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["productId"] = it
    }
}
