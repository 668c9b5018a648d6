/*
 * Stand-in for Xsolla's store library (not served here): the order options XsollaChannelCore
 * builds. Only the sandbox flag and the settings' external order id are read; XsollaChannelCore
 * passes null for the other values.
 */
package com.xsolla.android.store.entity.request.payment

class PaymentOptions(
    extra1: Any?,
    extra2: Any?,
    extra3: Any?,
    val isSandbox: Boolean,
    val settings: PaymentProjectSettings?,
    extra6: Any?
)

class PaymentProjectSettings(
    extra1: Any?,
    extra2: Any?,
    extra3: Any?,
    extra4: Any?,
    val externalId: String?,
    extra6: Any?
)
