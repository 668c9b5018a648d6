/*
 * Holds one payment's values in mutable fields that Builder fills. Every setter writes into the
 * one PayParam its Builder created, and build returns that same object, so a later setter call or
 * a second build changes what was already handed out. PayComponentManager.pay copies the fields
 * into its order map and sends a null string as empty.
 */
package com.obrelin.payframework.model

import android.app.Activity

/**
 * One payment's values, made with Builder. PayComponentManager sends them to the order server as
 * the order map.
 */
class PayParam private constructor() {
    var appId: String? = null
    var packId: String? = null
    /**
     * Sent to the order server under the key cpOrderNum.
     */
    var orderId: String? = null
    var session: String? = null
    var sign: String? = null
    /**
     * Left out of the order map, as is extensionParams; a core reads it from the PayParam it is
     * handed.
     */
    var activity: Activity? = null
    var payMethod: String? = null
    var skuId: String? = null
    var productId: String? = null
    /**
     * Sent as a number, 0 unless set.
     */
    var productType: Int = 0
    var clientId: String? = null
    var productName: String? = null
    var openid: String? = null
    var extensionParams: Map<String, Any>? = null
    var debug: Boolean = false
    /**
     * Sent under the key notifyUrl.
     */
    var notifyUri: String? = null
    /**
     * Kept as text and sent unchanged as payMoney.
     */
    var amount: String? = null
    var attach: String? = null
    var currencyCode: String? = null
    var payCurrencyCode: String? = null
    var wJson: String? = null

    class Builder {
        /**
         * The single instance all setters write to; build returns it without copying.
         */
        private val param = PayParam()

        fun setAppId(appId: String) = apply { param.appId = appId }
        fun setPackId(packId: String) = apply { param.packId = packId }
        fun setOrderId(orderId: String) = apply { param.orderId = orderId }
        fun setSession(session: String) = apply { param.session = session }
        fun setSign(sign: String) = apply { param.sign = sign }
        fun setActivity(activity: Activity) = apply { param.activity = activity }
        fun setPayMethod(payMethod: String) = apply { param.payMethod = payMethod }
        fun setSkuId(skuId: String) = apply { param.skuId = skuId }
        fun setProductId(productId: String) = apply { param.productId = productId }
        fun setProductType(productType: Int) = apply { param.productType = productType }
        fun setClientId(clientId: String) = apply { param.clientId = clientId }
        fun setProductName(productName: String) = apply { param.productName = productName }
        fun setOpenId(openId: String) = apply { param.openid = openId }
        /**
         * Keeps the passed map itself, so later changes to that map show in the param.
         */
        fun setExtensionParams(extensionParams: HashMap<String, Any>) = apply { param.extensionParams = extensionParams }
        fun setDebug(debug: Boolean) = apply { param.debug = debug }
        fun setNotifyUri(notifyUri: String) = apply { param.notifyUri = notifyUri }
        fun setAmount(amount: String) = apply { param.amount = amount }
        fun setAttach(attach: String) = apply { param.attach = attach }
        fun setCurrencyCode(currencyCode: String) = apply { param.currencyCode = currencyCode }
        fun setPayCurrencyCode(payCurrencyCode: String) = apply { param.payCurrencyCode = payCurrencyCode }
        fun setWJson(wJson: String) = apply { param.wJson = wJson }
        fun build() = param
    }
}
