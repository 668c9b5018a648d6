/*
 * Wraps a block; invoking the wrapper returns the block itself without calling it.
 */
package com.obrelin.base.utils

internal class ThrottleMethodKey(
    private val block: () -> Any?
) : () -> Any? {
    override fun invoke(): Any? {
        return block
    }
}
