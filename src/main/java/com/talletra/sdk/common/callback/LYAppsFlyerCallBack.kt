/*
 * The appsFlyer module's contract: a setup with a context, then named extension calls and custom
 * events.
 */
package com.talletra.sdk.common.callback

import android.content.Context

interface LYAppsFlyerCallBack {
    fun init(context: Context, params: Any?)
    fun appsFlyerExtension(funcName: String?, params: Any?, extensionMap: Any?)
    fun reportCustomEvent(eventName: String?, params: Any?)
}
