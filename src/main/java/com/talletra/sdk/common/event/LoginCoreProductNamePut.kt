/*
 * Writes the given string into the shared map as productName, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreProductNamePut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["productName"] = it
    }
}
