/*
 * Decodes Base64 text with Android's decoder and its DEFAULT flags.
 */
package com.obrelin.base.utils

object Base64 {
    fun decode(text: String): ByteArray = android.util.Base64.decode(text, android.util.Base64.DEFAULT)
}
