/*
 * Writes the given string into the shared map as sign, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreSignPut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["sign"] = it
    }
}
