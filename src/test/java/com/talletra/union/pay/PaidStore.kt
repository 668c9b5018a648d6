/*
 * A BillingClient that answers every call at once from in-memory state: it is connected from the
 * start, it offers details for the one product id set by setProduct, and it turns each launched
 * flow into a purchase delivered to the PurchasesUpdatedListener it was built with. owned holds
 * the purchases not yet consumed and is what queryPurchasesAsync returns, so a purchase whose
 * consume fails stays there for the next query. consumeCode chooses the consume answer, cancel
 * turns launches into the player's cancel, and isFeatureSupported answers FEATURE_NOT_SUPPORTED
 * for every feature.
 */
package com.talletra.union.pay

import android.app.Activity
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * Test-only store that answers the billing connection as paid: ready at once, the product it is
 * asked for, a PURCHASED purchase for every launched flow (or the player's cancel, with cancel),
 * and consumes that answer consumeCode.
 * A test puts it in place of the real client of the Google channel core.
 */
class PaidStore(private val updates: PurchasesUpdatedListener, private val packageName: String) : BillingClient() {
    /**
     * Purchases still held; only an OK consume removes one, and tests may add their own, such as a
     * pending purchase.
     */
    val owned = mutableListOf<Purchase>()
    /**
     * The code every consume answers with; any value other than OK also keeps the purchase in
     * owned.
     */
    var consumeCode = BillingResponseCode.OK
    var cancel = false
    private var product = ""
    /**
     * Counts non-cancelled launches to number the tokens: the first purchase gets token-1, the
     * next token-2.
     */
    private var purchases = 0

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    /**
     * A copy of owned is handed over, so later consumes or additions do not change a list the
     * caller already holds.
     */
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), ArrayList(owned))

    /** Answers the product the test named with setProduct. */
    fun setProduct(productId: String) = apply { product = productId }

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // Reflection reaches ProductDetails' declared String constructor and makes it accessible;
        // the details are built from JSON naming the current product, whatever product the params
        // asked for.
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        val details = constructor.newInstance("""{"productId":"$product","type":"inapp","title":"t","name":"n","description":"d"}""")
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(listOf(details), emptyList()))
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // On cancel the launch itself returns OK and the cancel arrives through the listener as
        // USER_CANCELED with no purchases; nothing is added to owned and the token counter does
        // not move.
        if (cancel) return result(BillingResponseCode.OK).also { updates.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
        val purchase = Purchase("""{"packageName":"$packageName","productId":"$product","purchaseToken":"token-${++purchases}","purchaseState":0}""", "")
        // Added before the listener runs, so the purchase is already owned if the listener's
        // handling queries purchases.
        owned.add(purchase)
        updates.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
        return result(BillingResponseCode.OK)
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        // Removes every owned purchase with the consumed token, but only on OK; the listener
        // always gets consumeCode and the token.
        if (consumeCode == BillingResponseCode.OK) owned.removeAll { it.purchaseToken == params.purchaseToken }
        listener.onConsumeResponse(result(consumeCode), params.purchaseToken)
    }

    override fun endConnection() {}
    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = TODO()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = TODO()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = TODO()
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = TODO()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = TODO()
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = TODO()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = TODO()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = TODO()
}
