/*
 * Drives the user center as DSCenterManager opens it after a real login on the account screen. It
 * checks the grid, account info, security, password, devices and announcement screens, switching
 * account, e-mail binding asked by the game through LyChannelImpl, and the float ball. start
 * registers one player on StandInServer, resets the login flags, initialises SdkManager with a
 * callback that records loginSuccess and logout into events, then logs in, so every test begins
 * logged in as that player. Config switches are changed on BaseConstance.respModel before open, so
 * the center built afterwards sees them. Helpers find views by id through GameHost, settle the
 * looper after clicks, and read or tap RecyclerView rows by the texts they show.
 */
package com.obrelin.model.center

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.host.GameHost
import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.model.center.adapter.CenterAdapter
import com.obrelin.base.config.UserType
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.ui.GuestUpgradeMailFragment
import com.obrelin.provider.common.getHistoryData
import com.talletra.lyOverseas.ChannelFun
import com.talletra.lyOverseas.LyChannelImpl
import com.talletra.sdk.common.business.LyCallbackDsl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.AccountEndpoints
import standin.StandInServer

/**
 * The user center's jobs, opened as LyChannelImpl opens them (DSCenterManager), against the
 * stand-in account server.
 */
@RunWith(RobolectricTestRunner::class)
class CenterJobsTest {
    private lateinit var server: StandInServer
    private lateinit var accounts: AccountEndpoints
    private lateinit var activity: Activity
    /**
     * The registered account: tests set its fields (phone, email, name, real name, ID) to shape
     * what the server answers, and read them back to see what the server stored.
     */
    private lateinit var player: AccountEndpoints.Account
    /**
     * Holds callback entries as "loginSuccess <code>" or "logout <code>"; logIn clears it and then
     * expects exactly one success.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        server = StandInServer.start()
        accounts = AccountEndpoints.current()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        player = accounts.register("player@mail.test", "secret1")
        // BaseConstance is shared state, so the login and init flags left by an earlier test are
        // cleared before init runs.
        BaseConstance.loginSuccess = false
        BaseConstance.initSuccess = false
        SdkManager.getInstance().isQA(false)
        SdkManager.getInstance().init(activity, "app1", "pack1")
        SdkManager.getInstance().setCallback {
            loginSuccess { code, _ -> events += "loginSuccess $code" }
            logout { events += "logout $it" }
        }
        GameHost.settle()
        // Every test starts logged in; logIn asserts the single success event, so a failed login
        // stops the test here.
        logIn("player@mail.test", "secret1")
    }

    @After
    fun stop() {
        // Closes any center dialog still open, so DialogManager holds nothing from this test when
        // the next one starts.
        DialogManager.finishAllDialog()
        server.stop()
    }

    @Test
    fun gridShowsTheBindButtonAndBindsAPhoneFromIt() {
        config { config_register_type = 1 }
        open()
        // phone registration: no phone yet, so the header offers to link one
        assertEquals(listOf(-1, 0, 3, 5, 6), grid().mData.map { it.type })
        assertTrue(view("ds_center_bind_tv").isShown)
        assertEquals("Link a phone", text("ds_center_info_tv"))
        view("ds_center_bind_tv").performClick()
        GameHost.settle()
        // The bind form gets the code the server sent to this number. Afterwards the header hides
        // the bind button and masks the number: 13800001111 keeps its first three and last four
        // digits, giving 138****1111.
        fillForm("13800001111", code = true)
        assertEquals("13800001111", player.phone)
        assertFalse(view("ds_center_bind_tv").isShown)
        assertEquals("138****1111", text("ds_center_info_tv"))
    }

    @Test
    fun gridShowsTheMaskedMailOnAnEmailConfig() {
        open()
        // no order or balance cell: the center is in simple mode
        assertEquals(listOf(-1, 0, 3, 5, 6), grid().mData.map { it.type })
        assertEquals("pla**********est", text("ds_center_info_tv"))
        assertFalse(view("ds_center_bind_tv").isShown)
    }

    @Test
    fun guestWhoMayUpgradeGetsTheUpgradeScreenInstead() {
        // A guest whose stored user info has is_upgrade 1 is sent to GuestUpgradeMailFragment by
        // open, instead of seeing the grid.
        BaseConstance.userType = UserType.TYPE_USER_GUEST
        BaseConstance.userInfo!!.is_upgrade = 1
        open()
        assertTrue(DialogManager.currentDialog() is GuestUpgradeMailFragment)
    }

    @Test
    fun accountInfoCopiesTheUidAndShowsTheRealName() {
        player.realName = "Kim Lee"
        player.idCard = "110101200001011234"
        config { force_realname = 1 }
        open()
        tap("ds_center_main_rv", "Account info")
        // texts flattens each row's TextViews, so labels and values alternate, and the ID number
        // comes back unmasked.
        assertEquals(listOf("UID", player.uid, "Real name", "Kim Lee", "ID number", "110101200001011234"), texts("ds_center_account_info_rv"))
        // Tapping the row that shows the uid copies it to the clipboard and toasts "Copied".
        tap("ds_center_account_info_rv", player.uid)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(player.uid, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun safetyUnbindsTheMailAndBindsAPhone() {
        config { config_register_type = 1 }
        open()
        tap("ds_center_main_rv", "Security")
        // The password and deletion rows each have an empty value text, hence the two empty
        // strings after their labels.
        assertEquals(listOf("Phone", "Link a phone", "E-mail", "pla**********est", "Change password", "", "Delete account", ""),
            texts("ds_center_safe_rv"))
        // On an account that has an e-mail, this row opens an unbind form; confirming it with the
        // code sent to the address clears player.email on the server.
        tap("ds_center_safe_rv", "E-mail")
        fillForm("player@mail.test", code = true)
        assertEquals("", player.email)
        tap("ds_center_safe_rv", "Phone")
        fillForm("13800002222", code = true)
        // Given the label/value alternation, index 1 is the phone row's value and index 3 the
        // e-mail row's.
        assertEquals("138****2222", texts("ds_center_safe_rv")[1])
        assertEquals("Link an e-mail", texts("ds_center_safe_rv")[3])
        // the grid behind heard of the binding too
        DialogManager.currentDialog()!!.dismiss()
        GameHost.settle()
        assertEquals("138****2222", text("ds_center_info_tv"))
    }

    @Test
    fun accountDeletionTellsHowToAskForIt() {
        open()
        tap("ds_center_main_rv", "Security")
        tap("ds_center_safe_rv", "Delete account")
        // The deletion row opens a text screen that explains the request; it does not delete the
        // account.
        assertTrue(text("ds_center_text_tv").startsWith("To delete this account"))
    }

    @Test
    fun changedPasswordIsTheOneThatLogsIn() {
        open()
        tap("ds_center_main_rv", "Security")
        tap("ds_center_safe_rv", "Change password")
        // With a second value, fillForm puts the old password in the first field and the new one
        // in the second, and requests no code.
        fillForm("secret1", "secret22")
        // the server logs in with the new one, and the login history keeps it in place of the old
        assertEquals("secret22", player.password)
        // The first saved history entry is this account's login, now holding the new password.
        assertEquals("secret22", getHistoryData()!![0].password)
    }

    @Test
    fun devicesAndAnnouncement() {
        config { force_realname = 1 }
        open()
        tap("ds_center_main_rv", "Login devices")
        // The first row shows the device the server recorded for this login, whose text begins
        // with okhttp.
        assertTrue(texts("ds_center_account_info_rv")[0].startsWith("okhttp"))
        // Back closes the devices screen, so the grid's rows can be tapped again.
        GameHost.back(activity)
        GameHost.settle()
        tap("ds_center_main_rv", "Announcement")
        assertEquals("No announcement", text("ds_center_text_tv"))
    }

    @Test
    fun switchAccountLogsOut() {
        open()
        tap("ds_center_main_rv", "Switch account")
        (GameHost.topDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        GameHost.settle()
        // Confirming the prompt reports logout with code 1200, sets isExchangeUser, clears the
        // session token and leaves no center dialog open.
        assertEquals("logout 1200", events.last())
        assertTrue(BaseConstance.isExchangeUser)
        assertEquals("", BaseConstance.user_app_token)
        assertNull(DialogManager.currentDialog())
    }

    @Test
    fun bindEmailForTheGameAnswersTheResult() {
        player.email = ""
        val answers = mutableListOf<String>()
        // LY_BIND_EMAIL through the channel, whose answer goes to the game's callback
        val game = object : LyCallbackDsl() {
            override fun channelOperationCallback(name: String, resultJson: String?) {
                answers += "$name $resultJson"
            }
        }
        val channel = LyChannelImpl().apply { setUserCallback(game) }
        // Each call asks the channel for LY_BIND_EMAIL and settles the looper, so the form or the
        // answer is in place before the next step.
        val bindEmail = {
            channel.channelOperation(ChannelFun.LY_BIND_EMAIL, null)
            GameHost.settle()
        }
        bindEmail()
        fillForm("player2@mail.test", code = true)
        assertEquals("player2@mail.test", player.email)
        // bound now: asked again, the answer comes without the screen
        bindEmail()
        // Both calls answer LY_GET_BIND_RESULT with code "0": the first after the form binds the
        // address, the second straight away.
        assertEquals(List(2) { """LY_GET_BIND_RESULT {"code":"0","msg":""}""" }, answers)
        assertNull(DialogManager.currentDialog())
    }

    @Test
    fun logoutHidesTheFloatBall() {
        // showFloat adds the ball as a child of the decor view, so the count taken below includes
        // it.
        DSCenterManager.instance.showFloat()
        GameHost.settle()
        val decor = activity.window.decorView as ViewGroup
        val count = decor.childCount
        SdkManager.getInstance().logout()
        GameHost.settle()
        // Logout removes exactly one child, the ball.
        assertEquals(count - 1, decor.childCount)
        // hidden from another thread, the ball leaves the screen as well
        DSCenterManager.instance.showFloat()
        // hideFloat runs on a worker thread that is joined; once the main looper settles, the ball
        // is gone from the decor view again.
        Thread { DSCenterManager.instance.hideFloat() }.apply { start(); join() }
        GameHost.settle()
        assertEquals(count - 1, decor.childCount)
    }

    @Test
    fun formsCheckTheirInputs() {
        open()
        tap("ds_center_main_rv", "Security")
        tap("ds_center_safe_rv", "E-mail")
        type("ds_center_form_first_et", "not-a-mail")
        click("ds_center_form_code_tv")
        // An input that is not an e-mail address is refused with this toast before any code is
        // sent.
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast())
        type("ds_center_form_first_et", "player@mail.test")
        type("ds_center_form_second_et", "000000")
        click("ds_center_form_confirm_tv")
        // A code the server never sent is refused, and the address stays bound.
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast())
        assertEquals("player@mail.test", player.email)
        GameHost.back(activity)
        GameHost.settle()
        tap("ds_center_safe_rv", "Change password")
        // A three-character new password is refused: the server keeps the old one and the change
        // dialog stays open.
        fillForm("secret1", "123")
        assertEquals("secret1", player.password)
        assertTrue(DialogManager.currentDialog() is com.obrelin.model.center.ui.CenterPwdChangeDialog)
        // an account without a user name is asked for one first (1103)
        player.name = ""
        GameHost.back(activity)
        GameHost.settle()
        tap("ds_center_safe_rv", "Change password")
        assertTrue(DialogManager.currentDialog() is com.obrelin.model.center.ui.CentenUsernameDialog)
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in through the login module's account screen, as a player does. */
    private fun logIn(account: String, password: String) {
        // Cleared so the assertion below sees only this login's events.
        events.clear()
        SdkManager.getInstance().login()
        GameHost.settle()
        type("ds_login_account_input_account_et", account)
        type("ds_login_account_input_pwd_et", password)
        // click settles the looper after tapping login, and the assertion then requires exactly
        // one success with code 200.
        click("ds_login_account_tv")
        assertEquals(listOf("loginSuccess 200"), events)
    }

    private fun config(block: RespModel.CommonConfig.() -> Unit) {
        // Changes the config object held on BaseConstance.respModel in place; it throws if init
        // has not stored one yet.
        BaseConstance.respModel!!.common_config.block()
    }

    private fun open() {
        DSCenterManager.instance.showUserCenter()
        GameHost.settle()
    }

    /**
     * The grid's adapter holds mData, the list of cells whose type values the tests compare.
     */
    private fun grid() = (view("ds_center_main_rv") as RecyclerView).adapter as CenterAdapter

    private fun view(id: String): View = GameHost.view(activity, id)

    private fun text(id: String) = (view(id) as TextView).text.toString()

    /**
     * Unlike LoginTestBase.type, this sets the text at once without waiting for the view to
     * appear.
     */
    private fun type(id: String, text: String) = (view(id) as TextView).setText(text)

    private fun click(id: String) {
        view(id).performClick()
        GameHost.settle()
    }

    /** Fills a form: the first input (sending a code to it when asked), the second, then confirm. */
    private fun fillForm(first: String, second: String? = null, code: Boolean = false) {
        type("ds_center_form_first_et", first)
        if (code) click("ds_center_form_code_tv")
        // Without a second value, the field gets the verification code the server recorded for the
        // first input.
        type("ds_center_form_second_et", second ?: accounts.codeSentTo(first))
        click("ds_center_form_confirm_tv")
    }

    /** The texts of a list's rows, in order. */
    private fun texts(list: String): List<String> {
        val rows = view(list) as RecyclerView
        // Only the RecyclerView's attached children are read, so rows that are not laid out are
        // left out.
        return (0 until rows.childCount).flatMap { texts(rows.getChildAt(it)) }
    }

    /**
     * Collects texts depth-first in child order; a view that is neither a TextView nor a ViewGroup
     * adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the row of a list that shows this text. */
    private fun tap(list: String, text: String) {
        val rows = view(list) as RecyclerView
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { text in texts(it) }.performClick()
        GameHost.settle()
    }
}
