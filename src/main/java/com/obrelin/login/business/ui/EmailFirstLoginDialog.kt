/*
 * Shows an account-and-password login dialog that pre-fills the account from stored history and
 * offers the other enabled login types as a row of icon buttons. All setup happens in initView: it
 * runs init on each provider manager that is present, wires the inputs and navigation actions, and
 * then builds the login-type row. loginTypeCount must be set before any addLoginTypeButton call,
 * because each button's margins are chosen from that count. Tapping the submit text trims both
 * fields and passes them to accountLogin inside a coroutine. The companion function creates the
 * dialog and shows it on the current activity.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.LoginOptionsDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isHaveHistoryRecord
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EmailFirstLoginDialog : LoginOptionsDialog() {

    /**
     * Set in initView from the HISTORY_USER_NAME preference, so reading it before initView runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var username: String
    private var isHistoryToLogin: Boolean = false
    private var loginTypeLayout: LinearLayout? = null
    private var dialogContainer: RelativeLayout? = null
    /**
     * Number of enabled login types. It is filled by countLoginTypes and then read by
     * addLoginTypeButton to pick the spacing between buttons.
     */
    private var loginTypeCount: Int = 0
    override fun getLayout(): Int
        = R.layout.login_email_fisrt_activity_sdk

    override fun initView(view: View) {
        // Each manager is nullable, so init runs only on the managers that are present and the
        // rest are skipped.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()
        username = AppPrefsUtils.getString("HISTORY_USER_NAME").toString()
        isHistoryToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")

        dialogContainer = view.findViewById(R.id.ilong_dialog_container)
        val back = view.findViewById<ImageView>(R.id.back)
        val iv_close = view.findViewById<ImageView>(R.id.iv_close)
        val iv_login_check_logo = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val ds_login_account_input_pwd_et = view.findViewById<EditText>(R.id.ds_login_account_input_pwd_et).apply {
            hint = FormatUtils.formatShowString("SDK_CHANGEPWD_WRITEPWD", R.string.ds_sdk_input_pwd)
        }
        val ds_login_account_tv = view.findViewById<AppCompatTextView>(R.id.ds_login_account_tv).apply {
            text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        }
        val ds_login_account_input_account_et =
            view.findViewById<EditText>(R.id.ds_login_account_input_account_et).apply {
                hint = FormatUtils.formatShowString("SDK_LOGIN_USERNAMEANDPHONE", R.string.login_with_account)
            }
        val ds_login_account_forget_tv = view.findViewById<TextView>(R.id.ds_login_account_forget_tv).apply {
            text = FormatUtils.formatShowString("SDK_LOGIN_FORGETPWD", R.string.forget_password_title)
        }
        // The logo depends on the language: ds_sdk_logo when LanguageUtils.isZH() is true,
        // ds_sdk_logo_en otherwise. The image is resolved through a theme attribute, not a fixed
        // drawable.
        iv_login_check_logo.setImageResource(
            FormatUtils.getAttrId(
                activity, if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )
        val ds_login_account_register_tv = view.findViewById<TextView>(R.id.ds_login_account_register_tv).apply {
            text = FormatUtils.formatShowString("SDK_GLOBLE_REGISTERNOW", R.string.login_button_register)
            // Opens EmailRegisterDialog with isRoot set to true and then closes this dialog.
            click {
                EmailRegisterDialog.show(bundleOf("isRoot" to true))
                dismiss()
            }
        }
        val ds_login_account_pwd_state_iv = view.findViewById<ImageView>(R.id.ds_login_account_pwd_state_iv)
        loginTypeLayout = view.findViewById<LinearLayout>(R.id.ll_login_type)
        val ll_other_login_parent = view.findViewById<LinearLayout>(R.id.ll_other_login_parent)
        // A blank stored name leaves the field empty. Otherwise the cursor goes to the end, so
        // "abc" gives a selection of 3.
        val preName = username
        if (preName.isNotBlank()) {
            ds_login_account_input_account_et.setText(preName)
            ds_login_account_input_account_et.setSelection(preName.length)
        }
        // The back arrow shows only when a history record exists. Its click handler checks again
        // at tap time before opening the login history.
        if (isHaveHistoryRecord()) {
            back.visibility = View.VISIBLE
        } else {
            back.visibility = View.GONE
        }
        back.click {
            if (isHaveHistoryRecord()) {
                LoginHistoryDialog.show()
            }
            dismiss()
        }
        iv_close.click {
            exitLogin()
        }
        // The submit text is enabled only while every field in views holds non-blank text. This is
        // checked again on every change to either field, so account "bob" with password "   "
        // leaves it disabled.
        val views = arrayOf<View>(ds_login_account_input_account_et, ds_login_account_input_pwd_et)
        views.forEach { view ->
            if (view is EditText) {
                view.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {
                        val temp = mutableListOf<Boolean>()
                        views.forEach {
                            when (it) {
                                is EditText -> {
                                    // Trimming means a field that holds only whitespace counts as
                                    // empty.
                                    temp.add(!it.text.trim().toString().trim().isBlank())
                                }

                                is CheckBox -> {
                                    temp.add(it.isChecked)
                                }
                            }
                        }
                        if (temp.all { it }) {
                            ds_login_account_tv.isEnabled = true
                        } else {
                            ds_login_account_tv.isEnabled = false
                        }
                        temp.clear()
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }

                })
            } else if (view is CheckBox) {
                view.setOnCheckedChangeListener { buttonView, isChecked ->
                    val temp = mutableListOf<Boolean>()
                    views.forEach {
                        when (it) {
                            is EditText -> {
                                temp.add(!it.text.trim().toString().trim().isBlank())
                            }

                            is CheckBox -> {
                                temp.add(it.isChecked)
                            }
                        }
                    }
                    if (temp.all { it }) {
                        ds_login_account_tv.isEnabled = true
                    } else {
                        ds_login_account_tv.isEnabled = false
                    }
                    temp.clear()
                }
            }
        }
        // Toggles between showing and hiding the password
        ds_login_account_pwd_state_iv.click {
            // The icon's selected state is the single source of truth. When it is selected the
            // password shows as plain text through HideReturnsTransformationMethod; when it is
            // not, the password is masked.
            ds_login_account_pwd_state_iv.isSelected = !ds_login_account_pwd_state_iv.isSelected
            ds_login_account_input_pwd_et.transformationMethod = if (ds_login_account_pwd_state_iv.isSelected) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the password after the transformation is swapped.
            ds_login_account_input_pwd_et.setSelection(ds_login_account_input_pwd_et.text.length)
        }
        // Opens the forgot-password dialog and closes this one.
        ds_login_account_forget_tv.click {
            ForgetPwdMainDialog.showDialog()
            dismiss()
        }
        ds_login_account_tv.click {
            // Both values are trimmed, so leading and trailing spaces in the password are not
            // sent. accountLogin is a suspend function, which is why it runs in a MainScope
            // coroutine.
            val account = ds_login_account_input_account_et.text.toString().trim()
            val password = ds_login_account_input_pwd_et.text.toString().trim()
            MainScope().launch {
                accountLogin(account, password)
            }
        }
        // The count must come before the buttons are added, because addLoginTypeButton reads it.
        // For example, three enabled types give every button ds_dp_32 margins.
        loginTypeCount = countLoginTypes()
        loginTypeLayout?.removeAllViews()
        // The order of these checks sets the left-to-right order of the buttons. Types 4 to 10 are
        // the cases that addLoginTypeButton maps to icons and click actions.
        if (isGuestEnabled()) {
            addLoginTypeButton(4)
        }
        if (isGoogleEnabled()) {
            addLoginTypeButton(5)
        }
        if (isFbEnabled()) {
            addLoginTypeButton(6)
        }
        if (isXEnabled()) {
            addLoginTypeButton(7)
        }
        if (isLineEnabled()) {
            addLoginTypeButton(8)
        }
        if (isGpEnabled()) {
            addLoginTypeButton(9)
        }
        if (isWxEnabled()) {
            addLoginTypeButton(10)
        }
        // The height depends on the result. If any type is enabled, the row is shown and the
        // container uses ds_dp_333; if none is, the row is hidden and the container uses
        // ds_dp_260. With no activity, dimenPixelSize returns null and the height is left
        // unchanged.
        if (loginTypeCount > 0) {
            ll_other_login_parent?.visibility = View.VISIBLE
            dimenPixelSize(R.dimen.ds_dp_333)?.let {
                (dialogContainer?.layoutParams as FrameLayout.LayoutParams).height = it
            }
        } else {
            ll_other_login_parent?.visibility = View.GONE
            dimenPixelSize(R.dimen.ds_dp_260)?.let {
                (dialogContainer?.layoutParams as FrameLayout.LayoutParams).height = it
            }
        }
    }

    /**
     * Checks the same seven predicates that initView uses to add buttons, so the count matches the
     * number of buttons added. The order of the checks here has no effect on the count.
     */
    private fun countLoginTypes(): Int {
        var count = 0

        if (isGuestEnabled()) count++
        if (isXEnabled()) count++
        if (isLineEnabled()) count++
        if (isGoogleEnabled()) count++
        if (isFbEnabled()) count++
        if (isGpEnabled()) count++
        if (isWxEnabled()) count++

        return count
    }

    // Pixel size of a dimension resource, or null when no activity is available
    private fun dimenPixelSize(dpId: Int): Int? {
        // Goes through BaseConstance.activity rather than the dialog's own context, so it returns
        // null whenever that static activity is unset.
        return BaseConstance.activity?.resources?.getDimensionPixelSize(dpId)
    }

    private fun addLoginTypeButton(type: Int) {
        val imageLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        // The fewer login types are shown, the wider the spacing between their buttons
        val imageBtnLayoutParams = (LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )).apply {
            // Fewer types give wider margins: 2 gives ds_dp_40, 3 gives ds_dp_32, 4 gives ds_dp_24
            // and 5 gives ds_dp_16. Any other count, including 1, 6 or 7, falls back to ds_dp_8.
            when (loginTypeCount) {
                2 -> {
                    dimenPixelSize(R.dimen.ds_dp_40)?.let {
                        marginStart = it
                        marginEnd = it
                    }
                }

                3 -> {
                    dimenPixelSize(R.dimen.ds_dp_32)?.let {
                        marginStart = it
                        marginEnd = it
                    }
                }

                4 -> {
                    dimenPixelSize(R.dimen.ds_dp_24)?.let {
                        marginStart = it
                        marginEnd = it
                    }
                }

                5 -> {
                    dimenPixelSize(R.dimen.ds_dp_16)?.let {
                        marginStart = it
                        marginEnd = it
                    }
                }

                else -> {
                    dimenPixelSize(R.dimen.ds_dp_8)?.let {
                        marginStart = it
                        marginEnd = it
                    }
                }
            }
        }

        FrameLayout(activity).apply { layoutParams = imageLayoutParams }.also {
            ImageView(activity).apply {
                layoutParams = imageBtnLayoutParams
                scaleType = ImageView.ScaleType.FIT_CENTER
            }.also { imageView ->
                when (type) {
                    4 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_guest
                            )
                        )
                        imageView.click {
                            // The guest icon calls this dialog's onGuestLogin() directly instead
                            // of going through a provider interface.
                            onGuestLogin()
                        }
                    }

                    5 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_google
                            )
                        )
                        imageView.click {
                            // Each provider button passes true to its login call. If that
                            // provider's interface is null, the tap does nothing.
                            ProviderConstant.googleLoginInterface?.googleLogin(true)
                        }
                    }

                    6 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_fb
                            )
                        )
                        imageView.click {
                            ProviderConstant.fbLoginInterface?.fbLogin(true)
                        }
                    }

                    7 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_x
                            )
                        )
                        imageView.click {
                            ProviderConstant.xLoginInterface?.xLogin(true)
                        }
                    }

                    8 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_line
                            )
                        )
                        imageView.click {
                            ProviderConstant.lineLoginInterface?.lineLogin(true)
                        }
                    }

                    9 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_gp
                            )
                        )
                        imageView.click {
                            ProviderConstant.gpLoginInterface?.gpLogin(true)
                        }
                    }

                    10 -> {
                        imageView.setImageResource(
                            FormatUtils.getAttrId(
                                activity, R.attr.ds_sdk_login_type_wx
                            )
                        )
                        imageView.click {
                            ProviderConstant.wxLoginInterface?.wxLogin(true)
                        }
                    }
                }
            }.also {
                // Appends the configured ImageView to loginTypeLayout, so buttons appear in the
                // order of the calls.
                loginTypeLayout?.addView(it)
            }
        }
    }

    /**
     * The system back action follows the same rule as the back arrow: it opens the login history only
     * when history exists, and always dismisses.
     */
    override fun onBack() {
        if (isHaveHistoryRecord()) {
            LoginHistoryDialog.show()
        }
        dismiss()
    }

    companion object {
        /**
         * Does nothing when BaseConstance.activity is null. Otherwise it creates a new dialog each
         * time, with the given bundle, which may be null, as its arguments.
         */
        fun show(bundle: Bundle? = null) {
            BaseConstance.activity?.apply {
                EmailFirstLoginDialog().apply {
                    arguments = bundle
                }.show(fragmentManager, "javaClass")
            }
        }
    }
}
