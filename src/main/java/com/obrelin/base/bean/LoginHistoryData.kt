package com.obrelin.base.bean

/**
 * One saved login (the history list, stored encrypted): type is the login type, token the access
 * token it can log in again with, iToken a token that replaces it when set.
 */
class LoginHistoryData {
    var username: String = ""
    var password: String = ""
    var token: String = ""
    var iToken: String = ""
    var type: Int = 0
    var time: Long? = null
    var lastLogin: Boolean = false

    val isLastLogin get() = lastLogin
}
