package com.obrelin.base.common

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Scope of the SDK's managers: main thread, and one failing job does not cancel the others.
 */
open class BaseCoroutineScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}

/**
 * launch that logs what the block throws instead of letting it reach the host's thread.
 */
fun CoroutineScope.lyLaunch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = launch(context + CoroutineExceptionHandler { _, e ->
    e.printStackTrace()
    BaseConstance.loggerManager?.showLoggerI(e.toString())
}, block = block)

/**
 * The login coroutines run in the scopes of their screens and managers, which end with them:
 * there is no shared login scope left to cancel.
 */
fun cleanLoginCoroutineScope() {
}

fun stringToLong(value: String?): Long? = value?.trim()?.toLongOrNull()
