package com.obrelin.base.widget

import android.view.View
import android.widget.TextView

/**
 * LyTimerDown that also holds the button around the text (view) disabled while it counts.
 */
class LyViewTimerDown(textView: TextView, private val view: View) : LyTimerDown(textView) {

    override fun onTick(millisUntilFinished: Long) {
        view.isEnabled = false
        super.onTick(millisUntilFinished)
    }

    override fun onFinish() {
        view.isEnabled = true
        super.onFinish()
    }
}
