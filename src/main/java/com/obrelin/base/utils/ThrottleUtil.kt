/*
 * Rate-limits code blocks per string key by recording, in a concurrent map, the last time each key
 * was allowed to run.
 */
package com.obrelin.base.utils

import java.util.concurrent.ConcurrentHashMap

object ThrottleUtil {

    private const val DEFAULT_INTERVAL = 1000L // 默认间隔时间 1000 毫秒（1秒）

    // 用于存储每个方法的上次执行时间
    private val methodLastExecuted = ConcurrentHashMap<String, Long>()

    /**
     * 通过方法生成一个唯一的标识符来区分不同的方法调用
     */
    private fun generateMethodKey(block: () -> Any?): String {
        // Calls share a throttle only when they pass the same lambda object or one with an equal
        // hash.
        return block.hashCode().toString()
    }

    /**
     * 执行限流操作(基于内部block)
     *
     * @param block 需要限制执行的代码块，即你希望在限制时间内执行的方法。
     * @param intervalMillis 限制执行的时间间隔，单位为毫秒。
     */
    @JvmOverloads
    fun <T> execute(block: () -> T, intervalMillis: Long = DEFAULT_INTERVAL): T? {
        val methodKey = generateMethodKey(block)
        return executeWithKey(methodKey, intervalMillis, block)
    }

    /**
     * 执行限流操作（使用手动指定的 methodKey）
     *
     * @param methodKey 方法的唯一标识符。相同 methodKey 的方法会受到相同限流时间的控制。
     * @param intervalMillis 限制执行的时间间隔，单位为毫秒。
     * @param block 需要限制执行的代码块，即你希望在限制时间内执行的方法。
     */
    fun <T> executeWithKey(
        methodKey: String,
        intervalMillis: Long = DEFAULT_INTERVAL,
        block: () -> T
    ): T? {
        val currentTime = System.currentTimeMillis()
        val lastExecutedTime = methodLastExecuted[methodKey] ?: 0L

        // An unseen key counts as 0 and runs at once. Example: interval 1000, last run at 5000: a
        // call at 5600 returns null without running; one at 6000 runs and records 6000.
        if (currentTime - lastExecutedTime >= intervalMillis) {
            methodLastExecuted[methodKey] = currentTime
            return block()
        }
        return null
    }

    /**
     * 重置某个方法的限流状态，使其可以立即执行。
     *
     * @param methodKey 方法的唯一标识符
     */
    fun clear(methodKey: String): Long? {
        return methodLastExecuted.remove(methodKey)
    }

    /**
     * 重置所有方法的限流状态
     */
    fun clearAll() {
        methodLastExecuted.clear()
    }
}
