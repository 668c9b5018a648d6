/* Stand-in for Xsolla's store library (not served here): the order callback XsollaChannelCore implements. */
package com.xsolla.android.store.callbacks

import com.xsolla.android.store.entity.response.payment.CreateOrderResponse

interface CreateOrderCallback {
    fun onSuccess(response: CreateOrderResponse)

    fun onError(throwable: Throwable?, errorMessage: String?)
}
