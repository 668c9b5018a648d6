/*
 * A dialog where a guest account binds an email: the user enters an address, requests a
 * verification code, then submits both. The send-code click hands this fragment to SendCodeClick,
 * and SendCodeCallback later writes the returned token into the shared token field and starts the
 * countdown on the send-code text. The next click packs email, token, code and fromType into a
 * Bundle and, after a local check, launches VerifyMailUpgrade. clearCodeInput and
 * upgradeWithBundle are the internal entry points for the upgrade result; the second opens
 * GuestUpgradePwdDialog. fromType decides the back button, the account-login link and where
 * closing leads.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

class GuestUpgradeMailFragment : SdkDialogFragment() {
    companion object {
        /**
         * Nothing is shown when BaseConstance.activity is null; fromType goes through arguments so
         * initView can read it back.
         */
        fun show(fromType: Int) {
            BaseConstance.activity?.let { activity ->
                GuestUpgradeMailFragment().apply {
                    arguments = bundleOf("fromType" to fromType)
                }.show(activity.fragmentManager, "javaClass")
            }
        }
    }

    override fun getLayout(): Int = R.layout.login_layout_guest_upgrade_mail

    /**
     * Stays 0 when arguments lack the key; 0 shows the account-login link and makes close reopen
     * normal login, while 3 hides the back button.
     */
    private var fromType: Int = 0
    private var codeEt: EditText? = null
    private var timer: LyTimerDown? = null
    /**
     * Null until SendCodeCallback runs, so pressing next before any code was sent puts a null
     * UPGRADE_TOKEN in the bundle.
     */
    private var token : String?= null

    override fun initView(v: View) {
        arguments?.let { bundle ->
            fromType = bundle.getInt("fromType", 0)
        }
        codeEt = v.findViewById(R.id.lyGuestUpgradeMail_CodeEt)
        val bar = v.findViewById<LyAppBar>(R.id.lyGuestUpgradeMail_bar)
        val mailInput = v.findViewById<EditText>(R.id.lyGuestUpgradeMail_mailInputEt)
        val nextTv = v.findViewById<AppCompatTextView>(R.id.lyGuestUpgradeMail_nextTv)
        val accountLoginTv = v.findViewById<TextView>(R.id.lyGuestUpgradeMail_accountLoginTv)
        val sendCodeTv = v.findViewById<TextView>(R.id.lyGuestUpgradeMail_SendCodeTv)
        
        bar.setTitle(FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTUP",R.string.ds_sdk_account_upgrade))
        mailInput.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTEMAIL",R.string.login_input_email_hint_tips)
        codeEt?.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE",R.string.login_verification_code_hint_tips)
        nextTv.text = FormatUtils.getNextString()
        accountLoginTv.text = FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN",R.string.login_button_account_login)
        bar.setBackVisible(if (fromType == 3) View.INVISIBLE else View.VISIBLE)
        bar.setBackClick { onBackClick(it)}
        bar.setCloseClick { onCloseClick(it)}
        accountLoginTv.visibility = if (fromType == 0) View.VISIBLE else View.INVISIBLE
        click(accountLoginTv, AccountLoginClick.getInstance())

        // 输入框通用监听
        codeEt?.let { se->
            val list = arrayOf<View>(mailInput, se)
            // Each field gets its own watcher built from the full list and nextTv, so a change in
            // either field is judged against both fields.
            list.forEach { child ->
                if (child is EditText) {
                    child.addTextChangedListener(RequiredFieldsTextWatcherAlt(list, nextTv, nextTv))
                } else if (child is CheckBox) {
                    child.setOnCheckedChangeListener(RequiredFieldsCheckListenerAlt(list, nextTv, nextTv))
                }
            }
        }
        
        sendCodeTv.text = FormatUtils.getVerifyCode()
        click(sendCodeTv, SendCodeClick(mailInput, this@GuestUpgradeMailFragment, sendCodeTv))
        click(nextTv) {
            val email = mailInput.text.toString().trim()
            val code = codeEt?.text.toString().trim()
            // Built on every click before validation, capturing the token current at that moment.
            val bundle = Bundle().apply {
                putString("UPGRADE_ACCOUNT", email)
                putString("UPGRADE_TOKEN", token)
                putString("UPGRADE_CODE", code)
                putInt("fromType", fromType)
            }
            // The progress dialog and request start only when the local check passes; otherwise
            // the click has no visible effect.
            if (VerifyUtils.verifyMailCode(email, code)) {
                UiUtils.getDialog().show()
                lyLaunch(Dispatchers.Main) {
                    VerifyMailUpgrade(email = email, code = code,dialog=this@GuestUpgradeMailFragment,bundle=bundle).start()
                }
            }
        }
    }

    override fun notifyUpdate(eventKey: String, value: Any?) {
        super.notifyUpdate(eventKey, value)
        // Only the refresh event clears the code field; every event still reaches the base class
        // first.
        if (eventKey == "EVENT_GUEST_UPGRADE_MAIL_REFRESH") {
            codeEt?.setText("")
        }
    }

    override fun onDestroyView() {
        // Cancelled before the base teardown so the countdown stops updating a TextView whose view
        // is going away.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    private fun onBackClick(v: View){
        dismiss()
    }

    private fun onCloseClick(v: View){
        // Closes every managed dialog; only fromType 0 then reopens the normal login screen.
        DialogManager.getInstance().finishAllDialog()
        if (fromType == 0) {
            LoginRoute.showNormalLogin()
        }
    }

    // Upgrade request failed: clear the entered verification code
    internal fun clearCodeInput(code: Int, msg: String) {
        // The error code and message are ignored; only the code field is emptied.
        codeEt?.setText("")
    }

    // Upgrade request succeeded: continue with the collected upgrade data
    internal fun upgradeWithBundle(bundle: Bundle) {
        GuestUpgradePwdDialog.show(bundle)
    }

    private fun startTimer(codeTv: TextView) {
        // Cancelling first keeps repeated sends from running two countdowns on the same TextView.
        timer?.cancel()
        timer = LyTimerDown(codeTv).also { it.start() }
    }

    // Called once the verification code was sent; the first value is the upgrade token
    internal class SendCodeCallback(
        private val fragment: GuestUpgradeMailFragment,
        private val codeTv: TextView
    ) : Function2<String?, String?, Unit> {
        /**
         * The second value is ignored; the caret moves to the end of whatever code text is already
         * entered.
         */
        override fun invoke(token: String?, code: String?): Unit {
            fragment.token = token
            fragment.codeEt?.setSelection(fragment.codeEt?.text.toString().length)
            fragment.startTimer(codeTv)
        }
    }
}
