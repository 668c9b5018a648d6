package com.talletra.union.pay

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.game.host.GameHost
import com.obrelin.googlepay.GoogleChannelCore
import com.obrelin.googlepay.GoogleChannelType
import com.obrelin.payframework.api.PayComponentManager
import com.obrelin.xsolla.XsollaChannelCore
import com.obrelin.xsolla.XsollaChannelType
import com.talletra.lyOverseas.ChannelConfig
import com.talletra.lyOverseas.LyChanneltype
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.middle.EnvironmentEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.PurchasesUpdatedListener
import com.obrelin.base.ui.LyProgressDialog
import com.talletra.sdk.common.callback.PayStateCall
import com.xsolla.android.payments.PayStationActivity
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer.start()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun cores() = field(PayComponentManager.getInstance(), "cores") as Map<*, *>

    private val results = mutableListOf<String>()

    /** The init map LyOverseasPlatform.doInit gives channelInit. */
    private fun gameParams() = hashMapOf<String, Any>("LY_APP_ID" to "YOUR_LY_APP_ID", "LY_GUEST_ENABLE" to true,
        "LY_CHILD_ENABLE" to true, "LY_USER_CENTER" to true, "LAI_GU_PACK_KEY" to "YOUR_LAI_GU_PACK_KEY",
        "CHANNEL_UNION_PAY" to true, "CHANNEL_FORMAL_ENVIRONMENT" to EnvironmentEnum.HONG_KONG,
        "CHANNEL_LANGUAGE" to LanguageEnum.ENGLISH, "LY_LANGUAGE_TYPE" to ChannelConfig.LY_ENGLISH.language(),
        "LY_DEBUG" to false, "CHANNEL_TEST_ENVIRONMENT" to false)

    /** The channel init of the game, then the pay manager's init again with a recorder of its results. */
    private fun initPay(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DSChannelManager.getInstance().channelInit(activity, "app-1", gameParams(), LyChanneltype.Ly)
        DSPayManager.instance.init(activity, null, object : PayStateCall() {
            override fun succeed() { results.add("succeed") }
            override fun fail(code: Int, msg: String) { results.add("fail $code $msg") }
            override fun extendFunc(code: Int?, msg: String) { results.add("extend $code $msg") }
        })
        GameHost.settle()
        return activity
    }

    /** The order map LyOverseasPlatform.doPay builds, as LoginCore hands it on. */
    private fun pay(productId: String, orderId: String, extra: Map<String, Any> = mapOf("pay_type" to "google")) {
        DSPayManager.instance.pay(hashMapOf<String, Any>("CHANNEL_AMOUNT" to "0.99", "CHANNEL_APP_ORDER_ID" to orderId,
            "CHANNEL_PRODUCT_NAME" to "gems", "CHANNEL_PRODUCT_ID" to productId, "CHANNEL_NOTIFY_URL" to "",
            "CHANNEL_CURRENCY_CODE" to "USD", "skuId" to productId, "pay_is_debug" to false, "CHANNEL_SIGN" to "s") + extra)
        GameHost.settle()
    }

    /** Test-only: the Google core's client answers as paid. */
    private fun paidStore(activity: Activity, product: String): PaidStore {
        val core = cores()[GoogleChannelType.GOOGLE]!!
        val store = PaidStore(field(core, "purchasesUpdatedListener") as PurchasesUpdatedListener, activity.packageName).setProduct(product)
        core.javaClass.getDeclaredField("billingClient").apply { isAccessible = true }.set(core, store)
        return store
    }

    @Test
    fun initRegistersBothPayTypesAndConnectsBilling() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DSChannelManager.getInstance().channelInit(activity, "key", gameParams(), LyChanneltype.Ly)
        GameHost.settle()

        assertEquals(listOf(GoogleChannelType.GOOGLE, XsollaChannelType.XSOLLA_STORE), cores().keys.toList())
        val google = cores()[GoogleChannelType.GOOGLE]
        assertTrue(google is GoogleChannelCore && cores()[XsollaChannelType.XSOLLA_STORE] is XsollaChannelCore)
        // the store is not on this machine: the connection was tried, failed, and a retry waits
        assertFalse((field(google!!, "billingClient") as BillingClient).isReady)
        assertEquals(2000L, field(google, "retryDelay"))
    }

    @Test
    fun googlePayEndsUnpaidWithoutTheStore() {
        initPay()
        pay("gem_60", "o-1")
        assertEquals(listOf("fail 18204 Connecting to the server..."), results)
    }

    @Test
    fun paidStoreGivesReceiptConsumeAndSuccess() {
        val activity = initPay()
        val store = paidStore(activity, "gem_60")
        pay("gem_60", "o-2")
        assertEquals(listOf("succeed"), results)
        assertTrue(store.owned.isEmpty())
        // the pay dialog was shown and is closed
        assertTrue(ShadowDialog.getLatestDialog() is LyProgressDialog && !ShadowDialog.getLatestDialog().isShowing)

        // a receipt for a product the server made no order for is refused, and kept for a replay
        store.setProduct("gem_other")
        pay("gem_120", "o-3")
        assertEquals("fail 600404 no unpaid order for this receipt", results.last())
        assertEquals(1, store.owned.size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unconsumedPurchaseIsReplayedAndConsumedBeforeTheNextPay() {
        val activity = initPay()
        val store = paidStore(activity, "gem_60")
        store.consumeCode = BillingResponseCode.ERROR
        pay("gem_60", "o-4")
        assertEquals(listOf("fail 18206 "), results)
        assertEquals(1, store.owned.size)

        store.consumeCode = BillingResponseCode.OK
        pay("gem_60", "o-5")
        // the old purchase went to the server again and was consumed without a result; the new one paid
        assertEquals(listOf("fail 18206 ", "succeed"), results)
        assertTrue(store.owned.isEmpty())
    }

    @Test
    fun xsollaPayEndsCancelledAtThePayStation() {
        val activity = initPay()
        pay("sword", "o-6", mapOf("pay_type" to "xsolla", "xsolla_project_id" to "7", "openId" to "open-1"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PayStationActivity::class.java.name, started.intent.component?.className)
        // Android's part: the pay station runs and its result goes back to the app
        val station = Robolectric.buildActivity(PayStationActivity::class.java, started.intent).create().get()
        DSChannelManager.getInstance().onActivityResult(started.requestCode, shadowOf(station).resultCode, shadowOf(station).resultIntent)
        GameHost.settle()
        assertEquals(listOf("fail 18210 "), results)
    }
}
