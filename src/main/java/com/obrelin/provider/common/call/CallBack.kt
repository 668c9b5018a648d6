/*
 * Process-wide singleton holding one nullable LyCallback, null until set.
 */
package com.obrelin.provider.common.call

object CallBack {
    var sdkCallback: LyCallback? = null

    @JvmName("sdkCallbackOf")
    fun getSdkCallback() = sdkCallback
}
