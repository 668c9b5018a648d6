package com.obrelin.base.utils

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.ui.LyProgressDialog

object UiUtils {
    private var progressDialog: LyProgressDialog? = null

    /**
     * The shared loading dialog of the SDK's current activity (a new one once the activity changed).
     */
    @get:JvmName("progressDialog")
    val dialog: LyProgressDialog
        get() {
            val activity = BaseConstance.activity!!
            return progressDialog?.takeIf { it.ownerActivity === activity }
                ?: LyProgressDialog(activity).also { it.setOwnerActivity(activity); progressDialog = it }
        }

    fun getDialog() = dialog
}
