/*
 * The dialog sends the trimmed birth date over the event bus with a loading spinner showing.
 * Closing it clears LoginCore's shown flag and reports a pay cancel to LoginCore's callback.
 */
package com.talletra.sdk.common.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.event.EventBus
import com.talletra.sdk.common.event.EventModel
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.widget.LoadingDialogHelper

/**
 * Asks an unverified player's birth date before a pay; the union server's answer (AgeCheckCallback)
 * lets the pay go on. Closing the dialog cancels the pay.
 */
class AgeCheckDialog : BaseDialog() {
    override fun layoutId() = R.layout.dialog_age_check

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.sure)?.setOnClickListener {
            // Trimming makes blank or whitespace-only input empty, which sends nothing and leaves
            // the dialog open without a spinner.
            val birth = view.findViewById<EditText>(R.id.birth)?.text.toString().trim()
            if (birth.isNotEmpty()) {
                LoadingDialogHelper.startProgressDialog(activity)
                EventBus.post(EventModel("EVENT_BIRTH", hashMapOf("birth" to birth), this))
            }
        }
        // The dialog is dismissed before the flag and the cancel, so the game hears of the cancel
        // only after it has gone.
        view.findViewById<ImageView>(R.id.close)?.setOnClickListener {
            dismiss()
            LoginCore.instance.ageCheckShown = false
            LoginCore.instance.callback?.payCancel()
        }
    }
}
