/*
 * Writes the given string into the shared map as totalFee, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreTotalFeePut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["totalFee"] = it
    }

}
