/*
 * Shows the account-and-password login dialog: initView wires up its views, prefills the account
 * from saved preferences, and enables the enter-game button only while both input fields hold
 * non-blank text. Pressing that button needs the agreement checkbox; if it is unchecked,
 * AgreementPrompt asks for agreement first and the box is ticked once the callback returns. After
 * VerifyUtils accepts the password, a progress dialog from UiUtils is shown and LoginManager.loginWithPassword
 * runs on the main dispatcher. The back arrow, the forget-password link and the back key each open
 * another dialog before dismissing this one. The Launcher companion shows or dismisses the dialog
 * through the current activity's fragment manager under a class-name tag.
 */
package com.obrelin.login.business.ui

import android.app.DialogFragment
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.TouchDelegate
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.login.business.login.LoginManager
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

/**
 * Overrides the BaseLoginDialog hooks getLayout, initView and onBack; all view wiring happens
 * inside initView.
 */
class LoginDialog : BaseLoginDialog() {
    /**
     * Root container found in initView; it stays null until initView has run.
     */
    private var dialogContainer: RelativeLayout? = null
    /**
     * Assigned from preferences at the start of initView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var username: String
    /**
     * Loaded from the IS_HISTORY_TO_LOGIN preference in initView and false until then.
     */
    private var isHistoryToLogin: Boolean = false

    override fun getLayout(): Int {
        return R.layout.login_activity_sdk
    }

    override fun initView(view: View) {
        username = AppPrefsUtils.getString("HISTORY_USER_NAME").toString()
        isHistoryToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
        dialogContainer = view.findViewById(R.id.ilong_dialog_container)
        val pwdInputView = view.findViewById<EditText>(R.id.ds_login_account_input_pwd_et)
        val enterGameView = view.findViewById<AppCompatTextView>(R.id.ds_login_account_tv)
        val accountView = view.findViewById<EditText>(R.id.ds_login_account_input_account_et)
        val forgetTextView = view.findViewById<TextView>(R.id.ds_login_account_forget_tv)
        val backView = view.findViewById<ImageView>(R.id.back)
        val closeView = view.findViewById<ImageView>(R.id.iv_login_check_close)
        val logoView = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val cbLayout = view.findViewById<LinearLayout>(R.id.ll_cb)
        val sdkAgreementCheckBox = view.findViewById<CheckBox>(R.id.cb_sdk_agreement)
        val sdkAgreementTextView = view.findViewById<TextView>(R.id.tv_sdk_agreement)
        val pwdStateView = view.findViewById<ImageView>(R.id.ds_login_account_pwd_state_iv)
        // Hints and labels are set through FormatUtils.formatShowString, which pairs a text key
        // with a string resource, instead of being taken as fixed text from the layout.
        pwdInputView.hint = FormatUtils.formatShowString("SDK_CHANGEPWD_WRITEPWD", R.string.ds_sdk_input_pwd)
        enterGameView.text =
            FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        accountView.hint = FormatUtils.formatShowString("SDK_LOGIN_USERNAMEANDPHONE", R.string.login_with_account)
        forgetTextView.text = FormatUtils.formatShowString("SDK_LOGIN_FORGETPWD", R.string.forget_password_title)
        val isZh = LanguageUtils.isZH()
        // The logo is picked by language: a Chinese locale uses the ds_sdk_logo theme attribute
        // and any other locale uses ds_sdk_logo_en. getAttrId then turns the attribute into a
        // drawable id using the activity.
        val sdkBg = if (isZh) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
        logoView.setImageResource(FormatUtils.getAttrId(activity, sdkBg))
        // Only a non-blank saved name is prefilled, and the cursor goes to its end; for example, a
        // 5-character name gives selection 5.
        if (username.isNotBlank()) {
            accountView.setText(username)
            accountView.setSelection(username.length)
        }
        // Shows the login selection dialog first, then dismisses this one.
        backView.click {
            ThirdLoginDialog.showDialog()
            dismiss()
        }
        closeView.click {
            exitLogin()
        }
        AccountHistory.setAgreementText(sdkAgreementTextView)
        // Widen the area around the agreement checkbox that reacts to touches
        sdkAgreementCheckBox.post {
            val parentRect = Rect()
            sdkAgreementCheckBox.getHitRect(parentRect)
            parentRect.inset(-200, -200)
            // Posting delays this until the checkbox is attached. Touches on cbLayout inside the
            // rect are then forwarded to the checkbox.
            cbLayout.touchDelegate =
                TouchDelegate(
                    parentRect,
                    sdkAgreementCheckBox
                )
        }
        // Both inputs share one rule, so each listener scans the whole array and recomputes the
        // button state from every field, not only from the one that changed.
        val views = arrayOf<View>(accountView, pwdInputView)
        for (view in views) {
            when (view) {
                is EditText -> {
                    view.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        // Runs on every edit. Each EditText adds true when its trimmed text is
                        // non-blank, and each CheckBox adds its checked state. The button is
                        // enabled only when every entry is true; for example, account "abc" and
                        // password "   " give [true, false], so the button stays disabled.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            val tempBooleans = ArrayList<Boolean>()
                            for (v in views){
                                when (v) {
                                    is EditText -> tempBooleans.add(!v.text.trim().toString().trim().toString().isBlank())
                                    is CheckBox -> tempBooleans.add(v.isChecked)
                                }
                            }
                            if (tempBooleans.all { it }) {
                                enterGameView.isEnabled = true
                            } else {
                                enterGameView.isEnabled = false
                            }
                            tempBooleans.clear()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }

                    })
                }
                is CheckBox -> {
                    // Applies the same enable rule as the text watcher when a checkbox in the
                    // array toggles.
                    view.setOnCheckedChangeListener { _, _ ->
                        val tempBooleans = ArrayList<Boolean>()
                        for (v in views){
                            when (v) {
                                is EditText -> tempBooleans.add(!v.text.trim().toString().trim().toString().isBlank())
                                is CheckBox -> tempBooleans.add(v.isChecked)
                            }
                        }
                        if (tempBooleans.all { it }) {
                            enterGameView.isEnabled = true
                        } else {
                            enterGameView.isEnabled = false
                        }
                        tempBooleans.clear()
                    }
                }
            }
        }
        // Toggle between showing and hiding the password
        pwdStateView.click {
            // The icon's selected state decides the mode: selected shows the password as plain
            // text and unselected masks it.
            pwdStateView.isSelected = !pwdStateView.isSelected
            pwdInputView.transformationMethod = if (pwdStateView.isSelected) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            // Keeps the cursor at the end of the password after switching modes.
            pwdInputView.setSelection(pwdInputView.text.length)
        }
        // Opens the forgot-password dialog and closes this one.
        forgetTextView.click {
            ForgetPwdMainDialog.showDialog()
            dismiss()
        }
        enterGameView.click {
            // ButtonUtils.isFastDoubleClick drops taps that come in quick succession, so they do
            // not each start a login.
            if (!ButtonUtils.isFastDoubleClick()) {
                // Both values are trimmed, so surrounding spaces never reach verification or
                // login.
                val account = accountView.text.trim().toString().trim()
                val pwd = pwdInputView.text.trim().toString().trim()
                if (!sdkAgreementCheckBox.isChecked) {
                    // Without agreement, login waits for the privacy dialog's callback. The box is
                    // ticked and the password checked only inside that callback, on the main
                    // dispatcher since it updates views.
                    AgreementPrompt.create().show {
                        lyLaunch(Dispatchers.Main) {
                            sdkAgreementCheckBox.isChecked = true
                            // If verifyPassword rejects the password, nothing else happens: no
                            // progress dialog is shown and no login starts.
                            if (VerifyUtils.verifyPassword(pwd)) {
                                UiUtils.dialog.show()
                                sdkAgreementCheckBox.isChecked = true
                                LoginManager.loginWithPassword(
                                    true,
                                    account,
                                    pwd
                                )
                            }
                        }
                    }
                } else {
                    // With agreement already given, the password is verified before the coroutine
                    // is launched, the reverse of the order on the privacy path.
                    if (VerifyUtils.verifyPassword(pwd)) {
                        lyLaunch(Dispatchers.Main) {
                            // The progress dialog is shown before LoginManager.loginWithPassword is
                            // called, so it is already visible when the login starts.
                            UiUtils.dialog.show()
                            sdkAgreementCheckBox.isChecked = true
                            LoginManager.loginWithPassword(
                                true,
                                account,
                                pwd
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The back key behaves like the back arrow: it returns to the login selection dialog and then
     * dismisses this one.
     */
    override fun onBack() {
        ThirdLoginDialog.showDialog()
        dismiss()
    }
    companion object Launcher {
        /**
         * Does nothing when BaseConstance.activity is null. Otherwise the optional bundle becomes
         * the fragment arguments, and the dialog is added under the same tag that dismiss looks
         * up.
         */
        fun show(bundle: Bundle? = null) {
            BaseConstance.activity?.let {
                LoginDialog().apply {
                    arguments = bundle
                }.show(it.fragmentManager, LoginDialog::class.java.name)
            }
        }

        /**
         * Finds the fragment by that same tag; if no dialog is found the result is null and
         * dismiss is skipped. Changing the tag in only one of the two methods stops dismiss from
         * finding the dialog.
         */
        fun dismiss() {
            BaseConstance.activity?.let {
                val dialog =
                    it.fragmentManager.findFragmentByTag(LoginDialog::class.java.name) as DialogFragment?
                dialog?.dismiss()
            }
        }
    }
}
