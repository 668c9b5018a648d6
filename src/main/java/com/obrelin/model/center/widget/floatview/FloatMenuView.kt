/*
 * Draws a horizontal strip of icon-and-title menu items over a screen-sized background and turns a
 * tap on an item into a listener call. Builder creates the view with a status, hands it the item
 * list and calls refresh, while layout sizes come from fixed dp and sp values set once in init.
 * Each onDraw rebuilds itemRects, one slot rectangle per item, and onTouchEvent hit-tests the
 * touch point against them, so taps only register after at least one draw. A touch that hits no
 * item fades the view out over 50 ms and then removes it from its parent.
 */
package com.obrelin.model.center.widget.floatview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.obrelin.base.utils.FormatUtils

class FloatMenuView(baseContext: Context, status: Int) : View(baseContext) {
    interface OnMenuClickListener {
        fun onMenuClick(position: Int, title: String?)
    }

    /**
     * Holds status and items until build; status defaults to 3, a value that onDraw paints and
     * that starts the first slot at x 0.
     */
    class Builder(private val mActivity: Context) {
        private var floatItems: List<ly_user3> = ArrayList()
        private var status = 3
        fun setStatus(status: Int): Builder {
            this.status = status
            return this
        }

        fun setFloatItems(floatItems: List<ly_user3>): Builder {
            this.floatItems = floatItems
            return this
        }

        fun build(): FloatMenuView {
            val window = FloatMenuView(mActivity, status)
            window.setItemList(floatItems)
            // refresh only invalidates when the list is non-empty, so an empty list never
            // schedules a draw from here.
            window.refresh()
            return window
        }
    }

    private var backgroundColor = 0
    private var circleColor = 0
    private var startX = 0
    private var itemTop = 0f
    private var status = 4
    private val paint = Paint()
    private var circleMode = true
    private var itemList: List<ly_user3> = ArrayList()
    private val itemRects: MutableList<RectF> = ArrayList()
    private val fullRect: RectF
    private val itemWidth: Int
    private val itemHeight: Int
    private val padding: Int
    private val textSize: Int
    private var listener: OnMenuClickListener? = null

    private fun setupPaint() {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textSize = FormatUtils.sp2px(context, 12f).toFloat()
        itemTop = 0f
        // Status 3 starts the first slot at the left edge; every other status shifts all slots
        // right by 20 px.
        startX = if (status == 3) {
            0
        } else {
            20
        }
    }

    fun refresh() {
        if (itemList.isNullOrEmpty()) {
            return
        }
        invalidate()
    }

    /// <summary>
    /// 绘制悬浮菜单
    /// </summary>
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only statuses 3 and 4 paint anything; for other values the view stays blank but keeps
        // its measured size and touch handling.
        if (status == 3 || status == 4) {
            drawBackground(canvas)
            drawItems(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width always reserves 20 px beyond the slots, whatever startX is: with itemWidth at 100
        // px and three items the view measures 320 by 100 px.
        setMeasuredDimension(20 + itemWidth * itemList.size, itemHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // itemRects holds the slot rectangles from the last drawItems pass in itemList order,
            // so index i maps straight to itemList[i].
            for (i in itemRects.indices) {
                if (listener != null && isPointInRect(
                        PointF(event.x, event.y), itemRects.get(
                            i
                        )
                    )
                ) {
                    if (listener != null) {
                        listener!!.onMenuClick(i, itemList[i].ly_user4())
                    }
                    // The down event is consumed only on a hit; with no listener set, every touch
                    // falls through to dismiss.
                    return true
                }
            }
            // A down outside every slot fades and removes the menu, and returning false means
            // later events of that gesture do not reach this view.
            dismiss()
        }
        return false
    }

    fun setItemList(itemList: List<ly_user3>) {
        this.itemList = itemList
    }

    fun setOnMenuClickListener(onMenuClickListener: OnMenuClickListener?) {
        listener = onMenuClickListener
    }

    private fun drawBackground(canvas: Canvas) {
        paint.color = backgroundColor
        // fullRect spans the display size from init, even though onMeasure sizes the view only to
        // the slot strip.
        canvas.drawRect(fullRect, paint)
    }

    private fun drawItem(canvas: Canvas, position: Int) {
        val item = itemList[position]
        val title = item.ly_user2()
        val bitmap = item.ly_user3()
        val center_x = startX + itemWidth / 2 + itemWidth * position
        val center_y = itemTop + itemHeight / 2
        // The icon is 40% of the slot height, and icon, title height and padding are stacked as
        // one block centred vertically; with itemHeight 100 px, a 40 px icon, 16 px text and 8 px
        // padding, the icon top sits at (100 - 40 - 16 - 8) / 2 = 18 px.
        val iconSize = itemHeight * 0.4f
        // A scaled copy of the item bitmap is made on every draw of every item.
        val temp = Bitmap.createScaledBitmap(bitmap, iconSize.toInt(), iconSize.toInt(), true)
        val rect = RectF(
            center_x - iconSize / 2, center_y - itemHeight / 2 + (itemHeight - iconSize - measureTextHeight(title, paint) - padding) / 2,
            center_x + iconSize / 2, center_y - itemHeight / 2 + (itemHeight - iconSize - measureTextHeight(title, paint) - padding) / 2 + iconSize
        )
        paint.color = Color.WHITE
        canvas.drawBitmap(temp, null, rect, paint)
        paint.color = Color.WHITE
        // This changes the shared paint, so later measureTextHeight calls for this and following
        // items measure at this size.
        paint.textSize = textSize.toFloat()
        // The title is centred horizontally on the slot, with its baseline half a text height
        // below the icon's bottom edge.
        canvas.drawText(
            title,
            center_x - measureTextWidth(title, paint) / 2,
            center_y + iconSize / 2 + measureTextHeight(title, paint) / 2, paint
        )
    }

    private fun drawItems(canvas: Canvas) {
        // Cleared first so each draw leaves exactly one rectangle per item, matching the indices
        // onTouchEvent uses.
        itemRects.clear()
        val count = itemList.size
        for (i in 0 until count) {
            canvas.save()
            paint.color = circleColor
            if (circleMode) {
                // Each slot gets a filled circle of radius itemWidth / 2 centred in it; with
                // startX 20 and itemWidth 100, item 1 is centred at x 170.
                val center_x = startX + i * (itemWidth) + itemWidth / 2
                canvas.drawCircle(center_x.toFloat(), itemTop + itemHeight / 2, (itemWidth / 2).toFloat(), paint)
            } else {
                // Outside circle mode the slot fill is transparent, leaving only icon and title
                // visible.
                paint.color = Color.TRANSPARENT
                canvas.drawRect(
                    (startX + i * itemWidth).toFloat(),
                    itemTop,
                    (startX + i * itemWidth + itemWidth).toFloat(),
                    itemTop + itemHeight,
                    paint
                )
            }
            itemRects.add(
                RectF(
                    (startX + i * itemWidth).toFloat(), itemTop,
                    (startX + i * itemWidth + itemWidth).toFloat(), itemTop + itemHeight
                )
            )
            paint.color = Color.TRANSPARENT
            drawItem(canvas, i)
            canvas.restore()
        }
    }

    private var alphaAnimator: ObjectAnimator? = null
    fun dismiss() {
        // The animator is built once and reused; a later dismiss restarts it only when it is not
        // running, so repeated taps during the fade do not restart it.
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
            alphaAnimator!!.duration = 50
            alphaAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Removal waits until the 50 ms alpha fade finishes.
                    removeFromParent(this@FloatMenuView)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            alphaAnimator!!.start()
        } else if (!alphaAnimator!!.isRunning) {
            alphaAnimator!!.start()
        }
    }


    private fun measureTextWidth(text: String?, paint: Paint): Float {
        return paint.measureText(text)
    }

    private fun isPointInRect(point: PointF, rect: RectF): Boolean {
        return point.x >= rect.left && point.x <= rect.right && point.y >= rect.top && point.y <= rect.bottom
    }

    private fun measureTextHeight(text: String?, paint: Paint): Float {
        val bounds = Rect()
        paint.getTextBounds(text, 0, text!!.length, bounds)
        // The bounds height is divided by 1.1, so a 22 px glyph box counts as 20 px in the layout
        // sums of drawItem.
        return bounds.height() / 1.1f
    }

    /**
     * Runs after all property initializers above, so paint already exists when setupPaint
     * configures it; item width and height are both 50 dp, making every slot square.
     */
    init {
        val w = resources.displayMetrics.widthPixels
        val h = resources.displayMetrics.heightPixels
        fullRect = RectF(0f, 0f,  w.toFloat(), h.toFloat())
        itemWidth = FormatUtils.dip2px(context, 50f)
        itemHeight = FormatUtils.dip2px(context, 50f)
        padding = FormatUtils.dip2px(context, 4f)
        textSize = FormatUtils.sp2px(context, 12f)
        // The constructor status replaces the field default 4 before setupPaint reads it for
        // startX.
        this.status = status
        setupPaint()
    }

    companion object {
        /**
         * Casts the parent to ViewGroup and detaches the menu from it.
         */
        private fun removeFromParent(window: FloatMenuView) {
            (window.getParent() as ViewGroup).removeView(
                window
            )
        }
    }
}
