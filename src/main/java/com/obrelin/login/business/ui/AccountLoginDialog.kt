/*
 * Builds the account and password login dialog. It initializes every available third-party login
 * manager and prefills the account field from saved preferences. It wires the register,
 * forgot-password, back, close, eye and login controls, then adds a row of icons for the other
 * enabled login types. The order in initView matters: loginTypeCount is computed first because
 * addLoginTypeIcon reads it to size icon margins. The same count also decides whether the icon row
 * is shown and how tall containerLayout becomes.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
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
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isEnableTransfer
import com.obrelin.provider.common.isHaveHistoryRecord

class AccountLoginDialog : AbsLoginDialog() {
    /**
     * Number of enabled alternative login types. It is set in initView before any icon is added
     * and read by addLoginTypeIcon to choose margins.
     */
    private var loginTypeCount = 0
    /**
     * Last account name read from preferences. It is copied into the account field only when it is
     * not blank.
     */
    private lateinit var historyUserName: String
    private var historyToLogin = false
    private var containerLayout: RelativeLayout? = null
    private var loginTypeLayout: LinearLayout? = null

    override fun getLayout(): Int = R.layout.login_email_fisrt_activity_sdk

    override fun initView(view: View) {
        // Safe calls skip any manager that is null, so only the configured providers are
        // initialized.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()
        historyUserName = AppPrefsUtils.getString("HISTORY_USER_NAME").toString()
        historyToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
        containerLayout = view.findViewById(R.id.ilong_dialog_container)
        val backButton = view.findViewById<ImageView>(R.id.back)
        val closeButton = view.findViewById<ImageView>(R.id.iv_close)
        val logoImage = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val passwordInput = view.findViewById<EditText>(R.id.ds_login_account_input_pwd_et)
        val loginButton = view.findViewById<AppCompatTextView>(R.id.ds_login_account_tv)
        val accountInput = view.findViewById<EditText>(R.id.ds_login_account_input_account_et)
        val forgotPasswordText = view.findViewById<TextView>(R.id.ds_login_account_forget_tv)
        val registerText = view.findViewById<TextView>(R.id.ds_login_account_register_tv)
        val eyeImage = view.findViewById<ImageView>(R.id.ds_login_account_pwd_state_iv)
        loginTypeLayout = view.findViewById(R.id.ll_login_type)
        val otherLoginLayout = view.findViewById<LinearLayout>(R.id.ll_other_login_parent)
        passwordInput.hint = FormatUtils.formatShowString("SDK_CHANGEPWD_WRITEPWD", R.string.ds_sdk_input_pwd)
        loginButton.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        accountInput.hint = FormatUtils.formatShowString("SDK_LOGIN_USERNAMEANDPHONE", R.string.login_with_account)
        forgotPasswordText.text = FormatUtils.formatShowString("SDK_LOGIN_FORGETPWD", R.string.forget_password_title)
        if (LanguageUtils.isZH()) {
            logoImage.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_logo))
        } else {
            logoImage.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_logo_en))
        }
        registerText.text = FormatUtils.formatShowString("SDK_GLOBLE_REGISTERNOW", R.string.login_button_register)
        // Opens the register dialog with isRoot set to true, then closes this one.
        click(registerText) {
            EmailRegisterDialog.show(bundleOf("isRoot" to true))
            dismiss()
        }
        // Places the cursor after the prefilled name; for example, "abc" gives a selection at 3.
        if (!historyUserName.isNullOrBlank()) {
            accountInput.setText(historyUserName)
            accountInput.setSelection(historyUserName.length)
        }
        // The back arrow is shown only when a history record exists.
        if (isHaveHistoryRecord()) {
            backButton.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.GONE
        }
        // Returns to the login history before closing, matching onBack.
        click(backButton) {
            if (isHaveHistoryRecord()) {
                LoginHistoryDialog.show()
            }
            dismiss()
        }
        click(closeButton) {
            onCloseClick()
        }
        // Refresh the login button state whenever one of the inputs changes
        val inputViews = arrayOf<View>(accountInput, passwordInput)
        for (inputView in inputViews) {
            if (inputView is EditText) {
                inputView.addTextChangedListener(RequiredFieldsTextWatcherAlt(inputViews, loginButton, loginButton))
            } else if (inputView is CheckBox) {
                inputView.setOnCheckedChangeListener(RequiredFieldsCheckListenerAlt(inputViews, loginButton, loginButton))
            }
        }
        click(eyeImage, PasswordVisibilityAction(eyeImage, passwordInput))
        click(forgotPasswordText) {
            ForgetPwdMainDialog.showDialog()
            dismiss()
        }
        // The submit action receives both inputs and this dialog as its host.
        click(loginButton, LoginSubmitAction(accountInput, passwordInput, this))
        // This count must come before the icons are added, since their margins depend on it.
        // Clearing the row first stops icons from piling up if initView runs again.
        loginTypeCount = countLoginTypes()
        loginTypeLayout?.removeAllViews()
        // These checks set the left-to-right icon order: guest, Google, fb, X, Line, gp, wx,
        // transfer. They pass codes 4 to 11 to addLoginTypeIcon.
        if (isGuestEnabled()) {
            addLoginTypeIcon(4)
        }
        if (isGoogleEnabled()) {
            addLoginTypeIcon(5)
        }
        if (isFbEnabled()) {
            addLoginTypeIcon(6)
        }
        if (isXEnabled()) {
            addLoginTypeIcon(7)
        }
        if (isLineEnabled()) {
            addLoginTypeIcon(8)
        }
        if (isGpEnabled()) {
            addLoginTypeIcon(9)
        }
        if (isWxEnabled()) {
            addLoginTypeIcon(10)
        }
        if (isEnableTransfer()) {
            addLoginTypeIcon(11)
        }
        // When any alternative type exists, the icon row is shown and the container takes the
        // ds_dp_333 height; otherwise the row is hidden and ds_dp_260 is used. The height is left
        // unchanged when the dimension cannot be resolved.
        if (loginTypeCount > 0) {
            otherLoginLayout?.visibility = View.VISIBLE
            val dimen = dimenOrNull(R.dimen.ds_dp_333)
            if (dimen != null) {
                (containerLayout?.layoutParams as FrameLayout.LayoutParams).height = dimen
            }
        } else {
            otherLoginLayout?.visibility = View.GONE
            val dimen = dimenOrNull(R.dimen.ds_dp_260)
            if (dimen != null) {
                (containerLayout?.layoutParams as FrameLayout.LayoutParams).height = dimen
            }
        }
    }

    /**
     * System back behaves like the back arrow: it opens the history if present, then dismisses.
     */
    override fun onBack() {
        if (isHaveHistoryRecord()) {
            LoginHistoryDialog.show()
        }
        dismiss()
    }

    /**
     * Repeats the same eight checks used in initView. The two must stay in step, or the margins
     * chosen for the icons will not match the number of icons shown.
     */
    private fun countLoginTypes(): Int {
        var count = if (isGuestEnabled()) 1 else 0
        if (isXEnabled()) {
            count++
        }
        if (isLineEnabled()) {
            count++
        }
        if (isGoogleEnabled()) {
            count++
        }
        if (isFbEnabled()) {
            count++
        }
        if (isGpEnabled()) {
            count++
        }
        if (isWxEnabled()) {
            count++
        }
        if (isEnableTransfer()) {
            count++
        }
        return count
    }

    /**
     * Returns null when BaseConstance.activity is null, so callers skip the layout change instead
     * of failing.
     */
    private fun dimenOrNull(id: Int): Int? {
        return BaseConstance.activity?.resources?.getDimensionPixelSize(id)
    }

    /**
     * Creates one icon for the given type code, sets its margins from loginTypeCount and attaches
     * a click handler, then appends it to loginTypeLayout.
     */
    private fun addLoginTypeIcon(type: Int) {
        val frameLayout = FrameLayout(activity)
        val frameParams = LinearLayout.LayoutParams(0, -1).apply {
            weight = 1.0f
        }
        frameLayout.layoutParams = frameParams
        val imageView = ImageView(activity)
        // -2 is WRAP_CONTENT for both width and height.
        val imageParams = LinearLayout.LayoutParams(-2, -2)
        imageView.layoutParams = imageParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Margins shrink as more icons share the row: 2 types use ds_dp_40, 3 use ds_dp_32, 4 use
        // ds_dp_24 and 5 use ds_dp_16. Any other count, including 1 or more than 5, uses ds_dp_8.
        // For example, with guest, Google and transfer enabled, the count is 3 and each icon gets
        // ds_dp_32 on both sides.
        when (loginTypeCount) {
            2 -> dimenOrNull(R.dimen.ds_dp_40)?.let {
                imageParams.marginStart = it
                imageParams.marginEnd = it
            }
            3 -> dimenOrNull(R.dimen.ds_dp_32)?.let {
                imageParams.marginStart = it
                imageParams.marginEnd = it
            }
            4 -> dimenOrNull(R.dimen.ds_dp_24)?.let {
                imageParams.marginStart = it
                imageParams.marginEnd = it
            }
            5 -> dimenOrNull(R.dimen.ds_dp_16)?.let {
                imageParams.marginStart = it
                imageParams.marginEnd = it
            }
            else -> dimenOrNull(R.dimen.ds_dp_8)?.let {
                imageParams.marginStart = it
                imageParams.marginEnd = it
            }
        }
        // Each code selects an icon attribute and a handler. Guest and transfer dismiss this
        // dialog before starting guest login or showing the transfer dialog, while the other types
        // hand the click to their action objects. A code outside 4 to 11 leaves the image empty
        // with no handler, but it is still added.
        when (type) {
            4 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_guest))
                click(imageView) {
                    dismiss()
                    onGuestLogin()
                }
            }
            5 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_google))
                click(imageView, GoogleLoginAction)
            }
            6 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_fb))
                click(imageView, FacebookLoginAction)
            }
            7 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_x))
                click(imageView, XLoginAction)
            }
            8 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_line))
                click(imageView, LineLoginAction)
            }
            9 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_gp))
                click(imageView, GooglePlayLoginAction)
            }
            10 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_wx))
                click(imageView, WxLoginAction)
            }
            11 -> {
                imageView.setImageResource(FormatUtils.getAttrId(activity, R.attr.ds_sdk_login_type_transfer))
                click(imageView) {
                    dismiss()
                    TransferLoginDialog.showDialog()
                }
            }
        }
        loginTypeLayout?.addView(imageView)
    }

    companion object {
        /**
         * Returns silently when there is no current activity. Otherwise it creates a fresh dialog,
         * attaches the optional arguments and shows it through the activity's fragmentManager
         * under a fixed tag.
         */
        fun show(args: Bundle? = null) {
            val activity = BaseConstance.activity ?: return
            AccountLoginDialog().apply {
                arguments = args
                show(activity.fragmentManager, "javaClass")
            }
        }
    }
}
