package com.obrelin.login.business.bean

/**
 * The server's clock, in seconds.
 */
class TimeEntity {
    var time: Long = 0
}
