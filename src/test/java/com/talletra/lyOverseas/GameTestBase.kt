package com.talletra.lyOverseas

import android.app.Activity
import com.game.host.GameHost
import com.obrelin.base.common.BaseConstance
import com.talletra.sdk.common.event.LoginCore
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import standin.AccountEndpoints
import standin.StandInServer
import support.GameMessages

/**
 * A fresh stand-in server, the launcher activity booted, the privacy prompt agreed and the SDK
 * initialised as the game does it, with a registered player; what the game hears is recorded.
 */
abstract class GameTestBase {
    protected lateinit var server: StandInServer
    protected lateinit var player: AccountEndpoints.Account
    protected lateinit var activity: Activity
    protected lateinit var sent: GameMessages

    /** Set before the SDK's init, e.g. the account server's config. */
    protected open fun beforeInit() {}

    @Before
    fun boot() {
        server = StandInServer.start()
        player = AccountEndpoints.current().register("player@mail.test", "secret1")
        // the SDK's singletons outlive a test: the channel starts uninitialised and logged out
        LoginCore.instance.initStatusMap.clear()
        LoginCore.instance.currentChannel = null
        LoginCore.instance.ageCheckShown = false
        BaseConstance.loginSuccess = false
        beforeInit()
        sent = GameMessages()
        activity = GameHost.boot()
        command("click agree")
        command("doSDKInit debug")
    }

    @After
    fun stop() {
        // the play-time countdown too outlives the test
        LoginCore.instance.logout()
        sent.close()
        server.stop()
    }

    protected fun command(line: String) = GameHost.command(activity, line)

    /** Logs the player in through the login dialog that doLogin shows. */
    protected fun logIn() {
        command("doLogin")
        command("type ds_login_account_input_account_et player@mail.test")
        command("type ds_login_account_input_pwd_et secret1")
        command("click ds_login_account_tv")
    }

    /** The game's last message of this kind, as JSON ("SDKMain.OnLogin", "SDKMain.OnPay"). */
    protected fun last(message: String) = JSONObject(sent.last(message) ?: "{}")
}
