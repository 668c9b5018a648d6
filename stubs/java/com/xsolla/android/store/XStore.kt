/*
 * Stand-in for Xsolla's store library (com.xsolla.android:store, which no registry serves here),
 * with only what XsollaChannelCore calls. It creates an order from the request in memory; the pay
 * station stand-in (XPayments) then ends every payment unpaid.
 */
package com.xsolla.android.store

import com.xsolla.android.store.callbacks.CreateOrderCallback
import com.xsolla.android.store.entity.request.payment.PaymentOptions
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse

object XStore {
    private var projectId = 0
    private var token: String? = null
    private var lastOrderId = 0

    fun init(projectId: Int, token: String) {
        this.projectId = projectId
        this.token = token
    }

    /** Answers an order for the item, with a pay-station token made of the project, order and item. */
    fun createOrderByItemSku(callback: CreateOrderCallback, itemSku: String, options: PaymentOptions) {
        val token = token
        if (token.isNullOrEmpty() || itemSku.isEmpty()) {
            callback.onError(null, "no store token or item")
            return
        }
        val orderId = ++lastOrderId
        val sandbox = if (options.isSandbox) "sandbox" else "live"
        callback.onSuccess(CreateOrderResponse(orderId, "$projectId-$orderId-$itemSku-$sandbox-${options.settings?.externalId}"))
    }
}
