/*
 * Checks a value under CHANNEL_PRODUCT_NAME with isString, passing LoginCoreProductNamePut to
 * store it as productName.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.utils.isString

internal class LoginCoreProductNameCheck(private val map: HashMap<String, String>) : (Any) -> Unit {
    override fun invoke(it: Any) {
        it.isString("CHANNEL_PRODUCT_NAME", LoginCoreProductNamePut(map))
    }
}
