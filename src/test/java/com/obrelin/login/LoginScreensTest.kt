/*
 * Walks the login screens under Robolectric, starting from SdkManager.login. The tests cover
 * account login, e-mail and phone sign-up, password recovery by e-mail, phone and security
 * question, real-name entry, transfer login, the third-party picker, and guest login, upgrade and
 * time limit. Each test finds views by resource name and types and clicks through the helpers of
 * LoginTestBase. A test first sets up the server's accounts and config, and calls reinit when a
 * config switch must reach the client. Results are checked on the server's accounts, on toasts and
 * on succeeded.
 */
package com.obrelin.login

import android.text.method.HideReturnsTransformationMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.bean.ThirdLoginData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.config.LanguageType
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.SdkManager
import com.obrelin.login.business.ui.ButtonEnableCheckedListener
import com.obrelin.login.business.ui.ButtonEnableWatcher
import com.obrelin.login.business.ui.ThirdLoginDialog
import com.obrelin.login.business.ui.TransferLoginDialog
import com.obrelin.login.business.ui.EmailImageCodeDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginInterface
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The login screens as a player uses them, from SdkManager.login, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest : LoginTestBase() {

    @Test
    fun accountLoginShowsTheServersMessageForAWrongPassword() {
        accounts.register("ann@example.com", "secret12")
        SdkManager.getInstance().login()
        type("ds_login_account_input_account_et", "ann@example.com")
        // The login button stays disabled while the password field is empty.
        assertFalse(view("ds_login_account_tv").isEnabled)
        type("ds_login_account_input_pwd_et", "wrong99")
        click("ds_login_account_pwd_state_iv")
        // The eye icon switches the password field to HideReturnsTransformationMethod, which shows
        // the typed characters.
        assertTrue((view("ds_login_account_input_pwd_et") as TextView).transformationMethod is HideReturnsTransformationMethod)
        click("ds_login_account_tv")
        // The toast text is the server's refusal.
        await { toast() == "Incorrect account or password" }
        // refused: the game hears nothing, and no session or history is kept
        assertTrue(events.isEmpty())
        assertEquals("", BaseConstance.user_app_token)
        assertTrue(SdkManager.getInstance().isLoginHistoryEmpty())

        // The same screen is reused: the right password typed over the wrong one and a second tap
        // must log in.
        type("ds_login_account_input_pwd_et", "secret12")
        click("ds_login_account_tv")
        await { succeeded() }
    }

    @Test
    fun emailRegistrationTakesAPictureCodeAnEmailCodeAndAPassword() {
        SdkManager.getInstance().login()
        click("ds_login_account_register_tv")
        type("et_register_email", "new@example.com")
        click("view_verify_code")
        // The agreement is accepted after the code tap, and only then does the picture-code dialog
        // get its key.
        agree()
        await { runCatching { fragment<EmailImageCodeDialog>().imageCodeKey() != null }.getOrDefault(false) }
        // The dialog's key looks up the picture code on the server, so the test answers it without
        // reading the image.
        type("et_register_email_code", accounts.codeSentTo(fragment<EmailImageCodeDialog>().imageCodeKey()))
        click("tv_register_email")
        // Waits until the e-mail code is sent and the sign-up form with its agreement box is back.
        await { accounts.codeSentTo("new@example.com") != null && runCatching { view("cb_sdk_register_email_agreement") }.isSuccess }
        // The send-code view stays disabled once the code has gone out.
        assertFalse(view("view_verify_code").isEnabled)
        type("et_register_email_code", accounts.codeSentTo("new@example.com"))
        // This second tap on tv_register_email submits the e-mail code and moves on to the
        // password step.
        click("tv_register_email")
        type("et_forget_password_input_password", "abc")
        type("et_forget_password_input_password_check", "abc")
        click("tv_forget_password_confirm")
        // Three characters fail the 6 to 16 length rule.
        assertEquals("Password (6 to 16 characters)", toast())
        type("et_forget_password_input_password_check", "secret99")
        click("tv_forget_password_confirm")
        // With the first field still "abc" and the check field a valid 8 characters, the toast
        // reports the mismatch rather than the length.
        assertEquals("The two passwords differ", toast())
        type("et_forget_password_input_password", "secret99")
        click("tv_forget_password_confirm")
        await { succeeded() }
        // The server holds the chosen password for the new e-mail account.
        assertEquals("secret99", accounts.find("new@example.com").password)
    }

    @Test
    fun phoneLoginSendsAnSmsCodeAfterTheAgreement() {
        // config_register_type 1 opens the phone login screen, since the test types straight into
        // its fields; reinit carries the switch to the client.
        accounts.config["config_register_type"] = 1
        reinit()
        SdkManager.getInstance().login()
        type("ds_sms_login_account_et", "13800000000")
        type("ds_sms_login_code_et", "1234")
        click("ds_sms_login_tv")
        agree()
        // A login tap with a code that was never sent, even with the agreement accepted, does not
        // log in.
        assertFalse(succeeded())
        click("view_verify_code")
        await { accounts.codeSentTo("13800000000") != null }
        // The send view is disabled once the SMS code is out.
        assertFalse(view("view_verify_code").isEnabled)
        type("ds_sms_login_code_et", accounts.codeSentTo("13800000000"))
        click("ds_sms_login_tv")
        await { succeeded() }
        // Logging in with a phone code creates a server account holding that number.
        assertEquals("13800000000", accounts.find("13800000000").phone)
    }

    /**
     * Logs in on the account screen and then clears the events, so the caller reads only what
     * follows.
     */
    private fun login(account: String, password: String) {
        SdkManager.getInstance().login()
        type("ds_login_account_input_account_et", account)
        type("ds_login_account_input_pwd_et", password)
        click("ds_login_account_tv")
        await { succeeded() }
        events.clear()
    }

    @Test
    fun historyListLogsInAgainAndTheLastAccountLogsInByItself() {
        accounts.register("ann@example.com", "secret12")
        login("ann@example.com", "secret12")
        SdkManager.getInstance().logout()
        // After logout, login uses the saved history by itself with no screen.
        SdkManager.getInstance().login()
        await { succeeded() }

        events.clear()
        // With isExchangeUser true, login shows the history entry for the last account instead of
        // logging in silently.
        BaseConstance.isExchangeUser = true
        SdkManager.getInstance().login()
        await { (runCatching { view("tv_record_account") }.getOrNull() as? TextView)?.text == "ann@example.com" }
        click("lyLoginHistory_loginTv")
        await { succeeded() }
    }

    @Test
    fun forgotPasswordByEmailSetsTheNewPasswordAndLogsIn() {
        accounts.register("ann@example.com", "secret12")
        SdkManager.getInstance().login()
        click("ds_login_account_forget_tv")
        type("ds_forget_account_et", "ann@example.com")
        click("ds_forget_send_code_tv")
        await { accounts.codeSentTo("ann@example.com") != null }
        type("ds_forget_code_et", accounts.codeSentTo("ann@example.com"))
        // The code is checked before the new-password fields are filled.
        click("ds_forget_next_tv")
        type("et_forget_password_input_password", "newpass1")
        type("et_forget_password_input_password_check", "newpass1")
        click("tv_forget_password_confirm")
        await { succeeded() }
        // The server holds the new password for the recovered account.
        assertEquals("newpass1", accounts.find("ann@example.com").password)
    }

    @Test
    fun forgotPasswordByPhoneCode() {
        // The account name is not a phone number, so recovery must find the account by the number
        // bound to it.
        accounts.register("bob", "secret12").phone = "13900000000"
        SdkManager.getInstance().login()
        click("ds_login_account_forget_tv")
        // clickText picks the phone route by its label on the recovery screen.
        clickText("Phone")
        type("ds_forget_account_et", "13900000000")
        click("ds_forget_send_code_tv")
        await { accounts.codeSentTo("13900000000") != null }
        type("ds_forget_code_et", accounts.codeSentTo("13900000000"))
        click("ds_forget_next_tv")
        type("et_forget_password_input_password", "newpass2")
        type("et_forget_password_input_password_check", "newpass2")
        click("tv_forget_password_confirm")
        await { succeeded() }
        assertEquals("newpass2", accounts.find("bob").password)
    }

    @Test
    fun forgotPasswordBySecurityQuestionAsksTheAnswerThenTheNewPassword() {
        accounts.register("bob", "secret12").apply { question = "First pet?"; answer = "cat" }
        // The question and answer live on the server account, and config_enable_security_question
        // with reinit switches this route on.
        accounts.config["config_enable_security_question"] = 1
        reinit()
        SdkManager.getInstance().login()
        click("ds_login_account_forget_tv")
        clickText("Security question")
        type("ds_forget_question_account_et", "bob")
        click("ds_forget_question_next_tv")
        // The tip shows the server's question for the entered account.
        await { (runCatching { view("tv_forget_question_answer_tip") }.getOrNull() as? TextView)?.text?.contains("First pet?") == true }
        type("et_forget_question_answer", "dog")
        click("tv_forget_pwd_confirm")
        // A wrong answer is refused with the server's toast and keeps the answer screen open.
        await { toast() == "Wrong answer" }
        type("et_forget_question_answer", "cat")
        click("tv_forget_pwd_confirm")
        // After the right answer, the password fields are typed into with no wait in between.
        type("et_forget_password_input_password", "newpass3")
        type("et_forget_password_input_password_check", "newpass3")
        click("tv_forget_password_confirm")
        await { succeeded() }
        assertEquals("newpass3", accounts.find("bob").password)
    }

    @Test
    fun realNameIsAskedWhenTheConfigWantsIt() {
        accounts.register("ann@example.com", "secret12").verify = 0
        // verify 0 leaves the account unverified, and force_realname 1 makes login ask for a real
        // name before success.
        accounts.config["force_realname"] = 1
        reinit()
        SdkManager.getInstance().login()
        type("ds_login_account_input_account_et", "ann@example.com")
        type("ds_login_account_input_pwd_et", "secret12")
        click("ds_login_account_tv")
        type("lySDKRealName_nameEt", "张三")
        type("lySDKRealName_IDEt", "110101199001011234")
        // Filling in the name and ID alone does not finish the login; the confirm tap does.
        assertFalse(succeeded())
        click("lySDKRealName_confirmTv")
        await { succeeded() }
        // Confirming sets the server's verify flag to 1.
        assertEquals(1, accounts.find("ann@example.com").verify)
    }

    @Test
    fun transferLoginWithUidAndCode() {
        val account = accounts.register("ann@example.com", "secret12").apply { transferCode = "TC1234" }
        // The transfer code is this route's secret. The switch and the Japanese language are both
        // set before reinit.
        accounts.config["enable_transfer_code"] = 1
        SdkManager.getInstance().setLanguage(LanguageType.JAPANESE)
        reinit()
        SdkManager.getInstance().login()
        await { runCatching { view("ll_login_type") }.isSuccess }
        // the icon row ends with the transfer login's
        (view("ll_login_type") as ViewGroup).let { it.getChildAt(it.childCount - 1).performClick() }
        await { fragment<android.app.DialogFragment>() is TransferLoginDialog }
        // The uid goes into the account field and the transfer code into the password field of the
        // transfer dialog.
        type("ds_login_account_input_account_et", account.uid)
        type("ds_login_account_input_pwd_et", "TC1234")
        click("ds_login_account_tv")
        // The agreement is accepted after the tap, and the login then completes.
        agree()
        await { succeeded() }
    }

    @Test
    fun thirdPartyPickerOffersOnlyTheModulesThisAppCarries() {
        await { BaseConstance.initSuccess }
        SdkManager.getInstance().openThirdLogin()
        await { runCatching { view("rv_third_login") }.isSuccess }
        val types = fragment<ThirdLoginDialog>().let { picker ->
            (view("rv_third_login") as RecyclerView).adapter!!.let { a -> (0 until a.itemCount).map { (a as LYBaseAdapter<ThirdLoginData>).listData[it].type } }
        }
        // The account login, type 1, comes first, and every entry is of type 1, 5 or 6.
        assertEquals(1, types[0])
        assertTrue(types.all { it in listOf(1, 5, 6) })
    }

    @Test
    fun thePickersXAndLineEntriesStartTheirLogins() {
        val started = mutableListOf<String>()
        // Saves the four ProviderConstant slots and fills them with objects that report their
        // login as available and record each start.
        val kept = listOf(ProviderConstant.xLoginManager, ProviderConstant.lineLoginManager, ProviderConstant.xLoginInterface, ProviderConstant.lineLoginInterface)
        ProviderConstant.xLoginManager = object : DSXLoginCallBack {
            override fun init() {}
            override fun logout() {}
            override fun showXLogin() = true
            override fun getAccessToken() = ""
        }
        ProviderConstant.lineLoginManager = object : DSLineLoginCallBack {
            override fun init() {}
            override fun logout() {}
            override fun showLineLogin() = true
            override fun getAccessToken() = ""
        }
        ProviderConstant.xLoginInterface = object : DSXLoginInterface { override fun xLogin(isRoot: Boolean) { started += "x $isRoot" } }
        ProviderConstant.lineLoginInterface = object : DSLineLoginInterface { override fun lineLogin(isRoot: Boolean) { started += "line $isRoot" } }
        try {
            await { BaseConstance.initSuccess }
            SdkManager.getInstance().openThirdLogin()
            await { runCatching { view("rv_third_login") }.isSuccess }
            val list = view("rv_third_login") as RecyclerView
            val types = (list.adapter as LYBaseAdapter<ThirdLoginData>).listData.map { it.type }
            // Taps the type 7 entry, then the type 8 one. If either is absent, indexOf gives -1,
            // no holder is found and the !! fails the test.
            for (type in listOf(7, 8)) list.findViewHolderForAdapterPosition(types.indexOf(type))!!.itemView.performClick()
            // Each start must be called with isRoot false, in tap order.
            assertEquals(listOf("x false", "line false"), started)
        } finally {
            // finally restores the saved slots so later tests see the original providers even when
            // an assertion fails.
            ProviderConstant.xLoginManager = kept[0] as DSXLoginCallBack?
            ProviderConstant.lineLoginManager = kept[1] as DSLineLoginCallBack?
            ProviderConstant.xLoginInterface = kept[2] as DSXLoginInterface?
            ProviderConstant.lineLoginInterface = kept[3] as DSLineLoginInterface?
        }
    }

    @Test
    fun theEnableHelpersDisableTheButtonAgainWhenAFieldEmptiesOrABoxIsUnticked() {
        val field = EditText(activity)
        val box = CheckBox(activity).apply { isChecked = true }
        // The button starts disabled, so the first setText must be what enables it.
        val button = AppCompatTextView(activity).apply { isEnabled = false }
        val other = AppCompatTextView(activity)
        // Both helpers get the same field, box and views. The watcher reacts to text changes and
        // the listener to the box.
        field.addTextChangedListener(ButtonEnableWatcher(field, box, enableView = button, disableView = other))
        box.setOnCheckedChangeListener(ButtonEnableCheckedListener(field, box, enableView = button, disableView = other))
        // Trace: text with the box ticked enables the button. Empty text disables it. Text again
        // with the box unticked leaves it disabled.
        field.setText("ann")
        assertTrue(button.isEnabled)
        field.setText("")
        assertFalse(button.isEnabled)
        field.setText("ann")
        box.isChecked = false
        assertFalse(button.isEnabled)
    }

    private fun guestLogin() {
        SdkManager.getInstance().login()
        // Waits until the row of login-type icons has children, then taps the first, which this
        // test class uses as the guest entry.
        await { runCatching { (view("ll_login_type") as ViewGroup).childCount > 0 }.getOrDefault(false) }
        (view("ll_login_type") as ViewGroup).getChildAt(0).performClick()
    }

    @Test
    fun guestLoginShowsTheTipsThenJoinsTheGame() {
        // time_limit_guest 1 makes guest login show a tips screen with the device's guest id
        // before the game is joined.
        accounts.config["time_limit_guest"] = 1
        reinit()
        guestLogin()
        await { runCatching { view("tv_guest_id") }.isSuccess }
        assertEquals(LYSDKUtils.getGuestId(), (view("tv_guest_id") as TextView).text.toString())
        click("toLogin")
        await { succeeded() }
    }

    @Test
    fun anUpgradedGuestIsToldToLogInWithItsAccount() {
        // The server account already carries this device's guest id and is marked upgraded. With
        // guest_upgrade_reset_guest 0, guest login leads to the account login instead of the game.
        accounts.register("ann@example.com", "secret12").apply { guestId = LYSDKUtils.getGuestId(); upgraded = 1 }
        accounts.config["time_limit_guest"] = 1
        accounts.config["guest_upgrade_reset_guest"] = 0
        reinit()
        guestLogin()
        click("guestHaveAccountTip_loginAccount_tv")
        await { runCatching { view("ds_login_account_register_tv") }.isSuccess }
        // Reaching the account screen must not have logged anyone in.
        assertFalse(succeeded())
    }

    @Test
    fun guestUpgradeByEmailBindsTheAccountAndLogsIn() {
        guestLogin()
        click("ilong_go_into_game_btn")
        type("lyGuestUpgradeMail_mailInputEt", "not-a-mail")
        click("lyGuestUpgradeMail_SendCodeTv")
        // A malformed address is refused by a toast before any code is sent.
        assertEquals("Please enter a valid e-mail address.", toast())
        type("lyGuestUpgradeMail_mailInputEt", "guest@example.com")
        click("lyGuestUpgradeMail_SendCodeTv")
        // As in sign-up, a picture code comes first and then the e-mail code.
        await { runCatching { fragment<EmailImageCodeDialog>().imageCodeKey() != null }.getOrDefault(false) }
        type("et_register_email_code", accounts.codeSentTo(fragment<EmailImageCodeDialog>().imageCodeKey()))
        click("tv_register_email")
        await { accounts.codeSentTo("guest@example.com") != null && runCatching { view("lyGuestUpgradeMail_CodeEt") }.isSuccess }
        type("lyGuestUpgradeMail_CodeEt", accounts.codeSentTo("guest@example.com"))
        click("lyGuestUpgradeMail_nextTv")
        type("ilong_reg_pwd", "upgrade1")
        type("ilong_reg_pwd_check", "upgrade1")
        click("ilong_onkey_regist_finished")
        await { succeeded() }
        // The new e-mail account is marked upgraded on the server.
        assertEquals(1, accounts.find("guest@example.com").upgraded)
    }

    @Test
    fun guestTimeLimitScreenLeadsToUpgradeByPhoneWithItsPasswordStep() {
        // A server account with an empty name and password is bound to this device's guest id with
        // 300 s of guest time.
        val guest = accounts.register("", "").apply { guestId = LYSDKUtils.getGuestId(); guestLeftTime = 300 }
        accounts.config["config_register_type"] = 1
        accounts.config["time_limit_guest"] = 1
        reinit()
        // loginDirectlyWithTourist skips the first screen and goes to the guest tips.
        SdkManager.getInstance().loginDirectlyWithTourist()
        click("toLogin")
        // After joining, the limit screen with its upgrade button shows; events are then cleared
        // so only the upgrade's result counts.
        await { succeeded() && runCatching { view("tv_guest_limit_upgrade") }.isSuccess }
        events.clear()
        click("tv_guest_limit_upgrade")
        type("lyGuestUpgradePhone_inputPhoneEt", "2370000000")
        click("lyGuestUpgradePhone_nextTv")
        // The 10-digit number starting 237 is refused on the client, while the 11-digit one below
        // is accepted and gets a code.
        assertEquals("Please enter a valid phone number.", toast())
        type("lyGuestUpgradePhone_inputPhoneEt", "13700000000")
        click("lyGuestUpgradePhone_nextTv")
        await { accounts.codeSentTo("13700000000") != null && runCatching { view("v_edittext") }.isSuccess }
        // The resend view is disabled once the code is out.
        assertFalse(view("lySDKUpgradeVerifyCode_tv").isEnabled)
        // The code and the new password go in on one screen.
        type("v_edittext", accounts.codeSentTo("13700000000"))
        type("ilong_reg_pwd", "phone123")
        type("ilong_reg_pwd_check", "phone123")
        click("ilong_onkey_regist_finished")
        await { succeeded() }
        // The guest's server account holds the new password.
        assertEquals("phone123", guest.password)
    }
}
