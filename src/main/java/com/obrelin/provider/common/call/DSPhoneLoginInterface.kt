package com.obrelin.provider.common.call

/**
 * <pre>
 *     desc  : 手机一键登录方法接口，
 * </pre>
 */
interface DSPhoneLoginInterface {

    fun phoneLogin(isRoot: Boolean)
}
