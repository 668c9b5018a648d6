/*
 * Connects an Android activity to Google Play Billing for one-time in-app products, so the pay
 * framework can run purchases, replay unfinished purchases and list product prices. initCore
 * builds the BillingClient, and the connection listener reconnects with a doubling delay. payCore
 * first replays owned purchases through queryPurchases, and only then queries the product, asks a
 * server for an order id and launches the billing flow. Every PURCHASED result, new or replayed,
 * is sent as a receipt through the framework's reporter and is consumed once the server accepts
 * it. The shared purchases list and the observed supplementCount track outstanding consumes; when
 * the count reaches zero, the observer either runs the pending queryCallback or reports code
 * 24246.
 */
package com.obrelin.googlepay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.google.gson.Gson
import com.obrelin.payframework.business.CallbackCoreBusiness
import com.obrelin.payframework.business.EnumInterface
import com.obrelin.payframework.business.FillOrderCoreBusiness
import com.obrelin.payframework.business.FinishOrderCoreBusiness
import com.obrelin.payframework.business.InitStateCall
import com.obrelin.payframework.business.LifeInnerCoreBusiness
import com.obrelin.payframework.business.QueryProductCoreBusiness
import com.obrelin.payframework.call.PayCallback
import com.obrelin.payframework.ex.FOREIGN_BASE_URL
import com.obrelin.payframework.ex.PAY_BASE_URL
import com.obrelin.payframework.model.PayParam
import com.obrelin.payframework.ui.ForeignPayDialogHelper
import com.obrelin.payframework.utils.DataReportUtils
import com.obrelin.payframework.utils.isNull
import org.json.JSONObject
import kotlin.math.min
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Keeps all of its state in mutable fields. payCore, startFillOrder, finishOrder and the billing
 * callbacks all read and overwrite the same session, payParam, payCallback and purchases.
 */
class GoogleChannelCore : LifeInnerCoreBusiness, FillOrderCoreBusiness,
    FinishOrderCoreBusiness, CallbackCoreBusiness, QueryProductCoreBusiness {
    /**
     * Stays null until initCore runs. payCore throws if it is still null, and queryProductDetail
     * dereferences it with !!.
     */
    private var billingClient: BillingClient? = null

    /**
     * Picks the receipt endpoint: a non-empty value uses the FOREIGN_BASE_URL order route, and
     * null or empty uses the PAY_BASE_URL union route. It is also sent as the receipt field
     * "session", with "" when null. The setup callback skips the replay query while
     * isNull(session) holds.
     */
    private var session: String? = null

    /**
     * Holds the last PayParam given to payCore. Receipts take appId and openid from it; while it
     * is null, they send "".
     */
    private var payParam: PayParam? = null

    /**
     * Taken from the latest PayParam. It hosts the progress dialog and launchBillingFlow, and no
     * flow is launched while it is null.
     */
    private var activity: Activity? = null

    private var payCallback: PayCallback? = null

    /**
     * Set by payCore and cleared by finishOrder and by queryPurchases(null). The observer reads it
     * to decide whether to report 24246 when a countdown ends with purchases still listed.
     */
    private var payInProgress = false

    /**
     * Gets succeed only once, on the first OK setup; see initialized.
     */
    private var initStateCall: InitStateCall? = null

    /**
     * Continuation that queryPurchases stores when the purchase query answers. The observer runs
     * it when supplementCount reaches zero and purchases is empty. finishOrder clears it.
     */
    private var queryCallback: (() -> Unit)? = null

    /**
     * Receipt sender from the framework, called with url, params, success, error(code, throwable),
     * and a flag that is true for live purchases and false for replays. It is set by payCore or
     * preFillOrder; until then the safe call sends no receipt.
     */
    private var reporter: ((
        String,
        HashMap<String, Any>,
        (String) -> Unit,
        (Int, Throwable) -> Unit,
        Boolean
    ) -> Unit)? = null


    /**
     * Reporter error code that ends the payment through notifyPayFinished (24245) instead of a
     * consume or an error report.
     */
    private val cancelCode = 600300


    /**
     * Property delegate that acts only when supplementCount is assigned 0. With an empty purchases
     * list it runs queryCallback; otherwise it reports 24246 if a payment is in progress.
     * afterChange runs on every assignment, so assigning 0 again fires it again.
     */
    private class SupplementCountObserver(init: Int, private val core: GoogleChannelCore) :
        ObservableProperty<Int>(init) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (newValue == 0) {
                // Example: a replay finds two purchases and both consumes succeed, so the count
                // goes 2 to 1 to 0, the list is empty and the stored product query runs.
                if (core.purchases.size <= 0) {
                    core.queryCallback?.invoke()
                } else {
                    if (core.payInProgress) {
                        core.payCallback?.payResult(
                            GoogleChannelType.GOOGLE,
                            24246,
                            ""
                        )
                    }
                }
            }
        }
    }

    /**
     * Delay in ms before the next startConnection. scheduleReconnect doubles it up to 900000, and
     * a successful setup resets it to 1000.
     */
    private var retryDelay = RECONNECT_TIMER_START_MILLISECONDS
    private val mainHandler = Handler(Looper.getMainLooper())

    //补单记录集合
    private val purchases = ArrayList<Purchase>()

    /**
     * Starts at -1, and queryPurchases resets it to -1 before each count. The observer ignores
     * every value but 0, so only a countdown from purchases.size reaches its logic.
     */
    private var supplementCount: Int by SupplementCountObserver(-1, this)
    /**
     * True until the first OK setup. It marks that initStateCall has not yet been told succeed.
     */
    private var initialized = true

    /**
     * Reused for every replay query. Only INAPP purchases are listed, so subscriptions are never
     * replayed.
     */
    private val queryPurchasesParams = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.INAPP)
        .build()

    //google接口回调
    //google接口结果回调
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult,
                                              purchases: MutableList<Purchase>? ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Each returned PURCHASED purchase is first added to the shared list, with contains
            // dropping repeats; a pending one is not listed. Then each one is handled: PURCHASED
            // goes to the server, and any other state reports 12107.
            if (purchases != null) {
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !this.purchases.contains(purchase)) {
                        this.purchases.add(purchase)
                    }
                }
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val payParams: HashMap<String, Any> =
                            HashMap()
                        val productId = StringBuilder()
                        val jsonObject = JSONObject()
                        jsonObject.put("packageName", purchase.packageName)
                        // Joins all product ids with commas; for example, products [a, b] give
                        // "a,b". The same string goes into the receipt JSON and into the productId
                        // field.
                        for (i in purchase.products.indices) {
                            productId.append(purchase.products[i])
                            if (i != purchase.products.size - 1) {
                                productId.append(",")
                            }
                        }
                        jsonObject.put("productId", productId.toString())
                        jsonObject.put("token", purchase.purchaseToken)
                        // receiptData is the JSON text holding packageName, productId and the
                        // purchase token.
                        payParams["receiptData"] = jsonObject.toString()
                        payParams["productId"] = productId.toString()
                        payParams["session"] = if (session == null) "" else session!!
                        payParams["appId"] = payParam?.appId ?: ""
                        payParams["openid"] = payParam?.openid ?: ""
                        val url =
                            if (!session.isNullOrEmpty()) {
                                FOREIGN_BASE_URL.plus("/order/receipt/googlepay")
                            } else {
                                PAY_BASE_URL.plus("/union_order/receipt/googlepay")
                            }
                        // The flag true marks a live purchase. Acceptance consumes with
                        // notification, cancelCode ends the payment, and any other error goes to
                        // handleConsumeError with notify set.
                        reporter?.invoke(
                            url,
                            payParams,
                            {
                                consumeOrRetryPurchase(true, purchase)
                            },
                            { errorCode, throwable ->
                                if (errorCode == cancelCode) {
                                    notifyPayFinished()
                                } else {
                                    handleConsumeError(true, purchase, errorCode, throwable)
                                }
                            },
                            true
                        )
                    } else {
                        payCallback?.payResult(
                            GoogleChannelType.GOOGLE,
                            12107,
                            null
                        )
                    }
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled billing flow reports 18210 and leaves the purchases list untouched.
            payCallback?.payResult(GoogleChannelType.GOOGLE, 18210, null)
        } else {
            // Any other response is logged through DataReportUtils and reported as 18208 with the
            // BillingResult text.
            DataReportUtils.addChannelPayError(
                "GooglePay",
                billingResult.toString(),
                "initCore"
            )
            payCallback?.payResult(
                GoogleChannelType.GOOGLE,
                18208,
                "Purchase failed for reason $billingResult"
            )
        }
    }

    /**
     * The same listener serves every connection attempt, including the delayed retries that
     * scheduleReconnect posts.
     */
    private val connectionListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            scheduleReconnect()
        }

        override fun onBillingSetupFinished(result: BillingResult) {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                retryDelay = RECONNECT_TIMER_START_MILLISECONDS
                // Only the first OK setup calls succeed; later reconnections can only trigger a
                // replay.
                if (initialized) {
                    initStateCall?.succeed()
                }
                initialized = false
                // Without a session, a connection runs no replay query; startFillOrder or payCore
                // must supply a session first.
                if (isNull(session)) {
                    return
                }
                // Passing null clears payInProgress and leaves no continuation to run after the
                // replay.
                queryPurchases(null)
            } else {
                scheduleReconnect()
            }
        }
    }

    /**
     * Consumes every listed purchase without sending receipts and counts supplementCount down from
     * purchases.size. A failed consume keeps its purchase in the list but still counts down.
     * Clearing queryCallback and payInProgress first means that reaching zero runs nothing and
     * reports nothing.
     */
    override fun finishOrder() {
        queryCallback = null
        payInProgress = false
        // With an empty list this assigns 0 at once, and the observer fires with nothing to do.
        supplementCount = purchases.size
        for (purchase in purchases) {
            billingClient?.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { billingResult, _ ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchases.remove(purchase)
                }
                --supplementCount
            }
        }
    }

    /**
     * Builds the client with pending purchases enabled for one-time products and routes purchase
     * updates to purchasesUpdatedListener. The result of startConnection arrives in
     * connectionListener.
     */
    override fun initCore(activity: Activity, initStateCall: InitStateCall) {
        this.initStateCall = initStateCall
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .setListener(purchasesUpdatedListener)
            .build()
        billingClient?.startConnection(connectionListener)
    }

    /**
     * Checks skuId, then the client, then readiness. It next replays owned purchases, and only
     * when that replay ends with nothing left, finds nothing owned or fails does it query the
     * product and create the order.
     */
    override fun payCore(
        needCreateOrder: Boolean,
        enumInterface: EnumInterface,
        payParam: PayParam,
        createOrderMap: Map<String, Any>?,
        payCallback: PayCallback?,
        report: (String, HashMap<String, Any>, (String) -> Unit, (Int, Throwable) -> Unit, Boolean) -> Unit,
        channelServerCreateChannelOrder: (
            Map<String, Any>,
            success: (msg: String) -> Unit,
            error: (code: Int, e: Throwable) -> Unit
        ) -> Unit,
        payServerCreateChannelOrder: (
            Map<String, Any>,
            success: (msg: String) -> Unit,
            error: (code: Int, e: Throwable) -> Unit
        ) -> Unit
    ) {
        payInProgress = true
        // Returning here leaves payInProgress true, with reporter and payCallback unchanged.
        if (!needCreateOrder) return
        reporter = report
        this.payCallback = payCallback
        if (isNull(payParam.skuId)) {
            DataReportUtils.addChannelPayError("GooglePay", "skuId is null", payParam)
            payCallback?.payResult(
                enumInterface,
                18205,
                "skuId is null!"
            )
            return
        }
        if (billingClient == null) {
            DataReportUtils.addChannelPayError("GooglePay", "billingClient is null")
            // A missing client throws instead of reporting through payCallback.
            throw Throwable(NullPointerException("Please initialize the SDK first"))
        }
        val isReady = billingClient!!.isReady
        // When the client is not ready, this only reports 18204; reconnection is left to
        // connectionListener.
        if (!isReady) {
            payCallback?.payResult(
                enumInterface,
                18204,
                "Connecting to the server..."
            )
        } else {
            // These are stored before queryPurchases, so receipts sent during the replay already
            // use this payment's session and params.
            session = payParam.session
            this.payParam = payParam
            activity = payParam.activity
            ForeignPayDialogHelper.startProgressDialog(activity)
            // The lambda becomes queryCallback, so the product query waits until all replayed
            // purchases are consumed.
            queryPurchases {
                val skuList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
                val skuId = payParam.skuId
                if (skuId != null) {
                    skuList.add(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(skuId)
                            .setProductType(BillingClient.ProductType.INAPP).build()
                    )
                }
                val productDetailsParams =
                    QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
                billingClient!!.queryProductDetailsAsync(productDetailsParams) { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // An empty product list reports 18202 and creates no order.
                        if (skuDetailsList.productDetailsList.isEmpty()) {
                            DataReportUtils.addChannelPayError(
                                "GooglePay",
                                "skuDetailsList.size <= 0;Goods is empty"
                            )
                            payCallback?.payResult(
                                enumInterface,
                                18202,
                                "Goods is empty"
                            )
                        } else {
                            // With a null createOrderMap nothing further happens. A non-empty
                            // session picks the channel-server creator and any other session picks
                            // the pay-server creator, matching the receipt URL choice.
                            if (createOrderMap != null) {
                                if (!session.isNullOrEmpty()) {
                                    createOrderAndPay(
                                        createOrderMap,
                                        channelServerCreateChannelOrder,
                                        skuDetailsList.productDetailsList
                                    )
                                } else {
                                    createOrderAndPay(
                                        createOrderMap,
                                        payServerCreateChannelOrder,
                                        skuDetailsList.productDetailsList
                                    )
                                }
                            }
                        }
                    } else {
                        // A failed product query stops the progress dialog, logs the result and
                        // reports 18203.
                        ForeignPayDialogHelper.stopProgressDialog()
                        DataReportUtils.addChannelPayError(
                            "GooglePay",
                            billingResult.toString(),
                            "payCore"
                        )
                        payCallback?.payResult(
                            enumInterface,
                            18203,
                            "The query fails for reason :$billingResult"
                        )
                    }
                }
            }
        }
    }

    override fun preFillOrder(
        enumInterface: EnumInterface,
        report: (String, HashMap<String, Any>, (String) -> Unit, (Int, Throwable) -> Unit, Boolean) -> Unit
    ) {
        // Only stores the reporter, so a later startFillOrder can send receipts.
        reporter = report
    }

    override fun onResume() {
    }

    /**
     * Queries every id as INAPP and passes the answer to onProductDetailsResult. initCore must
     * have run first, because the client is dereferenced with !!.
     */
    override fun queryProductDetail(skuIdList: List<String>) {
        val skuList: MutableList<QueryProductDetailsParams.Product> = java.util.ArrayList()
        for (skuId in skuIdList) {
            skuList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(skuId)
                    .setProductType(BillingClient.ProductType.INAPP).build()
            )
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build()
        billingClient!!.queryProductDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            onProductDetailsResult(
                billingResult,
                skuDetailsList
            )
        }
    }

    /**
     * Replaces the callback that receives every later result, including replay and product-list
     * results.
     */
    override fun setCallback(payCallback: PayCallback) {
        this.payCallback = payCallback
    }

    /**
     * Sets the session, then replays with no continuation, which also clears payInProgress.
     */
    override fun startFillOrder(session: String) {
        this.session = session
        queryPurchases(null)
    }

    /**
     * Ends the payment with code 24245 and an empty message.
     */
    private fun notifyPayFinished() {
        payCallback?.payResult(GoogleChannelType.GOOGLE, 24245, "")
    }

    /**
     * The current delay is used before doubling: retries wait 1000, 2000, 4000 ms and so on, up to
     * 900000.
     */
    private fun scheduleReconnect() {
        mainHandler.postDelayed({
            billingClient?.startConnection(connectionListener)
        }, retryDelay)
        retryDelay = min(retryDelay * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    /**
     * Consumes the token of a purchase accepted during a live payment. On OK it reports 18211 when
     * notify is set and removes the purchase from the list. On failure it logs and reports 18206,
     * and the purchase stays listed. Either way supplementCount drops by one.
     */
    private fun consumeOrRetryPurchase(notify: Boolean, purchase: Purchase?) {
        billingClient?.consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(purchase?.purchaseToken!!).build()
        ) { billingResult, _ ->
            var a1 = supplementCount
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (notify) {
                    payCallback?.payResult(GoogleChannelType.GOOGLE, 18211, "")
                }
                purchase?.let { purchases.remove(it) }
            } else {
                DataReportUtils.addChannelPayError(
                    "GooglePay",
                    billingResult.toString(),
                    "Boolean.finishOrder"
                )
                if (notify) {
                    payCallback?.payResult(
                        GoogleChannelType.GOOGLE,
                        18206,
                        ""
                    )
                }
            }
            // The count read at the start of the callback is written back one lower, so the
            // assignment that reaches 0 triggers SupplementCountObserver.
            a1 -= 1
            supplementCount = a1
        }
    }

    /**
     * Reporter code 600210 leads to a consume, the same as acceptance. Any other code is reported
     * with its message when notify is set, then counted down without consuming, so the purchase
     * stays listed for the next replay.
     */
    private fun handleConsumeError(
        notify: Boolean,
        purchase: Purchase?,
        errorCode: Int,
        throwable: Throwable
    ) {
        if (errorCode == 600210) {
            consumePurchase(notify, purchase)
        } else {
            if (notify) {
                payCallback?.payResult(
                    GoogleChannelType.GOOGLE,
                    errorCode,
                    throwable.message
                )
            }
            --supplementCount
        }
    }

    /**
     * Calls the chosen order creator. On success it reads unionOrderId from the JSON reply, where
     * optString gives "" when the field is absent. It then launches one billing flow for all
     * product details, with that id attached as the account id. The outcome arrives in
     * purchasesUpdatedListener.
     */
    private fun createOrderAndPay(
        createOrderParam: Map<String, Any>,
        channelServerCreateChannelOrder: (
            Map<String, Any>, success: (msg: String) -> Unit, error: (code: Int, e: Throwable) -> Unit
        ) -> Unit,
        skuDetailsList: List<ProductDetails>
    ) {
        channelServerCreateChannelOrder(
            createOrderParam,
            { msg ->
                val unionOrderId = JSONObject(msg).optString("unionOrderId")
                // Without an activity no flow is launched and nothing is reported.
                activity?.let {
                    val productDetailsParamsList =
                        java.util.ArrayList<BillingFlowParams.ProductDetailsParams>()
                    for (skuDetails in skuDetailsList) {
                        productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .build()
                        )
                    }
                    val flowParams =
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(
                            productDetailsParamsList
                        ).setObfuscatedAccountId(unionOrderId).build()


                    billingClient?.launchBillingFlow(it, flowParams)
                }
            },
            { code, throwable ->
                payCallback?.payResult(
                    GoogleChannelType.GOOGLE,
                    code, throwable.message ?: ""
                )
            })
    }

    /**
     * Lists owned INAPP purchases, merges the purchased ones into the shared list and sends every
     * listed purchase as a non-notifying receipt. The continuation is stored only when the query
     * answers.
     * If the client is null or not ready, nothing runs and the continuation is never called.
     */
    private fun queryPurchases(function: (() -> Unit)?) {
        if (function == null) {
            payInProgress = false
        }
        if (billingClient != null && billingClient!!.isReady) {
            billingClient?.queryPurchasesAsync(
                queryPurchasesParams
            ) { billingResult, list ->
                this.queryCallback = function
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The count is reset before anything else. If the query fails or finds
                    // nothing, the observer stays idle and the continuation is called directly
                    // below.
                    supplementCount = -1
                    if (list.size > 0) {
                        // Pending purchases are not listed, so they send no receipt.
                        for (purchase in list) {
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !this.purchases.contains(purchase)) {
                                this.purchases.add(purchase)
                            }
                        }
                        // The count covers the whole list, including purchases left from earlier
                        // failed consumes. For example, one new purchase and one left over give
                        // two receipts and a count of 2.
                        supplementCount = purchases.size
                        for (purchase in purchases) {
                            val productId = StringBuilder()
                            val payParams = HashMap<String, Any>()
                            val jsonObject = JSONObject()
                            jsonObject.put("packageName", purchase.packageName)
                            for (i in purchase.products.indices) {
                                productId.append(purchase.products[i])
                                if (i != purchase.products.size - 1) {
                                    productId.append(",")
                                }
                            }
                            jsonObject.put("productId", productId.toString())
                            jsonObject.put("token", purchase.purchaseToken)
                            payParams["receiptData"] = jsonObject.toString()
                            payParams["productId"] = productId.toString()
                            payParams["session"] = if (session == null) "" else session!!
                            payParams["appId"] = payParam?.appId ?: ""
                            payParams["openid"] = payParam?.openid ?: ""
                            val url =
                                if (!session.isNullOrEmpty()) {
                                    FOREIGN_BASE_URL.plus("/order/receipt/googlepay")
                                } else {
                                    PAY_BASE_URL.plus("/union_order/receipt/googlepay")
                                }
                            // The flag false marks a replay. Acceptance consumes silently,
                            // cancelCode reports 24245, and other errors go to handleConsumeError
                            // without notification.
                            reporter?.invoke(
                                url,
                                payParams,
                                {
                                    consumePurchase(false, purchase)
                                },
                                { errorCode, throwable ->
                                    if (errorCode == cancelCode) {
                                        notifyPayFinished()
                                    } else {
                                        handleConsumeError(false, purchase, errorCode, throwable)
                                    }
                                },
                                false
                            )
                        }
                    } else {
                        // Nothing is owned, so the continuation runs at once.
                        function?.invoke()
                    }
                } else {
                    // A failed query also runs the continuation, so the payment goes ahead without
                    // a replay.
                    function?.invoke()
                }
            }
        }
    }

    /**
     * Behaves like consumeOrRetryPurchase but reads the client once into a local. If the client is
     * null it does nothing, so supplementCount is not counted down.
     */
    private fun consumePurchase(
        notify: Boolean,
        purchase: Purchase?
    ) {
        val billingClient = billingClient
        if (billingClient != null) {
            billingClient.consumeAsync(
                (ConsumeParams.newBuilder().setPurchaseToken(purchase?.purchaseToken!!).build())
            ) { billingResult, _ ->
                var a1 = supplementCount
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (notify) {
                        payCallback?.payResult(GoogleChannelType.GOOGLE, 18211, "")
                    }
                    purchase?.let { purchases.remove(it) }
                } else {
                    DataReportUtils.addChannelPayError(
                        "GooglePay",
                        billingResult.toString(),
                        "Boolean.finishOrder"
                    )
                    if (notify) {
                        payCallback?.payResult(
                            GoogleChannelType.GOOGLE,
                            18206,
                            ""
                        )
                    }
                }
                a1 -= 1
                supplementCount = a1
            }

        }
    }

    //查询商品详情回调
    private fun onProductDetailsResult(
        billingResult: BillingResult,
        skuDetailsList: QueryProductDetailsResult
    ) {
        // Builds one map per product with productId, name and description. The price fields come
        // from the first one-time offer; for example, a price of 1.99 gives "1990000" micros. The
        // list is sent as a JSON array with code 18212; a failed query reports 18203 instead.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            payCallback?.payResult(
                GoogleChannelType.GOOGLE,
                18203,
                "The query fails for reason :$billingResult"
            )
            return
        }
        val iabSkuList = ArrayList<HashMap<String, String>>()
        for (skuDetails in skuDetailsList.productDetailsList) {
            val skuDetailsData = HashMap<String, String>()
            skuDetailsData["productId"] = skuDetails.productId
            skuDetailsData["localizedName"] = skuDetails.name
            skuDetailsData["localizedDescription"] = skuDetails.description
            val oneTimePurchaseOfferDetailsList = skuDetails.oneTimePurchaseOfferDetailsList
            if (oneTimePurchaseOfferDetailsList != null) {
                // Only the first offer supplies prices. Products without offer details get only
                // the three text fields.
                val oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetailsList[0]
                if (oneTimePurchaseOfferDetails != null) {
                    skuDetailsData["price"] = oneTimePurchaseOfferDetails.priceAmountMicros.toString()
                    skuDetailsData["localizedPrice"] = oneTimePurchaseOfferDetails.formattedPrice
                    skuDetailsData["currencyCode"] = oneTimePurchaseOfferDetails.priceCurrencyCode
                }
            }
            iabSkuList.add(skuDetailsData)
        }
        payCallback?.payResult(
            GoogleChannelType.GOOGLE,
            18212,
            Gson().toJson(iabSkuList)
        )
    }

}
