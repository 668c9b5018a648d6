/*
 * Shows a two-button AlertDialog and returns a holder through which the caller sets the right
 * button's action.
 */
package com.obrelin.base.common

import android.app.Activity
import android.app.AlertDialog

/**
 * Two-button confirm dialog: the left button closes it, the right one confirms.
 */
class LYCommonDialog private constructor() {
    private var rightListener: (() -> Unit)? = null

    fun addRightListener(listener: () -> Unit): LYCommonDialog {
        rightListener = listener
        return this
    }

    companion object {
        fun showDialog(activity: Activity?, msg: String, left: String, right: String): LYCommonDialog {
            val dialog = LYCommonDialog()
            // A null activity shows nothing; the holder comes back anyway.
            activity?.let {
                // The listener is looked up on click, so one chained after showDialog still runs.
                AlertDialog.Builder(it).setMessage(msg).setNegativeButton(left, null)
                    .setPositiveButton(right) { _, _ -> dialog.rightListener?.invoke() }.show()
            }
            return dialog
        }
    }
}
