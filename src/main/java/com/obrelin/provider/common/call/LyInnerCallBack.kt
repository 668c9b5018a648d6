/*
 * Declares internal hooks for timing, transfer login and guest binding.
 */
package com.obrelin.provider.common.call

interface LyInnerCallBack {
    fun updateTime()

    fun transferLogin()

    fun showGuestBind()

    fun showGuestUpgrade(fromType: Int)

    fun guestBind(type: Int, name: String)
}
