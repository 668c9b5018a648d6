/*
 * What a channel's middleware may offer besides CoreBusinessMiddleware; LoginCore asks each
 * middleware whether it is one of these.
 */
package com.talletra.sdk.common.extension

import android.content.res.Configuration
import com.talletra.sdk.common.define.LanguageEnum

interface ChannelOperationMiddleware {
    fun channelOperation(operation: Any, params: Any?): String
}

interface OnConfigurationChangedMiddleware {
    fun config(configuration: Configuration)
}

interface LanguageChangeListener {
    fun languageChange(languageEnum: LanguageEnum)
}

/** The guest-pay check union pay runs first. */
interface CommonChannelListener {
    fun common(params: Any?)
    fun common(params: Any?, commonCallback: CommonStateCall)
}

abstract class CommonStateCall {
    abstract fun succeed()
    abstract fun fail(msg: String)
}

/** May replace the order map of a non-union pay. */
interface ChannelPayMiddleware {
    fun channelPayParams(params: HashMap<String, String>): HashMap<String, String>?
}

interface OtherLifeCycleMiddleware {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
    fun onConfigurationChanged(newConfig: Configuration)
}

interface ScoreBusinessMiddleware {
    fun score()
}
