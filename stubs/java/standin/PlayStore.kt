/*
 * Stand-in for Google Play's billing service (the Play Store app, which this host lacks), in place
 * of the BillingClient of the Google pay core (GoogleChannelCore), with only what that core calls:
 * it connects, owns no purchase, answers the products asked for, and ends every billing flow
 * unpaid, as the player cancelling (USER_CANCELED). The start (GameHost) installs it; the tests
 * keep their own store.
 */
package standin

import android.app.Activity
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.obrelin.googlepay.GoogleChannelType
import com.obrelin.payframework.api.PayComponentManager

class PlayStore private constructor(private val updates: PurchasesUpdatedListener) : BillingClient() {
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), mutableListOf())

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        // zza(): the library's shrunk names of the params' product list and of a product's id
        val details = params.zza().map {
            val id = (it as QueryProductDetailsParams.Product).zza()
            constructor.newInstance("""{"productId":"$id","type":"inapp","title":"$id","name":"$id","description":"$id"}""")
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(details, emptyList()))
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        updates.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        return result(BillingResponseCode.OK)
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
        listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)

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

    companion object {
        private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }

        /**
         * Puts a PlayStore in place of the Google pay core's client, once the channel's init made the
         * core (as PayJobsTest puts its paid store), and connects it.
         */
        @JvmStatic
        fun install() {
            val core = (field(PayComponentManager.getInstance(), "cores").get(PayComponentManager.getInstance()) as Map<*, *>)[GoogleChannelType.GOOGLE] ?: return
            if (field(core, "billingClient").get(core) is PlayStore) return
            val store = PlayStore(field(core, "purchasesUpdatedListener").get(core) as PurchasesUpdatedListener)
            field(core, "billingClient").set(core, store)
            store.startConnection(field(core, "connectionListener").get(core) as BillingClientStateListener)
        }
    }
}
