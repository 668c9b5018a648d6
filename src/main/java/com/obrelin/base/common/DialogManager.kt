/*
 * Tracks the open SDK dialogs, newest last; SdkDialogFragment registers in onStart and unregisters
 * in onDestroy.
 */
package com.obrelin.base.common

import android.app.DialogFragment

/**
 * Keeps the SDK's open dialogs, newest last, so that one call closes them all.
 */
object DialogManager {
    @JvmField val instance = this

    private val dialogs = ArrayList<DialogFragment>()

    @JvmStatic
    fun getInstance() = this

    fun addDialog(dialog: DialogFragment) {
        // Removing first keeps each dialog once and moves a restarted one to the end, where
        // currentDialog finds it.
        dialogs.remove(dialog)
        dialogs.add(dialog)
    }

    fun removeDialog(dialog: DialogFragment) {
        dialogs.remove(dialog)
    }

    fun currentDialog(): DialogFragment? = dialogs.lastOrNull()

    fun finishDialog(dialog: DialogFragment?) {
        dialog ?: return
        dialogs.remove(dialog)
        if (dialog.isAdded) dialog.dismissAllowingStateLoss()
    }

    fun finishAllDialog() {
        // Work on a newest-first copy and clear the list first, so removeDialog calls made while
        // dialogs close leave the loop alone.
        val open = dialogs.reversed()
        dialogs.clear()
        open.forEach { if (it.isAdded) it.dismissAllowingStateLoss() }
    }
}
