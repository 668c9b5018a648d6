/* Stand-in for Xsolla's store library (not served here): the created order. */
package com.xsolla.android.store.entity.response.payment

class CreateOrderResponse(val orderId: Int, val token: String)
