/*
 * A single process-wide object holds the current login session: the flag, account name and token,
 * login type and result, and the guest and child play-time records. Every field is a public
 * mutable var, so any caller can read or replace it.
 */
package com.obrelin.login.business.common

import com.obrelin.login.business.bean.ChildPlayTime
import com.obrelin.login.business.bean.GuestPlayTime

object LoginState {
    /**
     * 登录标识
     */
    var loginFlag: Boolean = false

    /**
     * 账号名称
     */
    var accountName = ""

    /**
     * 账号唯一标识
     */
    var accountToken = ""

    /**
     * 登录方式
     */
    var loginType = 1

    /**
     * 登录结果
     */
    var loginResult = -2

    /**
     * 普通用户游戏时长以及提醒结构体相关
     */
    var guestPlayTime = GuestPlayTime()

    /**
     * 儿童用户游戏时长以及提醒结构体相关
     */
    var childPlayTime = ChildPlayTime()

    /**
     * 设置登录标识
     */
    fun setLogging(logging: Boolean) {
        // Has the same effect as assigning loginFlag directly; no other session state is reset.
        loginFlag = logging
    }
}
