package com.talletra.lyOverseas

import android.app.Activity
import com.game.host.GameHost
import com.obrelin.base.common.Watermark
import com.obrelin.login.business.SdkManager
import com.talletra.sdk.common.core.DSChannelManager
import com.talletra.sdk.common.event.LoginCore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AccountEndpoints
import standin.StandInServer
import support.GameMessages

/** The channel's jobs, called on the launcher activity as the game calls them, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class ChannelJobsTest {
    private lateinit var server: StandInServer
    private lateinit var player: AccountEndpoints.Account
    private lateinit var activity: Activity
    private lateinit var sent: GameMessages

    @Before
    fun start() {
        server = StandInServer.start()
        player = AccountEndpoints.current().register("player@mail.test", "secret1")
        // the SDK's singletons outlive a test: the channel starts uninitialised and logged out
        LoginCore.instance.initStatusMap.clear()
        LoginCore.instance.currentChannel = null
        sent = GameMessages()
        activity = GameHost.boot()
        command("click agree")
        command("doSDKInit debug")
    }

    @After
    fun stop() {
        sent.close()
        server.stop()
    }

    private fun command(line: String) = GameHost.command(activity, line)

    private fun logIn() {
        command("doLogin")
        command("type ds_login_account_input_account_et player@mail.test")
        command("type ds_login_account_input_pwd_et secret1")
        command("click ds_login_account_tv")
    }

    /** OnLogin's msg, and its content's session. */
    private fun login(): Pair<String, String> {
        val login = JSONObject(sent.last("SDKMain.OnLogin"))
        return login.getString("msg") to JSONObject(login.getString("content")).getString("session")
    }

    @Test
    fun initOnceThenLoginThroughTheUnionServer() {
        assertEquals(1, sent.count("SDKMain.onInitSuccess"))
        logIn()
        assertEquals("success", login().first)
        assertTrue(login().second.isNotEmpty())
        // /auth answered for this player
        assertEquals("-> O" + player.uid, command("getOpenId"))
    }

    @Test
    fun openThirdLoginShowsTheThirdPartyLogins() {
        command("doOpenThirdLogin")
        assertTrue(GameHost.view(activity, "rv_third_login").isShown)
    }

    @Test
    fun logoutTellsTheGameAndExitEndsIt() {
        logIn()
        command("doLogout x")
        assertEquals("COMMAND", sent.last("SDKMain.OnLogout"))
        assertEquals("exit 0", command("doExit x"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutCode1205ExitsTheGame() {
        logIn()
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
        DSChannelManager.getInstance().channelOperation(ChannelFun.LY_SHOW_WATER_MARK, mapOf("LY_WATER_MARK_FONT_SIZE" to 12, "LY_WATER_MARK_COLOR" to "#80FF0000"))
        assertNotNull(activity.window.decorView.findViewWithTag(Watermark.getInstance()))
    }
}
