package com.obrelin.model.center.widget.floatview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The float ball: a small circle over the activity's content; a tap reports item 0 (the user
 * center).
 */
class FloatBallView(private val activity: Activity, private val click: (Int) -> Unit) : View(activity) {

    init {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#FFEF6C00"))
        }
        setOnClickListener { click(0) }
    }

    /** Shows the ball at the left edge. */
    fun show() {
        val size = (48 * resources.displayMetrics.density).toInt()
        (activity.window.decorView as ViewGroup).addView(
            this, FrameLayout.LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL)
        )
    }

    /** Takes the ball off the activity. */
    fun hide(activity: Activity) {
        (parent as? ViewGroup)?.removeView(this)
    }
}
