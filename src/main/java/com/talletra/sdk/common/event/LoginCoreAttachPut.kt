/*
 * Writes the given string into the shared map as attach, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreAttachPut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["attach"] = it
    }
}
