/*
 * Confirms a successful payment. Both the close image and the sure button report paySuccess("")
 * through the LoginCore callback and then dismiss the dialog, so either control leads to the same
 * outcome. onStart overrides the base window size with per-orientation dimensions. The dialog
 * cannot be cancelled by back or by an outside tap, so one of the two buttons is the only way it
 * reports.
 */
package com.talletra.sdk.common.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.utils.Utils

class PaySuccessDialog: BaseDialog() {
    override fun layoutId() = R.layout.dialog_pay_success

    fun setupListeners(){
        val close= rootView?.findViewById<ImageView>(R.id.close)
        val sure= rootView?.findViewById<TextView>(R.id.sure)
        close?.setOnClickListener { onCloseClick() }
        sure?.setOnClickListener { onSureClick() }
    }

    private fun onCloseClick(){
        // The safe call skips reporting when no LoginCore callback is registered, but the dialog
        // is still dismissed.
        LoginCore.instance.callback?.paySuccess("")
        dismiss()
    }
    private fun onSureClick(){
        LoginCore.instance.callback?.paySuccess("")
        dismiss()
    }
    override fun onStart() {
        super.onStart()
        activity?.apply host@{
            val configuration = resources.configuration
            val orientation = configuration.orientation
            dialog?.apply {
                val mDisplayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
                // The sizes match PayFailDialog: 300 by 220 dp in portrait and 330 by 240 dp in
                // landscape.
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    window?.setLayout(Utils.dip2px(this@host, 300F), Utils.dip2px(this@host, 220F))
                } else {
                    window?.setLayout(Utils.dip2px(this@host, 330F), Utils.dip2px(this@host, 240F))
                }
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
