/*
 * Holds one lazily built thread pool that HttpClient submits to. execute hands tasks to it and
 * logs any failure to queue rather than throwing.
 */
package com.talletra.sdk.common.net

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import ly_login_coreCore3.ErrorLog

class ThreadPoolUtils {
    companion object {
        val instance: ThreadPoolUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ThreadPoolUtils() }
    }

    private val processorCount = Runtime.getRuntime().availableProcessors()
    /**
     * Takes the processor count minus one and keeps it between 2 and 4: 8 processors give 4, and 2
     * processors give 1, which is raised to 2.
     */
    private val corePoolSize = (processorCount - 1).coerceAtMost(4).coerceAtLeast(2)
    private val maxPoolSize = processorCount * 2 + 1
    private val keepAliveSeconds = 30

    private var executor: ThreadPoolExecutor? = null

    init {
        if (executor == null) {
            // Threads beyond the core count start only once the 128-slot queue is full. With 8
            // processors the pool can grow to 17.
            executor = ThreadPoolExecutor(
                corePoolSize, maxPoolSize,
                keepAliveSeconds.toLong(), TimeUnit.SECONDS,
                LinkedBlockingDeque(128)
            )
        }
    }

    fun execute(run: Runnable) {
        try {
            executor?.execute(run)
        } catch (e: Exception) {
            ErrorLog.log(e)
        }
    }
}
