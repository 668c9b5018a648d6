/*
 * Shows a non-cancelable notice whose only control is a close image that dismisses it.
 */
package com.talletra.sdk.common.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.talletra.sdk.common.R

class AddictionDialog: BaseDialog() {
    /**
     * No onStart override here, so the window keeps the BaseDialog size of 470 by 320 dp in
     * landscape.
     */
    override fun layoutId() = R.layout.dialog_addiction
    fun setupListeners(){
        rootView?.findViewById<ImageView>(R.id.close)?.setOnClickListener { onCloseClick() }
    }
    private fun onCloseClick(){
        dismiss()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
