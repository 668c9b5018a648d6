package com.obrelin.login

import android.app.Activity
import android.widget.TextView
import com.game.host.GameHost
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.SdkManager
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import standin.AccountEndpoints
import standin.StandInServer

/**
 * A fresh stand-in server and activity, the SDK initialised and its callback recording what the
 * game would hear; helpers to use the screens as a player does.
 */
abstract class LoginTestBase {
    protected lateinit var server: StandInServer
    protected lateinit var activity: Activity
    protected lateinit var accounts: AccountEndpoints
    protected val events = mutableListOf<String>()

    @Before
    fun startSdk() {
        server = StandInServer.start()
        accounts = AccountEndpoints.current()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseConstance.loginSuccess = false
        BaseConstance.initSuccess = false
        SdkManager.getInstance().isQA(false)
        SdkManager.getInstance().init(activity, "app1", "pack1")
        SdkManager.getInstance().setCallback {
            loginSuccess { code, session -> events += "loginSuccess $code $session" }
            loginFail { code, _ -> events += "loginFail $code" }
            logout { events += "logout $it" }
        }
        GameHost.settle()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    protected fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events $events\n" + GameHost.screen(activity) }
            GameHost.settle()
        }
    }

    protected fun view(id: String) = GameHost.view(activity, id)

    protected fun type(id: String, text: String) {
        await { runCatching { view(id) }.isSuccess }
        (view(id) as TextView).text = text
    }

    protected fun click(id: String) {
        await { runCatching { view(id) }.isSuccess }
        view(id).performClick()
        GameHost.settle()
    }
}
