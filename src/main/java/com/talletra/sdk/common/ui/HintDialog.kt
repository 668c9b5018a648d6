/*
 * Shows a text message with a close button. The text comes from the CONTENT argument, which is
 * read inside layoutId. BaseDialog calls layoutId from onCreateView, so content is filled before
 * onViewCreated calls setupListeners and puts it on screen. Closing runs the callback set by
 * setDialogCallback and then dismisses the dialog.
 */
package com.talletra.sdk.common.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.utils.Utils

class HintDialog: BaseDialog() {
    lateinit var lyDialogCallback: () -> Unit
    /**
     * Stays null if no arguments bundle or no CONTENT key was supplied. In that case the text view
     * shows an empty string.
     */
    private var content: String? = null
    override fun layoutId(): Int {
        arguments?.apply {
            content=getString("CONTENT")
        }
        return R.layout.dialog_holiday
    }

    fun setDialogCallback(lyDialogCallback: () -> Unit){
        this.lyDialogCallback=lyDialogCallback
    }

    fun setupListeners(){
        rootView?.findViewById<AppCompatTextView>(R.id.content)?.text=content?:""
        rootView?.findViewById<AppCompatTextView>(R.id.close)?.setOnClickListener { onCloseClick() }
    }

    private fun onCloseClick(){
        // The callback fires before dismiss, so it must be set first or the lateinit read throws.
        lyDialogCallback.invoke()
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
                // Only the width changes with orientation: 300 dp in portrait and 330 dp in
                // landscape, with a height of 240 dp in both.
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    window?.setLayout(Utils.dip2px(this@host, 300F), Utils.dip2px(this@host, 240F))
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
