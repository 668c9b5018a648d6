/*
 * The firebase module's contract: a setup with a context, then named extension calls and custom
 * events.
 */
package com.talletra.sdk.common.callback

import android.content.Context

interface LYFirebaseCallBack {
    fun init(context: Context, param: Any?)
    fun firebaseExtension(funcName: String?, param: Any?, extensionMap: Any?)
    fun reportCustomEvent(event: String?, params: Any?)
}
