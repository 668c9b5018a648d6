package com.talletra.union.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.game.host.GameHost
import com.obrelin.base.ui.LyProgressDialog
import com.obrelin.googlepay.GoogleChannelCore
import com.obrelin.googlepay.GoogleChannelType
import com.obrelin.payframework.api.PayComponentManager
import com.obrelin.xsolla.XsollaChannelCore
import com.obrelin.xsolla.XsollaChannelType
import com.talletra.lyOverseas.GameTestBase
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.widget.LoadingDialogHelper
import com.xsolla.android.payments.PayStationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/** Union pay as the game pays: GameActivity.doPay, through the channel to DSPayManager. */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest : GameTestBase() {
    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun cores() = field(PayComponentManager.getInstance(), "cores") as Map<*, *>

    private fun pay(productId: String, orderId: String) =
        command("""doPay {"amount":"0.99","orderId":"$orderId","productName":"gems","productId":"$productId","channelSign":"s"}""")

    /** OnPay's msg and content, and whether a loading dialog is still shown. */
    private fun payResult() = last("SDKMain.OnPay").run { optString("msg") + " " + optString("content") } +
        (if (ShadowDialog.getLatestDialog()?.isShowing == true) " loading" else "")

    /** Test-only: the Google core's client answers as paid. */
    private fun paidStore(product: String): PaidStore {
        val core = cores()[GoogleChannelType.GOOGLE]!!
        val store = PaidStore(field(core, "purchasesUpdatedListener") as PurchasesUpdatedListener, activity.packageName).setProduct(product)
        core.javaClass.getDeclaredField("billingClient").apply { isAccessible = true }.set(core, store)
        return store
    }

    @Test
    fun initRegistersBothPayTypesAndConnectsBilling() {
        assertEquals(listOf(GoogleChannelType.GOOGLE, XsollaChannelType.XSOLLA_STORE), cores().keys.toList())
        val google = cores()[GoogleChannelType.GOOGLE]
        assertTrue(google is GoogleChannelCore && cores()[XsollaChannelType.XSOLLA_STORE] is XsollaChannelCore)
        // the store is not on this machine: the connection was tried, failed, and a retry waits
        assertFalse((field(google!!, "billingClient") as BillingClient).isReady)
        assertEquals(2000L, field(google, "retryDelay"))
    }

    @Test
    fun googlePayEndsUnpaidWithoutTheStore() {
        logIn()
        pay("gem_60", "o-1")
        assertEquals("failed 18204", payResult())
    }

    @Test
    fun paidStoreGivesReceiptConsumeAndSuccessOrTheCancel() {
        logIn()
        val store = paidStore("gem_60")
        pay("gem_60", "o-2")
        assertEquals("success 0", payResult())
        assertTrue(store.owned.isEmpty() && ShadowDialog.getLatestDialog() is LyProgressDialog)

        // the player's cancel in the store is a failure with Google's cancel code
        store.cancel = true
        pay("gem_60", "o-3")
        assertEquals("failed 18210", payResult())
        store.cancel = false

        // a receipt for a product the server made no order for is refused, and kept for a replay
        store.setProduct("gem_other")
        pay("gem_120", "o-4")
        assertEquals("failed 600404", payResult())
        assertEquals(1, store.owned.size)
    }

    @Test
    fun unconsumedPurchaseIsReplayedAndConsumedBeforeTheNextPay() {
        logIn()
        val store = paidStore("gem_60")
        store.consumeCode = BillingResponseCode.ERROR
        pay("gem_60", "o-5")
        assertEquals("failed 18206", payResult())
        assertEquals(1, store.owned.size)

        store.consumeCode = BillingResponseCode.OK
        pay("gem_60", "o-6")
        // the old purchase went to the server again and was consumed without a result; the new one paid
        assertEquals("success 0", payResult())
        assertEquals(2, sent.count("SDKMain.OnPay"))
        assertTrue(store.owned.isEmpty())

        // a purchase still pending in the store is no receipt yet: it stays the store's, the pay goes ahead
        store.owned.add(Purchase("""{"packageName":"${activity.packageName}","productId":"gem_60","purchaseToken":"pending-1","purchaseState":4}""", ""))
        pay("gem_60", "o-8")
        assertEquals("success 0", payResult())
        assertEquals(1, store.owned.size)
    }

    @Test
    fun loadingStartedAndStoppedOnTheGamesThreadCloses() {
        // the game calls the SDK on its own thread, and a pay may end before the loading shows
        thread {
            LoadingDialogHelper.startProgressDialog(activity)
            LoadingDialogHelper.stopProgressDialog()
        }.join()
        GameHost.settle()
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun xsollaPayEndsCancelledAtThePayStation() {
        logIn()
        // doPay always names Google: a game pays with Xsolla through the channel's pay
        DSChannelManager.getInstance().channelPay(hashMapOf<String, Any>("CHANNEL_AMOUNT" to "0.99",
            "CHANNEL_APP_ORDER_ID" to "o-7", "CHANNEL_PRODUCT_NAME" to "sword", "CHANNEL_PRODUCT_ID" to "sword",
            "skuId" to "sword", "pay_type" to "xsolla", "xsolla_project_id" to "7", "openId" to "open-1"))
        GameHost.settle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PayStationActivity::class.java.name, started.intent.component?.className)
        // Android's part: the pay station runs and its result goes back to the game's activity
        val station = Robolectric.buildActivity(PayStationActivity::class.java, started.intent).create().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(station).resultCode, shadowOf(station).resultIntent)
        GameHost.settle()
        assertEquals("failed 18210", payResult())
    }
}
