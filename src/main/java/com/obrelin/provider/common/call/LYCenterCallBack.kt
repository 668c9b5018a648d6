/*
 * Lets the login module drive the user center: show or hide its float, check and prompt email
 * binding, and bind third-party accounts.
 */
package com.obrelin.provider.common.call

/**
 * The user-center module (com.obrelin.model.center.DSCenterManager, loaded by loadUserCenter).
 */
interface LYCenterCallBack {
    /**
     * The check's outcome comes back through success as a Boolean rather than as a return value.
     */
    fun checkBindEmail(isShowLoading: Boolean, success: (Boolean) -> Unit)

    fun hideFloat()

    fun showBindEmail(call: (Boolean) -> Unit)

    fun showFloat()

    fun showUserCenter()

    fun thirdBind(type: Int, identity: String)
}
