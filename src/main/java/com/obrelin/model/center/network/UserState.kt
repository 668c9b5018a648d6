/*
 * Process-wide singleton holding mutable user fields that any caller can overwrite.
 */
package com.obrelin.model.center.network

// 用户相关数据
object UserState {
    var value: String = ""
    var bindChanged = false
}
