/*
 * Shows the transfer-code login dialog, with a UID field, a transfer-code field, an agreement
 * checkbox and a visibility toggle for the code. The isCenter flag read from the arguments decides
 * how the dialog is left: when it is false, back calls
 * AccountLoginDialog.show(null) and close calls exitLogin; when it is true,
 * both only dismiss. Pressing the enter button trims both inputs, then either launches
 * AgreementLaunchBlock on the main dispatcher when the agreement is checked, or passes an
 * AgreementLoginCallback to AgreementPrompt. The companion opens and dismisses the dialog by tag.
 */
package com.obrelin.login.business.ui

import android.app.DialogFragment
import android.graphics.Rect
import android.os.Bundle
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
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

/**
 * 转移码登录界面
 */
class TransferLoginDialog : SdkDialogFragment() {

    companion object {

        fun showDialog(argument: Bundle? = null) {
            val activity = BaseConstance.activity ?: return
            val dialog = TransferLoginDialog()
            dialog.arguments = argument
            // The tag is the class name. dismissDialog builds its lookup tag the same way, so the
            // two expressions must keep the same form to find each other.
            dialog.show(activity.fragmentManager, TransferLoginDialog::class.java.name)
        }

        fun dismissDialog() {
            val activity = BaseConstance.activity ?: return
            // If no fragment carries that tag, the safe calls make this do nothing.
            activity.fragmentManager.findFragmentByTag(TransferLoginDialog::class.java.name)
                ?.let { it as DialogFragment }
                ?.dismiss()
        }

        /**
         * A negative inset grows the rectangle by 200 pixels on every side. The TouchDelegate then
         * passes touches on layout that fall inside that rectangle to the checkbox.
         */
        private fun expandClickArea(layout: LinearLayout, view: CheckBox) {
            val rect = Rect()
            view.getHitRect(rect)
            // 扩大区域
            rect.inset(-200, -200)
            // 把扩大的区域设置给父容器
            layout.touchDelegate = TouchDelegate(rect, view)
        }
    }

    private var isCenter = false

    private var dialogContainer: RelativeLayout? = null

    override fun getLayout(): Int {
        return R.layout.login_layout_transfer_login
    }

    override fun initView(view: View) {

        // A missing Bundle or a missing key leaves isCenter false.
        arguments?.let {
            isCenter = it.getBoolean("isCenter", false)
        }

        // 获取相应布局
        dialogContainer = view.findViewById(R.id.ilong_dialog_container)
        val tvLogin = view.findViewById<EditText>(R.id.ds_login_account_input_pwd_et)
        val btnPhoneLogin = view.findViewById<AppCompatTextView>(R.id.ds_login_account_tv)

        val input = view.findViewById<EditText>(R.id.ds_login_account_input_account_et)

        val tvSms = view.findViewById<TextView>(R.id.ds_login_account_forget_tv)

        val imgBack = view.findViewById<ImageView>(R.id.back)
        val closeTv = view.findViewById<ImageView>(R.id.iv_login_check_close)

        val imgLogo = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val cbLayout = view.findViewById<LinearLayout>(R.id.ll_cb)

        // 获取CheckBox
        val cb = view.findViewById<CheckBox>(R.id.cb_sdk_agreement)
        val tvSdkAgreement = view.findViewById<TextView>(R.id.tv_sdk_agreement)

        val pwdState = view.findViewById<ImageView>(R.id.ds_login_account_pwd_state_iv)

        tvLogin.hint = FormatUtils.formatShowString(
            "SDK_LOGIN_INPUTTRANSFERCODE", R.string.ds_sdk_input_transfer
        )
        btnPhoneLogin.text = FormatUtils.formatShowString(
            "SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text
        )
        input.hint = FormatUtils.formatShowString("SDK_LOGIN_INPUTUID", R.string.login_with_uid)

        tvSms.text = FormatUtils.formatShowString("SDK_LOGIN_FORGETPWD", R.string.forget_password_title)
        // While the forgot-password text is hidden, its click handler set up further down cannot
        // be triggered.
        tvSms.visibility = View.GONE

        val logoRes = FormatUtils.getAttrId(
            activity, if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
        )

        imgLogo.setImageResource(logoRes)

        // 监听点击事件
        imgBack.click {
            if (isCenter.not()) {
                AccountLoginDialog.show(null)
            }
            dismiss()
        }

        closeTv.click {
            if (isCenter.not()) {
                exitLogin()
            } else {
                dismiss()
            }
        }

        // 设置特殊文字点击事件
        AccountHistory.setAgreementText(tvSdkAgreement)

        // 扩大checkbox区域点击范围
        cb.post {
            // This is posted so it runs after the checkbox has been attached and laid out.
            expandClickArea(cbLayout, cb)
        }

        // Each entry gets a listener that holds the whole array and the button, so a change in one
        // field is seen together with the other field.
        val viewArray = arrayOf<View>(input, tvLogin)

        for (view in viewArray) {
            when (view) {
                is EditText -> {
                    view.addTextChangedListener(RequiredFieldsTextWatcherAlt(viewArray, btnPhoneLogin, btnPhoneLogin))
                }
                is CheckBox -> {
                    view.setOnCheckedChangeListener(RequiredFieldsCheckListenerAlt(viewArray, btnPhoneLogin, btnPhoneLogin))
                }
            }
        }

        // 控制密码是否可见
        pwdState.isSelected = true
        pwdState.click(PasswordVisibilityAction(pwdState, tvLogin))
        // 忘记密码点击事件
        tvSms.click {
            ForgetPwdMainDialog.showDialog()
            dismiss()
        }

        btnPhoneLogin.click {
            // ButtonUtils.isFastDoubleClick filters rapid repeated taps, so only the first tap of
            // a burst goes on to log in.
            if (ButtonUtils.isFastDoubleClick().not()) {
                // The input is trimmed both as an Editable and again as a String; for example, "
                // 123  " becomes "123".
                val tvAccount = input.text.trim().toString().trim()
                val tvPassword = tvLogin.text.trim().toString().trim()
                if (cb.isChecked) {
                    // This is the agreement-checked path. The block receives the checkbox, this
                    // dialog and both trimmed inputs.
                    lyLaunch(Dispatchers.Main, block = AgreementLaunchBlock(cb, this, tvAccount, tvPassword))
                } else {
                    // When the agreement is unchecked, the login goes through AgreementPrompt
                    // instead. Its callback receives this dialog, the checkbox and both trimmed
                    // inputs.
                    AgreementPrompt.create().show(
                        AgreementLoginCallback(
                            this, cb, tvAccount, tvPassword
                        )
                    )
                }

            }
        }
    }

    /**
     * This follows the same isCenter rule as the back icon: it opens the account login only when
     * isCenter is false, then always dismisses.
     */
    override fun onBack() {
        if (isCenter.not()) {
            AccountLoginDialog.show(null)
        }
        dismiss()
    }
}
