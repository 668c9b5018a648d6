/*
 * Shows a confirmation dialog with cancel and sure buttons on top of BaseDialog. onViewCreated
 * wires the buttons once the base class has inflated rootView. Only the sure button reaches the
 * caller, through the callback given to setCallback.
 */
package com.talletra.sdk.common.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.utils.Utils

class AccountDialog: BaseDialog() {
    /**
     * Assigned by setCallback. Because it is lateinit, pressing sure before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lyChangeAccountDialogCallback: () -> Unit
    override fun layoutId() = R.layout.dialog_account_change
    fun setCallback(lyChangeAccountDialogCallback: () -> Unit){
        this.lyChangeAccountDialogCallback=lyChangeAccountDialogCallback
    }
    fun setupListeners(){
        val cancel= rootView?.findViewById<TextView>(R.id.cancel)
        val sure= rootView?.findViewById<TextView>(R.id.sure)
        cancel?.setOnClickListener { onCancelClick() }
        sure?.setOnClickListener { onSureClick() }
    }

    private fun onCancelClick(){
        dialog.dismiss()
    }

    /**
     * The dialog is dismissed before the callback runs.
     */
    private fun onSureClick(){
        dialog.dismiss()
        this.lyChangeAccountDialogCallback.invoke()
        }

    /**
     * This runs after super.onStart, so these sizes replace the base class's 470 by 320 dp
     * landscape size. Portrait becomes 300 by 200 dp and landscape becomes 330 by 220 dp.
     */
    override fun onStart() {
        super.onStart()
        activity?.apply host@{
            val configuration = resources.configuration
            val orientation = configuration.orientation
            dialog?.apply {
                val mDisplayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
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
