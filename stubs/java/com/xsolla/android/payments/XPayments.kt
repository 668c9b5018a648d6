/*
 * Stand-in for Xsolla's payments library (com.xsolla.android:payments, which no registry serves
 * here), with only what XsollaChannelCore calls. Its pay station can take no payment on this
 * machine: PayStationActivity closes at once with the status CANCELLED, so every payment ends
 * unpaid.
 */
package com.xsolla.android.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.xsolla.android.payments.data.AccessToken

class XPayments private constructor() {
    enum class Status { COMPLETED, CANCELLED, UNKNOWN }

    data class Result(val status: Status, val invoiceId: String?) {
        companion object {
            /** No result (the station closed without one) counts as CANCELLED. */
            fun fromResultIntent(intent: Intent?) = Result(
                intent?.getStringExtra("status")?.let { Status.valueOf(it) } ?: Status.CANCELLED,
                intent?.getStringExtra("invoiceId")
            )
        }
    }

    class IntentBuilder(context: Context) {
        private val intent = Intent(context, PayStationActivity::class.java)

        fun accessToken(accessToken: AccessToken) = apply { intent.putExtra("token", accessToken.token) }

        fun isSandbox(isSandbox: Boolean) = apply { intent.putExtra("isSandbox", isSandbox) }

        fun build() = intent
    }

    companion object {
        fun createIntentBuilder(context: Context) = IntentBuilder(context)
    }
}

class PayStationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED, Intent().putExtra("status", XPayments.Status.CANCELLED.name))
        finish()
    }
}
