/*
 * Asks the user to confirm leaving a payment. The cancel button runs cancelPayDialogCallback and
 * then dismisses the dialog. The sure button only dismisses it. Callers assign the callback
 * property directly before a tap. onStart dims what lies behind the dialog, then sizes the window
 * by orientation after the base sizing.
 */
package com.talletra.sdk.common.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.utils.Utils

class CancelPayDialog: BaseDialog() {
    /**
     * There is no setter, so this must be assigned before the cancel button is tapped. Otherwise
     * the lateinit read throws.
     */
    lateinit var cancelPayDialogCallback: () -> Unit
    override fun layoutId() = R.layout.dialog_pay_cancel

    fun setupListeners(){
        val cancel= rootView?.findViewById<TextView>(R.id.cancel)
        val sure= rootView?.findViewById<TextView>(R.id.sure)
        cancel?.setOnClickListener { onCancelClick() }
        sure?.setOnClickListener { onSureClick() }
    }

    private fun onCancelClick(){
        // The callback runs while the dialog is still showing, and the dismissal follows. This is
        // the opposite order from onSureClick in AccountDialog.
        cancelPayDialogCallback.invoke()
        dialog.dismiss()
    }

    private fun onSureClick(){
        dialog.dismiss()
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog.window
        // The !! throws if the dialog has no window at this point.
        val lp: WindowManager.LayoutParams = dialogWindow?.attributes!!
        //设置背景色透明度
        lp.dimAmount = 0.5f //0.0f完全透明,1.0f完全不透明
        dialogWindow.attributes = lp
        //获取手机分辨率
        activity?.apply host@{
            val configuration = resources.configuration
            val orientation = configuration.orientation
            dialog?.apply {
                val mDisplayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
                // Portrait is 300 by 200 dp and landscape is 330 by 220 dp. Both replace the base
                // landscape size because super.onStart ran first.
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    window?.setLayout(Utils.dip2px(this@host, 300F), Utils.dip2px(this@host, 200F))
                } else {
                    window?.setLayout(Utils.dip2px(this@host, 330F), Utils.dip2px(this@host, 220F))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
