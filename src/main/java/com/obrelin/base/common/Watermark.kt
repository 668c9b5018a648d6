/*
 * Adds a full-screen view to the activity's decor view that tiles the logged-in uid, or empty text
 * without a user.
 */
package com.obrelin.base.common

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup

/**
 * Draws the player's uid across the game's screen, faint and slanted, over everything and taking
 * no touches.
 */
object Watermark {
    private var textColor = Color.argb(40, 128, 128, 128)
    private var textSize = 14

    @JvmStatic
    fun getInstance() = this

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setTextSize(size: Int) {
        textSize = size
    }

    fun show(activity: Activity?) {
        val root = activity?.window?.decorView as? ViewGroup ?: return
        // The tag is Watermark itself, so each show leaves only one mark.
        root.findViewWithTag<View>(this)?.let { root.removeView(it) }
        root.addView(MarkView(activity, BaseConstance.userInfo?.uid ?: "").apply { tag = this@Watermark })
    }

    private class MarkView(context: Context, private val text: String) : View(context) {
        /**
         * Color and size are read once here; setTextColor and setTextSize affect only marks made
         * by later show calls.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = Watermark.textSize * context.resources.displayMetrics.scaledDensity
        }

        override fun onDraw(canvas: Canvas) {
            canvas.rotate(-30f, width / 2f, height / 2f)
            // At 14 sp and scaledDensity 3 the text is 42 px, so copies sit 336 px apart in a row
            // and rows 168 px apart.
            val step = paint.textSize * 8
            // Running from minus one size to twice it keeps the rotated grid over the screen's
            // corners.
            var y = -height.toFloat()
            while (y < height * 2) {
                var x = -width.toFloat()
                while (x < width * 2) {
                    canvas.drawText(text, x, y, paint)
                    x += step
                }
                y += step / 2
            }
        }
    }
}
