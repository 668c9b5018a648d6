package com.obrelin.login.business.common

/**
 * The login state under the name the response handler reads it by.
 */
object LoginHelper {
    /**
     * 初始化结果：0 成功，-1 失败，-2 未完成
     */
    fun getLoginState() = LoginState.loginResult
}
