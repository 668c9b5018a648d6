package com.obrelin.base.widget

import android.os.CountDownTimer
import android.widget.TextView
import com.obrelin.base.utils.FormatUtils

/**
 * The "send code" countdown: for 60 s the view shows the seconds left and takes no click, then
 * offers to send again.
 */
open class LyTimerDown(private val textView: TextView) : CountDownTimer(60_000, 1_000) {

    init {
        textView.isEnabled = false
    }

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        textView.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = FormatUtils.getRequestString()
    }
}
