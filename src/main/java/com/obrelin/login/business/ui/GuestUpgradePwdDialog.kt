/*
 * Lets a guest account set a password to upgrade itself, either in phone mode with a typed
 * verification code and a countdown, or in mail mode with a code passed in through the arguments.
 * initView reads the account, token, code and fromType from the fragment arguments, wires up the
 * fields, and sends the submit button to submitPhoneUpgrade or submitMailUpgrade depending on
 * isPhoneConfig. Each submit shows a loading dialog and launches a request on the main dispatcher,
 * passing a result handler as its callback. The result handlers close all dialogs, may clear the
 * stored guest id, and then branch on fromType. startCountDown and onDestroyView share the timer
 * field.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.ObservableManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.attrId
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.isPhoneConfig
import com.obrelin.provider.common.isResetGuest

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

class GuestUpgradePwdDialog : SdkDialogFragment() {
    /**
     * Taken from the fragment arguments and defaulting to 0; it decides what the close button and
     * both result handlers do next.
     */
    private var fromType = 0
    private var verifyCodeText: TextView? = null
    /**
     * Holds at most one countdown; startCountDown cancels the previous one before replacing it,
     * and onDestroyView cancels it when the view goes away.
     */
    private var timer: LyTimerDown? = null

    companion object {
        fun show(fragmentArguments: Bundle?) {
            // Returns without showing anything when no current activity is set; otherwise it
            // attaches to that activity's fragment manager with an empty tag.
            val currentActivity = BaseConstance.activity ?: return
            val fragment = GuestUpgradePwdDialog()
            fragment.arguments = fragmentArguments
            fragment.show(currentActivity.fragmentManager, "")
        }
    }

    override fun getLayout(): Int {
        return R.layout.login_layout_account_update_2
    }

    override fun initView(view: View) {
        // Missing arguments turn into empty strings, so the later verification calls always
        // receive non-null values.
        val account = arguments?.getString("UPGRADE_ACCOUNT") ?: ""
        val token = arguments?.getString("UPGRADE_TOKEN") ?: ""
        val code = arguments?.getString("UPGRADE_CODE") ?: ""

        arguments?.let {
            fromType = it.getInt("fromType", 0)
        }

        val bar = view.findViewById<LyAppBar>(R.id.lyGuestUpgradePWD_bar)
        val btnRegisterFinished = view.findViewById<AppCompatTextView>(R.id.ilong_onkey_regist_finished)
        val pwdView = view.findViewById<EditText>(R.id.ilong_reg_pwd)
        val pwdCheckView = view.findViewById<EditText>(R.id.ilong_reg_pwd_check)
        val verifyCodeView = view.findViewById<EditText>(R.id.v_edittext)
        val flVerifyCodeView = view.findViewById<FrameLayout>(R.id.lySDKUpgradeVerifyCode_fl)
        verifyCodeText = view.findViewById(R.id.lySDKUpgradeVerifyCode_tv)
        val btnEye = view.findViewById<ImageView>(R.id.ilong_close_eye_bt)

        bar.title = FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTUP", R.string.ds_sdk_account_upgrade)
        verifyCodeView.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        btnRegisterFinished.text = FormatUtils.formatShowString("SDK_GLOBLE_REGISTERANDLOGIN", R.string.login_register_and_login_button)
        pwdView.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTPWD", R.string.login_pwd_input_tip_language)
        pwdCheckView.hint = FormatUtils.formatShowString("SDK_GLOBLE_CHECK_INPUT_PWD", R.string.login_pwd_input_tip_language_check)

        bar.setCloseVisible(View.VISIBLE)
        bar.setBackClick { onBackClicked(it) }

        // Phone mode starts a countdown as soon as the dialog opens and makes the verification
        // code field required; mail mode hides that field and requires only the two password
        // fields.
        if (isPhoneConfig()) {
            startCountDown()
            flVerifyCodeView.visibility = View.VISIBLE
            bindSubmitEnabled(arrayOf<View>(verifyCodeView, pwdView, pwdCheckView), btnRegisterFinished)
        } else {
            flVerifyCodeView.visibility = View.GONE
            bindSubmitEnabled(arrayOf<View>(pwdView, pwdCheckView), btnRegisterFinished)
        }
        bar.setCloseClick { onCloseClicked(it) }
        btnEye.click {
            if (!btnEye.isSelected) {
                // The selected state tracks whether the password is shown: not selected means it
                // is hidden now, so the field switches to plain text and the visible icon.
                pwdView.transformationMethod = HideReturnsTransformationMethod.getInstance()
                attrId(R.attr.ds_sdk_password_visible)?.let { btnEye.setImageResource(it) }
            } else {
                attrId(R.attr.ds_sdk_password_invisible)?.let { btnEye.setImageResource(it) }
                pwdView.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the transformation changes.
            pwdView.setSelection(pwdView.text.toString().length)
            btnEye.isSelected = !btnEye.isSelected
        }
        btnRegisterFinished.click {
            // Trimming removes leading and trailing characters up to and including space, control
            // characters too, so "  abc\t" becomes "abc" before it is compared.
            val pwd = pwdView.text.toString().trim { it <= ' ' }
            val pwdCheck = pwdCheckView.text.toString().trim { it <= ' ' }
            val verify = verifyCodeView.text.toString().trim { it <= ' ' }
            // When the two passwords differ, only a toast is shown and no request is sent.
            if (pwd == pwdCheck) {
                if (isPhoneConfig()) {
                    if (VerifyUtils.verifyPhoneCodePassword(account, verify, pwd)) {
                        submitPhoneUpgrade(account, pwd, verify)
                    }
                } else {
                    // Mail mode never reads the typed code field; the code from the arguments goes
                    // to validation and is passed twice to submitMailUpgrade, as both verify and
                    // code.
                    if (VerifyUtils.verifyMailCodePassword(account, code, pwd)) {
                        submitMailUpgrade(account, pwd, code, token, code)
                    }
                }
            } else {
                ToastUtils.showServerToast("SDK_GLOBLE_CHECK_TWO_PWD_TIPS", R.string.login_pwd_input_pwd_tip_check)
            }
        }
        // A tap on the code text sends a new code only in phone mode.
        verifyCodeText?.click {
            if (isPhoneConfig()) {
                sendVerifyCode(account)
            }
        }
    }

    override fun onDestroyView() {
        // Cancels the countdown before the view is torn down so it no longer updates the destroyed
        // text view.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    // Keeps the button enabled only while every text field is filled and every check box is checked.
    private fun bindSubmitEnabled(views: Array<View>, button: View) {
        // Each text field and check box gets a listener that recomputes the whole set, so any
        // change to one input can enable or disable the button.
        for (item in views) {
            if (item is EditText) {
                item.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        button.isEnabled = isInputComplete(views)
                    }
                })
            } else if (item is CheckBox) {
                item.setOnCheckedChangeListener { _, _ -> button.isEnabled = isInputComplete(views) }
            }
        }
    }

    /**
     * Returns true only when every view qualifies: with two fields holding "a" and "", the result
     * is false. Views of any other type always count as complete.
     */
    private fun isInputComplete(views: Array<View>): Boolean = views.all {
        when (it) {
            is EditText -> it.text.isNotEmpty()
            is CheckBox -> it.isChecked
            else -> true
        }
    }

    private fun onBackClicked(view: View) {
        // Tells observers of the mail-refresh event, with an empty payload, before closing only
        // this dialog; the close button instead closes all dialogs.
        ObservableManager.getInstance().notifyObservers("EVENT_GUEST_UPGRADE_MAIL_REFRESH", "")
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        DialogManager.getInstance().finishAllDialog()
        // After all dialogs are closed, LoginRoute.showNormalLogin is called only when fromType is 0.
        if (fromType == 0) {
            LoginRoute.showNormalLogin()
        }
    }

    private fun startCountDown() {
        timer?.cancel()
        verifyCodeText?.let {
            // No timer is created when verifyCodeText was not found in the layout.
            timer = LyTimerDown(it).also { down -> down.start() }
        }
    }

    private fun sendVerifyCode(account: String) {
        lyLaunch(Dispatchers.Main) { verifyCodeRequest(account) { onVerifyCodeSent() } }
    }

    private fun submitPhoneUpgrade(account: String, pwd: String, verify: String) {
        // The JSON body carries only the username and password; the typed code goes to
        // phoneUpgradeRequest as a separate argument.
        val body = JSONObject().apply {
            put("username", account)
            put("password", pwd)
        }
        // The loading dialog is shown before the coroutine starts; this code does not hide it on
        // either path.
        UiUtils.getDialog().show()
        lyLaunch(Dispatchers.Main) { phoneUpgradeRequest(account, verify, body, pwd) { onPhoneUpgradeResult(account, pwd) } }
    }

    private fun submitMailUpgrade(account: String, pwd: String, verify: String, token: String, code: String) {
        UiUtils.getDialog().show()
        lyLaunch(Dispatchers.Main) { mailUpgradeRequest(account, verify, pwd, token, code) { onMailUpgradeResult(account, pwd) } }
    }

    private suspend fun onVerifyCodeSent() {
        startCountDown()
    }

    private suspend fun onPhoneUpgradeResult(account: String, pwd: String) {
        // Only the phone path sends the "pwd_set" custom report; after that, both handlers follow
        // the same order.
        GamerCenterUtils.reportCustom("pwd_set", null, null, null)
        DialogManager.getInstance().finishAllDialog()
        // The stored guest id is cleared only when the user is a guest and isResetGuest also
        // holds.
        if (isGuest() && isResetGuest()) {
            LYSDKUtils.clearGuestId()
        }
        AccountHistory.saveAccount(account, pwd)
        // When fromType is not 0, all dialogs are closed a second time before loginWithPassword is
        // called with true and the new credentials; when it is 0, AutoLogin.loginLastAccount is called instead.
        if (fromType != 0) {
            DialogManager.getInstance().finishAllDialog()
            com.obrelin.login.business.login.LoginManager.loginWithPassword(true, account, pwd)
        } else {
            AutoLogin.loginLastAccount()
        }
    }

    private suspend fun onMailUpgradeResult(account: String, pwd: String) {
        DialogManager.getInstance().finishAllDialog()
        if (isGuest() && isResetGuest()) {
            LYSDKUtils.clearGuestId()
        }
        AccountHistory.saveAccount(account, pwd)
        if (fromType != 0) {
            DialogManager.getInstance().finishAllDialog()
            com.obrelin.login.business.login.LoginManager.loginWithPassword(true, account, pwd)
        } else {
            AutoLogin.loginLastAccount()
        }
    }
}
