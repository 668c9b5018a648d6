package com.obrelin.base.utils

import android.os.SystemClock

object ButtonUtils {
    private var lastClickTime = 0L

    /**
     * True for a click that comes within 500 ms of the one before it.
     */
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClickTime < 500
        lastClickTime = now
        return fast
    }
}
