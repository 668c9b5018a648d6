/*
 * Drives SdkManager through init, login, logout, exit, lifecycle calls and the minors' timers,
 * against the accounts server from LoginTestBase, with the game's callbacks collected as strings
 * in events. freshState clears the singletons' session, login type and double-tap state before
 * each test, and stopTimers ends the timers, drops the session and config and restores the time
 * zone after it. loginOnScreen types on the account screen and returns the session the game
 * received. within polls in real time for results that background timers produce. minor sets up an
 * underage account whose device clock reads noon.
 */
package com.obrelin.login

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.host.GameHost
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.LoginTimer
import com.obrelin.provider.common.getHistoryData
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import standin.GoogleIdProvider
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The login engine's jobs through SdkManager, called as LyChannelImpl calls it, against the
 * account server stand-in; then the branches they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class LoginEngineTest : LoginTestBase() {
    /**
     * A getter rather than a stored field, so each use asks SdkManager.getInstance again.
     */
    private val sdk get() = SdkManager.getInstance()
    /**
     * Captured when the test instance is created. minor changes the default zone and stopTimers
     * puts this one back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun freshState() {
        // the SDK's singletons outlive a test here, unlike in an app's process
        ButtonUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ButtonUtils, 0)
        // Clears the exchange flag, the session and the saved name and token so one test's login
        // cannot carry into the next. loginType goes back to 1.
        BaseConstance.isExchangeUser = false
        BaseConstance.user_app_token = ""
        BaseConstance.user_app_session = ""
        LoginState.accountName = ""
        LoginState.accountToken = ""
        LoginState.loginType = 1
    }

    @After
    fun stopTimers() {
        // onDestroy stops the timers; lifecycleCallsReachTheEngine shows LoginTimer.timer is null
        // after it.
        sdk.onDestroy()
        // no session and no minor's switches left for a later test's timers
        BaseConstance.user_app_token = ""
        // Dropping respModel and the minor user type removes the switches that minor turned on.
        BaseConstance.respModel = null
        BaseConstance.userType = UserType.TYPE_USER_NORMAL
        TimeZone.setDefault(zone)
    }

    /** Logs in on the account screen, as the player does, and gives the session the game got. */
    private fun loginOnScreen(name: String, password: String): String {
        sdk.login()
        type("ds_login_account_input_account_et", name)
        type("ds_login_account_input_pwd_et", password)
        // a moment after the last tap, so that the double-tap guard lets it through
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        click("ds_login_account_tv")
        await { events.any { it.startsWith("loginSuccess") } }
        // The await only needs some success event; this takes the last one with code 200 and its
        // final word. For example, "loginSuccess 200 abc" gives "abc". If no 200 event exists,
        // last throws.
        return events.last { it.startsWith("loginSuccess 200 ") }.substringAfterLast(' ')
    }

    /** Waits in real time, for the play-time and check timers, running what they post. */
    private fun within(seconds: Int, condition: () -> Boolean) {
        // Unlike the looper idling above, this uses the wall clock. It runs GameHost.settle every
        // 100 ms until the condition holds or the time is up. within(20) allows about 200 rounds,
        // and a timeout returns quietly, so callers assert afterwards.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            GameHost.settle()
            Thread.sleep(100)
        }
    }

    /** A verified minor, with the real-name and minor play-time switches on, at noon where the device is. */
    private fun minor(name: String) = accounts.register(name, "secret12").also {
        it.age = 16
        accounts.config["force_realname"] = 1
        accounts.config["time_limit_minor"] = 1
        // Picks the offset that makes local time noon. At 09:xx UTC the offset is +3, so the
        // device reads 12:xx; at 23:xx it is -11. Every result from 12 to -11 is a valid zone
        // offset.
        val utcHour = java.time.LocalTime.now(java.time.ZoneOffset.UTC).hour
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - utcHour)))
        // Init runs again so the changed config reaches respModel. The two waits hold until the
        // switch and the play-time text have both arrived.
        sdk.init(activity, "app1", "pack1")
        await { BaseConstance.respModel?.common_config?.force_realname == 1 }
        await { "SDK_POPUP_ADDICTION_UNDERAGE_TIPS".getLanguageConfigInfo() == "Your play time for today is used up." }
    }

    @Test
    fun initFetchesTheKeysConfigAndTextsAndAppliesThem() {
        await { BaseConstance.initSuccess }
        assertEquals(1, BaseConstance.respModel!!.common_config.guest_pay)
        // realtime is in seconds, so it is compared with the device clock divided by 1000 and may
        // differ by under 5.
        assertTrue(Math.abs(BaseConstance.respModel!!.realtime - System.currentTimeMillis() / 1000) < 5)
        await { "SDK_POPUP_ADDICTION_UNDERAGE_TIPS".getLanguageConfigInfo() == "Your play time for today is used up." }

        // a changed switch and newer texts arrive at the next init
        accounts.config["guest_pay"] = 0
        accounts.dictionary["en"] = mutableMapOf("SDK_POPUP_ADDICTION_UNDERAGE_TIPS" to "Time is up.")
        accounts.dictionaryVersion = 2
        // A second init must replace both the config switch and the dictionary text, the latter
        // after its version is raised to 2.
        sdk.init(activity, "app1", "pack1")
        await { BaseConstance.respModel!!.common_config.guest_pay == 0 }
        await { "SDK_POPUP_ADDICTION_UNDERAGE_TIPS".getLanguageConfigInfo() == "Time is up." }
    }

    @Test
    fun accountLoginEndsInLoginSuccessWithTheServersSession() {
        val ann = accounts.register("ann@example.com", "secret12")
        // With no history, login goes to the account screen rather than logging in silently.
        assertTrue(sdk.isLoginHistoryEmpty())

        val session = loginOnScreen("ann@example.com", "secret12")

        // The returned session, the stored token and the user info must all map to the registered
        // account. Guest pay is on because the initial config has guest_pay 1.
        assertEquals(ann, accounts.accountOf(session))
        assertEquals(ann, accounts.accountOf(BaseConstance.user_app_token))
        assertEquals(ann.uid, BaseConstance.userInfo!!.uid)
        assertTrue(sdk.isEnableGuestPay())
    }

    @Test
    fun historyIsWrittenAndReadBack() {
        val ann = accounts.register("ann@example.com", "secret12")
        loginOnScreen("ann@example.com", "secret12")
        // The newest history entry keeps a token that the server still maps to the account, not
        // only the name.
        val saved = getHistoryData()!![0]
        assertEquals("ann@example.com", saved.username)
        assertEquals(ann, accounts.accountOf(saved.token))
        assertFalse(sdk.isLoginHistoryEmpty())

        // the saved token logs in again without a screen
        events.clear()
        sdk.login()
        await { events.any { it.startsWith("loginSuccess 200 ") } }
        // single requires exactly one event, the silent login's.
        assertEquals(ann, accounts.accountOf(events.single().substringAfterLast(' ')))

        // once the server has ended its sessions (303) the player logs in anew on the screen
        accounts.endSessions(ann)
        events.clear()
        sdk.login()
        // Only the password is typed, so the account name must already be on the screen for this
        // login to succeed.
        type("ds_login_account_input_pwd_et", "secret12")
        // The 600 ms idle lets the double-tap guard pass the tap that follows the earlier ones.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        click("ds_login_account_tv")
        await { events.any { it.startsWith("loginSuccess 200 ") } }
    }

    @Test
    fun logoutAndExitEndTheSessionForTheGame() {
        accounts.register("ann@example.com", "secret12")
        loginOnScreen("ann@example.com", "secret12")
        assertTrue(BaseConstance.isLoginSuccess)

        sdk.logout()
        // settle runs the posted callbacks before the events are read.
        GameHost.settle()
        // logout reports code 1200, clears the token and ends isLoginSuccess; exit below reports
        // 1205.
        assertEquals("logout 1200", events.last())
        assertEquals("", BaseConstance.user_app_token)
        assertFalse(BaseConstance.isLoginSuccess)

        sdk.exit()
        GameHost.settle()
        assertEquals("logout 1205", events.last())
    }

    @Test
    fun thirdPartyTokenLoginWithGoogle() {
        // the Google account on the device answers through the credential provider stand-in
        ShadowServiceManager.setServiceAvailability("credential", false)
        GoogleIdProvider.setAccount("gina@gmail.com")
        await { BaseConstance.initSuccess }
        sdk.openThirdLogin()
        GameHost.settle()
        val list = GameHost.view(activity, "rv_third_login") as RecyclerView
        // A RecyclerView creates no view holders until it is measured and laid out, so the list
        // gets an exact 1000 by 1000 px size before positions are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        // the account login first, then Google
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        await { events.any { it.startsWith("loginSuccess 200 ") } }
        val account = accounts.accountOf(BaseConstance.user_app_session)
        // The server account made for this login has a provider starting with "google:", and the
        // SDK records login type 5.
        assertTrue(account.provider.startsWith("google:"))
        assertEquals(5, BaseConstance.user_login_type)
        GoogleIdProvider.setAccount(null)
    }

    @Test
    fun lifecycleCallsReachTheEngine() {
        minor("kim@example.com")
        loginOnScreen("kim@example.com", "secret12")
        // the real-name switch starts the token check
        assertNotNull(LoginTimer.timer)
        // The lifecycle calls run in turn without throwing, and after onDestroy the check timer is
        // gone.
        sdk.onResume()
        sdk.onPause()
        sdk.onActivityResult(64206, 0, null)
        sdk.onDestroy()
        assertNull(LoginTimer.timer)
    }

    @Test
    fun playTimeReachesTheServer() {
        val kim = minor("kim@example.com")
        loginOnScreen("kim@example.com", "secret12")

        // the local count goes down and is synced every syncTime (10 s)
        within(20) { kim.childLeftTime != 3600L }
        // The server starts at 3600 s. After one or more 10 s syncs within 20 s, it must hold 3580
        // to 3595, that is 5 to 20 s used.
        assertTrue(kim.childLeftTime in 3580..3595)
    }

    @Test
    fun thePlayTimeLimitRefusesOrEndsAMinorsLogin() {
        val kim = minor("kim@example.com")
        // With 30 s left on the server, the login is refused with the limit text and the game gets
        // no success event.
        kim.childLeftTime = 30
        sdk.login()
        type("ds_login_account_input_account_et", "kim@example.com")
        type("ds_login_account_input_pwd_et", "secret12")
        click("ds_login_account_tv")
        await { ShadowToast.getTextOfLatestToast() == "Your play time for today is used up." }
        assertTrue(events.none { it.startsWith("loginSuccess") })

        // with 5 s left here the ticks end the session
        kim.childLeftTime = 3600
        // The local count, stored under children_key_time followed by the uid, is set to 5 while
        // the server allows 3600. The session still starts, and the local ticks then end it with
        // 1202.
        AppPrefsUtils.putLong("children_key_time" + kim.uid, 5)
        // The idle lets the double-tap guard pass the second tap on the login button.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        click("ds_login_account_tv")
        await { events.any { it.startsWith("loginSuccess 200 ") } }
        within(20) { "logout 1202" in events }
        assertTrue("logout 1202" in events)
    }

    @Test
    fun anEndedSessionIsLoggedOutByTheTokenCheck() {
        val kim = minor("kim@example.com")
        loginOnScreen("kim@example.com", "secret12")
        accounts.endSessions(kim)

        // The token check, not the play time, finds the ended session and logs out with 1200
        // within 20 s, clearing the stored token.
        within(20) { "logout 1200" in events }
        assertEquals("logout 1200", events.last())
        assertEquals("", BaseConstance.user_app_token)
    }

    @Test
    fun withoutNetworkLoginStopsAtTheNetworkError() {
        accounts.register("ann@example.com", "secret12")
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network on the shadow ConnectivityManager, the SDK has no connection to
        // use.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        sdk.login()
        GameHost.settle()
        // Login stops before any request: the network toast shows, no dialog opens and the game
        // hears nothing.
        assertEquals(FormatUtils.getNetErrorToast(), ShadowToast.getTextOfLatestToast())
        assertNull(GameHost.topDialog())
        assertTrue(events.isEmpty())
    }
}
