/*
 * Mutable play-time settings for a child account, with defaults so LoginState can build one
 * without arguments.
 */
package com.obrelin.login.business.bean

data class ChildPlayTime (
    var leftTime: Long = 3600,
    var tipsTime: Long = 600,
    var syncTime: Long = 10,
    var nightTime: Int = 22,
    var morningTime: Int = 10,
    var is_holiday: Int = 0,
    var clacTime: Long = 0,
    var hasTips: Boolean = false,
)
