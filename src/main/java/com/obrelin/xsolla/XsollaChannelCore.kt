/*
 * Runs an Xsolla store payment. payCore asks the pay server for a channel order, initialises
 * XStore with its token, creates an order for the product SKU and opens the XPayments screen,
 * whose result returns through onActivityResult on request code 1092. Results reach the
 * PayCallback on the UI thread. The activity from initCore and the callback, union order id and
 * paid flag live in fields, so initCore must run first and each payCore replaces the previous
 * order's state.
 */
package com.obrelin.xsolla

import android.app.Activity
import android.content.Intent
import com.obrelin.payframework.business.EnumInterface
import com.obrelin.payframework.business.InitStateCall
import com.obrelin.payframework.business.OnActivityResultBusiness
import com.obrelin.payframework.call.PayCallback
import com.obrelin.payframework.model.PayParam
import com.obrelin.payframework.utils.DataReportUtils
import com.obrelin.payframework.utils.isNull
import com.xsolla.android.payments.XPayments
import com.xsolla.android.payments.data.AccessToken
import com.xsolla.android.store.XStore
import com.xsolla.android.store.callbacks.CreateOrderCallback
import com.xsolla.android.store.entity.request.payment.PaymentOptions
import com.xsolla.android.store.entity.request.payment.PaymentProjectSettings
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse
import org.json.JSONObject

class XsollaChannelCore : OnActivityResultBusiness {
    private var activity: Activity? = null

    // 当前回调
    private var payCallback: PayCallback? = null

    // 联合订单id
    private var orderId: String? = null

    //是否支付成功
    private var paid: Boolean? = false

    /**
     * Just keeps the activity for UI-thread posts and intent launches, then reports success at
     * once.
     */
    override fun initCore(activity: Activity, initStateCall: InitStateCall) {
        this.activity = activity
        initStateCall.succeed()
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        when (requestCode) {
            // Matches the request code used in payCore's launch; other codes are ignored.
            1092 -> {
                val (status, invoiceId) = XPayments.Result.fromResultIntent(data)
                when (status) {
                    // Each outcome is reported on the UI thread; with no stored activity nothing
                    // is reported.
                    XPayments.Status.COMPLETED -> activity?.runOnUiThread {
                        notifyPaySuccess()
                    }

                    XPayments.Status.CANCELLED -> activity?.runOnUiThread {
                        notifyPayResult()
                    }

                    XPayments.Status.UNKNOWN -> {
                        // An unknown status is logged with its invoice id before 12102 and the
                        // order id are reported.
                        DataReportUtils.addChannelPayError(
                            "Xsolla",
                            "onActivityResult XPayments.Result status=XPayments.Status.UNKNOWN;invoiceId=$invoiceId"
                        )
                        activity?.runOnUiThread {
                            notifyPayUnknown()
                        }
                    }
                }
            }
        }
    }

    override fun payCore(
        needCreateOrder: Boolean,
        enumInterface: EnumInterface,
        payParam: PayParam,
        createOrderMap: Map<String, Any>?,
        payCallback: PayCallback?,
        report: (productCode: String?, reportData: HashMap<String, Any>, succeed: (channelTransactionId: String?) -> Unit, failFun: (errorCode: Int?, errorMsg: Throwable?) -> Unit, sync: Boolean) -> Unit,
        channelServerCreateChannelOrder: (channelData: Map<String, Any>, succeed: (result: String?) -> Unit, fail: (errorCode: Int?, errorMsg: Throwable?) -> Unit) -> Unit,
        payServerCreateChannelOrder: (orderData: Map<String, Any>, succeed: (result: String) -> Unit, failFun: (errorCode: Int?, errorMsg: Throwable?) -> Unit) -> Unit
    ) {
        // With needCreateOrder false nothing happens and no result is reported.
        if (needCreateOrder) {
            this.payCallback = payCallback

            // A missing openid ends the payment with 12100 and an empty message, while a null
            // createOrderMap returns without any callback.
            if (payParam.openid.isNull()) {
                DataReportUtils.addChannelPayError("Xsolla", "openid is null", payParam)
                payCallback?.payResult(enumInterface, 12100, "")
                return
            }

            if (createOrderMap == null) {
                return
            }
            // A server failure reports its code and the throwable's message under enumInterface.
            payServerCreateChannelOrder(createOrderMap, { result: String ->
                val parentObject = JSONObject(result)

                // If the reply has no orderResult object, nothing further happens and no result is
                // reported.
                parentObject.optJSONObject("orderResult")?.let { orderResultObject ->
                    val token = orderResultObject.optString("token")
                    // orderId and paid are replaced per order, so later notifications refer to the
                    // latest order.
                    orderId = parentObject.optString("unionOrderId")
                    paid = false

                    // 第一步：初始化SDK
                    val projectId = payParam.extensionParams?.get("projectId") as Int
                    // extensionParams must hold projectId as an Int and isSandbox as a Boolean,
                    // since both are cast directly.
                    XStore.init(projectId, token)

                    val productId = payParam.productId.toString()
                    val isSandbox = payParam.extensionParams?.get("isSandbox") as Boolean
                    // Only the sandbox flag and, in the project settings, the union order id are
                    // set; all other options are null.
                    val paymentOptions = PaymentOptions(
                        null,
                        null,
                        null,
                        isSandbox,
                        PaymentProjectSettings(null, null, null, null, orderId, null),
                        null
                    )
                    // 订单创建后打开支付页面
                    XStore.createOrderByItemSku(object : CreateOrderCallback {
                        // The response token becomes the XPayments access token. Without a stored
                        // activity the screen is not opened and no result follows.
                        override fun onSuccess(response: CreateOrderResponse) {
                            val currentActivity = activity ?: return
                            val intent = XPayments.createIntentBuilder(currentActivity)
                                .accessToken(AccessToken(response.token))
                                .isSandbox(isSandbox)
                                .build()
                            currentActivity.startActivityForResult(intent, 1092)
                        }

                        override fun onError(throwable: Throwable?, errorMessage: String?) {
                            // Order creation failure reports 12102 with the union order id.
                            payCallback?.payResult(XsollaChannelType.XSOLLA_STORE, 12102, orderId)
                        }
                    }, productId, paymentOptions)
                }
            }, { errorCode: Int?, errorMsg: Throwable? ->
                payCallback?.payResult(enumInterface, errorCode, errorMsg?.message)
            })
        }
    }

    /**
     * 验证通知成功
     */
    private fun notifyPaySuccess() {
        payCallback?.payResult(XsollaChannelType.XSOLLA_STORE, 18211, orderId)
    }

    /**
     * 支付结果确认
     */
    private fun notifyPayResult() {
        // If paid is true this gives 18211 with the order id, as notifyPaySuccess does; otherwise
        // it gives 18210 with an empty string.
        if (paid == true) {
            payCallback?.payResult(XsollaChannelType.XSOLLA_STORE, 18211, orderId)
        } else {
            payCallback?.payResult(XsollaChannelType.XSOLLA_STORE, 18210, "")
        }
    }

    private fun notifyPayUnknown() {
        payCallback?.payResult(XsollaChannelType.XSOLLA_STORE, 12102, orderId)
    }
}
