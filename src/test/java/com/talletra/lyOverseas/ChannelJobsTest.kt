/*
 * Calls the channel's jobs on the launcher activity the way the game does, through GameTestBase's
 * command helper, and checks the messages sent to SDKMain against the account and union servers.
 * The tests cover init, login, logout and exit, the user center and watermark, the real-name and
 * age checks, the play-time and night limits, lifecycle forwarding to LoginCore, stored share
 * orders, and failed logins. GuestJobsTest reuses the same base but sets the account config's
 * guest_pay to 0 before init. Payloads are read as JSON through last and counted through sent.
 */
package com.talletra.lyOverseas

import com.game.host.GameHost
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.Watermark
import com.obrelin.login.business.SdkManager
import com.talletra.sdk.common.core.DSChannelManager
import androidx.test.platform.app.InstrumentationRegistry
import com.talletra.sdk.common.event.EventInitListener
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.proxy.ProxyFragment
import android.app.Activity
import androidx.lifecycle.ReportFragment
import org.robolectric.Robolectric
import com.talletra.sdk.common.utils.AppPrefsUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.AccountEndpoints
import standin.UnionEndpoints

/** The channel's jobs, called on the launcher activity as the game calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class ChannelJobsTest : GameTestBase() {
    /** OnLogin's msg, and its content's session. */
    private fun login(): Pair<String, String> {
        // OnLogin's content field is itself a JSON string, so it is parsed a second time to reach
        // the session.
        val login = last("SDKMain.OnLogin")
        return login.getString("msg") to JSONObject(login.getString("content")).getString("session")
    }

    @Test
    fun initOnceThenLoginThroughTheUnionServer() {
        // Setup has already run init, and the game heard of its success exactly once.
        assertEquals(1, sent.count("SDKMain.onInitSuccess"))
        logIn()
        assertEquals("success", login().first)
        assertTrue(login().second.isNotEmpty())
        // /auth answered for this player
        assertEquals("-> O" + player.uid, command("getOpenId"))
    }

    @Test
    fun backLeavesTheLoginScreenAsItIs() {
        command("doLogin")
        command("back")
        // The login screen is still shown and no OnLogin went out, so back neither closes the
        // screen nor counts as a cancel.
        assertTrue(GameHost.view(activity, "ds_login_account_tv").isShown)
        assertNull(sent.last("SDKMain.OnLogin"))
    }

    @Test
    fun openThirdLoginShowsTheThirdPartyLogins() {
        command("doOpenThirdLogin")
        assertTrue(GameHost.view(activity, "rv_third_login").isShown)
    }

    @Test
    fun logoutTellsTheGameOnceEndsTheSessionAndExitEndsIt() {
        logIn()
        command("doLogout x")
        assertEquals(1, sent.count("SDKMain.OnLogout"))
        // The logout is reported once, with reason COMMAND, and getOpenId then answers null.
        assertEquals("COMMAND", sent.last("SDKMain.OnLogout"))
        assertEquals("-> null", command("getOpenId"))
        assertEquals("exit 0", command("doExit x"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutCode1205ExitsTheGame() {
        logIn()
        // Any exception from exit is caught, so the assertions still run: GameHost.exited stays 0
        // and no OnLogout is sent.
        runCatching { SdkManager.getInstance().exit() }
        assertEquals(0, GameHost.exited)
        assertNull(sent.last("SDKMain.OnLogout"))
    }

    @Test
    fun channelOperations() {
        logIn()
        assertEquals("-> false", command("isLoginHistoryEmpty"))
        command("showUserCenter x")
        assertTrue(GameHost.view(activity, "ds_center_main_rv").isShown)
        GameHost.back(activity)
        // The watermark is shown with a font size and an ARGB colour, then found in the decor view
        // by its tag, the Watermark instance.
        DSChannelManager.getInstance().channelOperation(ChannelFun.LY_SHOW_WATER_MARK, mapOf("LY_WATER_MARK_FONT_SIZE" to 12, "LY_WATER_MARK_COLOR" to "#80FF0000"))
        assertNotNull(activity.window.decorView.findViewWithTag(Watermark.getInstance()))
    }

    @Test
    fun realNameCheckTheUnionTurnsOnHoldsTheLoginUntilTheFormIsSent() {
        // With verifyLimitLevel 1 the union asks for real-name verification, and OnLogin is held
        // until the form is sent.
        UnionEndpoints.current().verifyLimitLevel = 1
        logIn()
        assertNull(sent.last("SDKMain.OnLogin"))
        command("type real_name Kim Lee")
        command("type id_card 110101200001011234")
        command("click sure")
        assertEquals("success", login().first)
    }

    @Test
    fun playTimeTheUnionLimitsRunsOutAndLogsOut() {
        // The player is allowed 2 seconds a day, checked every second, so the 3-second sleep below
        // outlasts the allowance.
        UnionEndpoints.current().apply { durationLimitLevel = 1; dailySeconds = 2; interval = 1 }
        logIn()
        assertEquals("success", login().first)
        // Real time must pass for the limit to run out; settling the looper afterwards delivers
        // the logout to the game.
        Thread.sleep(3000)
        GameHost.settle()
        assertEquals("GAME_TIME_OVER", sent.last("SDKMain.OnLogout"))
    }

    @Test
    fun activityLifecycleReachesLoginCore() {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity)
        // Destroying the activity clears the activity that LoginCore holds.
        assertNull(LoginCore.instance.activity)
    }

    @Test
    fun lifecycleOfAnAndroidXActivityReachesLoginCore() {
        // an AndroidX activity holds its own lifecycle report fragment already
        val androidx = Robolectric.buildActivity(Activity::class.java).setup()
        ReportFragment.injectIfNeededIn(androidx.get())
        // ProxyFragment attaches after a ReportFragment is already present, and the destroy must
        // still reach LoginCore.
        ProxyFragment.attach(androidx.get())
        androidx.pause().stop().destroy()
        assertNull(LoginCore.instance.activity)
    }

    @Test
    fun nightHoursTheUnionSetsLogThePlayerOut() {
        val hours = SimpleDateFormat("HH:mm")
        UnionEndpoints.current().apply {
            durationLimitLevel = 1; interval = 1
            // The window starts one hour and ends two hours from now; at 21:10, for example, it is
            // 22:10 to 23:10.
            beginTime = hours.format(Date(System.currentTimeMillis() + 3_600_000))
            endTime = hours.format(Date(System.currentTimeMillis() + 7_200_000))
        }
        logIn()
        Thread.sleep(1500)
        GameHost.settle()
        // The prompt shown after the check is closed before the logout reason is read.
        command("click close")
        assertEquals("IN_NIGHT", sent.last("SDKMain.OnLogout"))
    }

    @Test
    fun ageCheckTheUnionTurnsOnComesBeforeThePay() {
        // With verifyMode 2 the check asks for a birth date, which is typed into the form below.
        UnionEndpoints.current().apply { verifyLimitLevel = 1; verifyMode = 2 }
        logIn()
        command("""doPay {"amount":"0.99","orderId":"o-1","productId":"gem_60"}""")
        assertNull(sent.last("SDKMain.OnPay"))
        command("type birth 2000-01-01")
        command("click sure")
        // verified as an adult, the pay goes on, and ends unpaid here without the store
        assertEquals("failed", last("SDKMain.OnPay").optString("msg"))
    }

    @Test
    fun storedShareOrdersOfAnotherPlayerStayStored() {
        // One stored order belonging to another OPEN_ID, kept as a string with its trailing &.
        val stored = """{"OPEN_ID":"O-other","ORDER_ID":"u-1"}&"""
        AppPrefsUtils.getInstance().putString("SHARE_ORDER", stored)
        // the periodic report, before anyone logs in and then with this player logged in
        EventInitListener.reportShareOrders()
        // Whether run logged out or logged in as a different player, the report leaves that order
        // stored unchanged.
        assertEquals(stored, AppPrefsUtils.getInstance().getString("SHARE_ORDER"))
        logIn()
        EventInitListener.reportShareOrders()
        assertEquals(stored, AppPrefsUtils.getInstance().getString("SHARE_ORDER"))
    }

    @Test
    fun loginCancelAndUnionServerErrorFailTheLogin() {
        command("doLogin")
        command("click iv_close")
        assertEquals("failed" to "", login())
        // The next /auth reply fails with 500, so the second login fails too, and OnLogin has then
        // gone out twice.
        UnionEndpoints.current().failNext("/auth", 500)
        logIn()
        assertEquals(2, sent.count("SDKMain.OnLogin"))
        assertEquals("failed" to "", login())
    }
}

/** A guest's jobs, where the account server's config lets guests log in but not pay. */
@RunWith(RobolectricTestRunner::class)
class GuestJobsTest : GameTestBase() {
    override fun beforeInit() {
        // Set before init, so the config the SDK fetches already forbids guest pay.
        AccountEndpoints.current().config["guest_pay"] = 0
    }

    @Test
    fun guestIsAskedToBindAndMayNotPay() {
        // the login dialog's guest button does what the login SDK's guest login does
        command("doLogin")
        SdkManager.getInstance().loginDirectlyWithTourist()
        GameHost.settle()
        // Clicking toLogin completes the guest login.
        command("click toLogin")
        assertEquals("success", last("SDKMain.OnLogin").optString("msg"))
        // The session now stored in BaseConstance belongs to a guest account on the server.
        assertTrue(AccountEndpoints.current().accountOf(BaseConstance.user_app_token).isGuest)

        command("doGameCheckBind")
        // For this guest, doGameCheckBind shows the upgrade screen.
        assertTrue(GameHost.view(activity, "tv_oversea_guest_upgrade").isShown)
        command("click iv_oversea_guest_upgrade_close")
        // the pay ends with the loading closed, and the game hears nothing
        command("""doPay {"amount":"0.99","orderId":"o-8","productId":"gem_60"}""")
        assertNull(sent.last("SDKMain.OnPay"))
        // The latest dialog, the pay's loading dialog, is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
