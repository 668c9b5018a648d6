package com.obrelin.login.business.bean

/**
 * Whether a cancelled account was recovered.
 */
class Recover {
    var recover: Boolean = false
}
