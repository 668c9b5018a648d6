/*
 * The adjust module's contract: a setup with a context, the activity's pause, resume and results,
 * named extension calls and custom events.
 */
package com.talletra.sdk.common.callback

import android.app.Activity
import android.content.Context
import android.content.Intent

interface LYAdjustCallBack {
    fun init(context: Context, param: Any?)
    fun onActivityPaused(currentActivity: Activity)
    fun onActivityResumed(currentActivity: Activity)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    /**
     * May return a result, unlike the appsFlyer, facebook and firebase extensions.
     */
    fun adjustExtension(funcName: String?, param: Any?, extensionMap: Any?): Any?
    fun reportCustomEvent(event: String?, param: Any?)
}
