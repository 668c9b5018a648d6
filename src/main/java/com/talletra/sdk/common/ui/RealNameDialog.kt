package com.talletra.sdk.common.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.event.EventBus
import com.talletra.sdk.common.event.EventModel

/**
 * The real-name form the union server asks an unverified player for at login. Its answer
 * (RealNameCheckCallback) completes the login; while the server is still checking, the dialog
 * shows so, and when the check could not finish it offers to ask again.
 */
class RealNameDialog : BaseDialog() {
    override fun layoutId() = R.layout.dialog_real_name

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.sure)?.setOnClickListener {
            val name = view.findViewById<EditText>(R.id.real_name)?.text.toString().trim()
            val idCard = view.findViewById<EditText>(R.id.id_card)?.text.toString().trim()
            if (name.isNotEmpty() && idCard.isNotEmpty()) {
                EventBus.post(EventModel("EVENT_REAL_NAME", hashMapOf("name" to name, "idCard" to idCard), this))
            }
        }
        view.findViewById<TextView>(R.id.retry)?.setOnClickListener {
            it.visibility = View.GONE
            EventBus.post(EventModel("EVENT_QUEST_REAL_NAME", HashMap(), this))
        }
    }

    fun setVerifying(verifying: Boolean) {
        rootView?.findViewById<TextView>(R.id.content)?.visibility = if (verifying) View.VISIBLE else View.GONE
    }

    fun showRetry() {
        rootView?.findViewById<TextView>(R.id.retry)?.visibility = View.VISIBLE
    }

    fun isRetryable(): Boolean = rootView?.findViewById<TextView>(R.id.retry)?.visibility == View.VISIBLE
}
