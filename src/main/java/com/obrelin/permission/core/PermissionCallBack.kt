package com.obrelin.permission.core

/**
 * Answers of the permission prompt: agree, refuse, or a tap on an agreement link (its type).
 */
interface PermissionCallBack {
    fun succeed()
    fun fail()
    fun agreementClick(type: String)
}
