/*
 * Reports a failed payment and offers three exits. Close reports payFail(null, "") to the
 * LoginCore callback. Cancel reports payCancel. Pay starts a retry through lyRetryPayCallback
 * instead of reporting. Each path dismisses the dialog. The two reporting paths run without effect
 * if LoginCore's callback is null. onStart sizes the window by orientation after the base class
 * does.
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

class PayFailDialog: BaseDialog() {
    /**
     * Must be assigned before the pay button is tapped, because reading an unset lateinit throws.
     */
    lateinit var lyRetryPayCallback: () -> Unit
    override fun layoutId() = R.layout.dialog_pay_fail
    fun setupListeners(){
        val close= rootView?.findViewById<ImageView>(R.id.close)
        val cancel= rootView?.findViewById<TextView>(R.id.cancel)
        val pay= rootView?.findViewById<TextView>(R.id.pay)
        close?.setOnClickListener { onCloseClick() }
        cancel?.setOnClickListener { onCancelClick() }
        pay?.setOnClickListener { onPayClick() }
    }
    private fun onCloseClick(){
        // The result is reported before dismissal. If LoginCore has no callback, only the
        // dismissal happens.
        LoginCore.instance.callback?.payFail(null, "")
        dismiss()
    }
    private fun onCancelClick(){
        // Cancel is reported as its own outcome, not as a failure, so the host app can tell
        // closing apart from cancelling.
        LoginCore.instance.callback?.payCancel()
        dismiss()
    }
    private fun onPayClick(){
        // Dismissed first; lyRetryPayCallback then runs, and no result goes to LoginCore.
        dismiss()
        lyRetryPayCallback.invoke()
    }
    override fun onStart() {
        super.onStart()
        activity?.apply host@{
            val configuration = resources.configuration
            val orientation = configuration.orientation
            dialog?.apply {
                val mDisplayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
                // Portrait is 300 by 220 dp and landscape is 330 by 240 dp, overriding the base
                // landscape size of 470 by 320 dp.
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
