/*
 * Writes the given string into the shared map as currencyCode, replacing any earlier value.
 */
package com.talletra.sdk.common.event

internal class LoginCoreCurrencyCodePut(private val map: HashMap<String, String>) : (String) -> Unit {
    override fun invoke(it: String) {
        map["currencyCode"] = it
    }
}
