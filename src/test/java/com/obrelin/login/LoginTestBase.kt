package com.obrelin.login

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.game.host.GameHost
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.LanguageType
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.LoginTimer
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.SdkManager
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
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
        // the SDK's singletons outlive a test here, unlike in an app's process
        BaseConstance.loginSuccess = false
        BaseConstance.initSuccess = false
        BaseConstance.isExchangeUser = false
        BaseConstance.currentLanguage = LanguageType.ENGLISH
        LoginState.accountName = ""
        LoginState.accountToken = ""
        ButtonUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ButtonUtils, 0)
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
        // the guest play timer and the session check are threads that would tick into the next test
        PlayTimeManager.stopTimers()
        LoginTimer.stopTimer()
        BaseConstance.user_app_token = ""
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

    /** Fetches the config again after a test changed its switches. */
    protected fun reinit() {
        BaseConstance.initSuccess = false
        SdkManager.getInstance().init(activity, "app1", "pack1")
        await { BaseConstance.initSuccess }
    }

    protected fun succeeded() = events.any { it.startsWith("loginSuccess 200 ") }

    /** Agrees in the agreement prompt on top. */
    protected fun agree() {
        await { GameHost.topDialog() is AlertDialog }
        (GameHost.topDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        GameHost.settle()
    }

    /** Clicks the view on top showing this text. */
    protected fun clickText(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        await { GameHost.topDialog()?.window?.decorView?.let(::find) != null }
        find(GameHost.topDialog()!!.window!!.decorView)!!.performClick()
        GameHost.settle()
    }

    protected fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** The newest shown fragment of this kind. */
    protected inline fun <reified T> fragment(): T = activity.fragmentManager.fragments.filterIsInstance<T>().last()

    protected fun type(id: String, text: String) {
        await { runCatching { view(id) }.isSuccess }
        (view(id) as TextView).text = text
    }

    protected fun click(id: String) {
        await { runCatching { view(id) }.isSuccess }
        // a moment after the last tap, so that double-tap guards let it through
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        view(id).performClick()
        GameHost.settle()
    }
}
