/*
 * The singular module's contract: a setup with a context, named extension calls that may return a
 * result, custom events and new intents.
 */
package com.talletra.sdk.common.callback

import android.content.Context
import android.content.Intent

interface LYSingularCallBack {
    fun init(context: Context, params: Any?)
    fun singularExtension(funcName: String?, params: Any?, extensionMap: Any?): Any?
    fun reportCustomEvent(eventName: String?, params: Any?)
    fun onNewIntent(intent: Intent?)
}
