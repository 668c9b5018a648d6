/*
 * Hashes a string's UTF-8 bytes with SHA-256 into 64 lowercase hex characters, returning an empty
 * string if hashing throws.
 */
package com.obrelin.model.google

import java.security.MessageDigest

fun stringToSha256(input: String): String {
    return try {
        val md = MessageDigest.getInstance("SHA-256")
        val inputBytes = input.toByteArray(Charsets.UTF_8)
        val shaBytes = md.digest(inputBytes)
        shaBytes.joinToString("") { "%02x".format(it) } // 转成 hex 字符串
    } catch (e: Exception) {
        ""
    }
}
