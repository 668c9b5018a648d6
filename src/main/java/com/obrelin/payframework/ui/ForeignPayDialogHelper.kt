package com.obrelin.payframework.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.obrelin.base.ui.LyProgressDialog

/**
 * The loading dialog shown while a channel core talks to its store. Both calls may come from any
 * thread; the dialog is shown and dismissed on the main thread.
 */
object ForeignPayDialogHelper {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var dialog: LyProgressDialog? = null

    fun startProgressDialog(activity: Activity?) {
        activity ?: return
        mainHandler.post {
            if (dialog == null) {
                dialog = LyProgressDialog(activity).apply { setCanceledOnTouchOutside(false) }
            }
            dialog?.show()
        }
    }

    fun stopProgressDialog() {
        mainHandler.post {
            dialog?.dismiss()
            dialog = null
        }
    }
}
