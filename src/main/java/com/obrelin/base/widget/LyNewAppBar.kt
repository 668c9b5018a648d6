package com.obrelin.base.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The title bar of the forget-password screens: the same bar.
 */
class LyNewAppBar(context: Context, attrs: AttributeSet?) : LyAppBar(context, attrs)
