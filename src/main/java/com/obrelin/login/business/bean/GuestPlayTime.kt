package com.obrelin.login.business.bean

/**
 * A guest's play time (seconds): what is left, when to warn, how often to sync it to the server.
 */
data class GuestPlayTime(
    var leftTime: Long = 3600,
    var tipsTime: Long = 600,
    var syncTime: Long = 10,
)
