/*
 * A login dialog for signing in with a phone number and SMS code. initView sets up every
 * provider's login manager, fills in labels and hints, and wires the buttons. The send-code and
 * log-in buttons both read the account field and the agreement checkbox. When the box is ticked
 * they check the input and launch a coroutine on the main dispatcher; when it is not, they pass
 * the views or values to the agreement prompt (AgreementPrompt). The companion opens and dismisses the dialog through
 * the current activity under one shared tag, and the countdown field is cancelled when the view is
 * destroyed.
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
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyViewTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.LoginBaseDialog
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isHaveHistoryRecord

import kotlinx.coroutines.Dispatchers

class SmsLoginDialog : LoginBaseDialog() {

    companion object {
        /**
         * Does nothing when no activity is set. The tag used here is the one dismissDialog looks
         * up, so the two strings must stay equal.
         */
        fun show(bundle: Bundle? = null) {
            BaseConstance.activity?.let {
                val dialog = SmsLoginDialog()
                dialog.arguments = bundle
                dialog.show(it.fragmentManager, "SmsLoginDialog")
            }
        }

        @Suppress("DEPRECATION")
        fun dismissDialog() {
            // Finds the dialog by the shared tag. If none is showing, the nullable cast yields
            // null and the dismiss is skipped.
            BaseConstance.activity?.let { activity ->
                val dialog = activity.fragmentManager.findFragmentByTag("SmsLoginDialog") as DialogFragment?
                dialog?.dismiss()
            }
        }

        /**
         * The checkbox's bounds in the layout, and inset(-200, -200) grows them by 200 px on every
         * side. Touches on the layout within 200 px of the checkbox are therefore forwarded to
         * the checkbox.
         */
        private fun setTouchArea(layout: LinearLayout, checkBox: CheckBox) {
            val bounds = Rect()
            checkBox.getHitRect(bounds)
            bounds.inset(-200, -200)
            layout.touchDelegate = TouchDelegate(bounds, checkBox)
        }
    }

    /**
     * True when the phone login manager reports isNotUseLogin. It hides the self-number row, hides
     * back when there is no history, and stops onBack from starting phone login.
     */
    private var isNotUseLogin: Boolean = false
    /**
     * Read once from preferences. Together with an existing history record, it makes onBack open
     * the history list.
     */
    private var isHistoryToLogin = false
    private var countDownTimer: LyViewTimerDown? = null // 验证码倒计时

    override fun getLayout(): Int {
        return R.layout.login_layout_sms_login
    }

    override fun initView(view: View) {
        // Every provider manager is initialised before any button can use it. A missing manager is
        // skipped by the safe call.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()

        // Defaults to false when no phone login manager exists, which keeps the self-number row
        // and the back button visible.
        isNotUseLogin = ProviderConstant.phoneLoginManager?.isNotUseLogin() ?: false
        isHistoryToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")
        val back = view.findViewById<ImageView>(R.id.back)
        val close = view.findViewById<ImageView>(R.id.iv_close)
        val ivLoginCheckLogo = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val etCode = view.findViewById<EditText>(R.id.ds_sms_login_code_et)
        val tvLogIn = view.findViewById<AppCompatTextView>(R.id.ds_sms_login_tv)
        // 获取验证码
        val tvVerifyCode = view.findViewById<TextView>(R.id.ds_sms_login_verify_code_tv)
        val vVerifyCode = view.findViewById<View>(R.id.view_verify_code)
        // 账号
        val etAccount = view.findViewById<EditText>(R.id.ds_sms_login_account_et)
        // 隐私政策
        val llCb = view.findViewById<LinearLayout>(R.id.ll_cb)
        val cbSdkAgreement = view.findViewById<CheckBox>(R.id.cb_sdk_agreement)
        val tvSdkAgreement = view.findViewById<TextView>(R.id.tv_sdk_agreement)
        // 使用本机号码登录
        val selfNum = view.findViewById<TextView>(R.id.ds_sms_login_self_num_tv)
        val vSelf = view.findViewById<View>(R.id.view_self_num)
        // 使用账号登录
        val llLoginCheckAccount = view.findViewById<LinearLayout>(R.id.ll_login_check_account)
        // 使用微信登录
        val llLoginCheckWx = view.findViewById<LinearLayout>(R.id.ll_login_check_wx)
        // 设置按钮
        val tvLoginCheckAccount = view.findViewById<TextView>(R.id.tv_login_check_account)
        tvLoginCheckAccount.text = FormatUtils.formatShowString("SDK_LOGIN_NAME_LY", R.string.login_sms_login_type_account)
        view.findViewById<TextView>(R.id.tv_login_check_wx).text =
            FormatUtils.formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx)

        etCode.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE",R.string.login_verification_code_hint_tips)

        tvLogIn.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME",
            R.string.ds_sdk_enter_game_text)
        tvVerifyCode.text = FormatUtils.getVerifyCode()

        selfNum.text = FormatUtils.formatShowString("SDK_GLOBLE_SELF_PHONE_NUMBER",
            R.string.login_button_self_phone_number)
        etAccount.hint = FormatUtils.getInputPhone()

        // Picks the Chinese or the English logo attribute from the theme, depending on the current
        // language.
        val resId = FormatUtils.getAttrId(activity,
            if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en)
        ivLoginCheckLogo.setImageResource(resId)


        // Back stays visible whenever a history record exists. Without one, it is hidden only when
        // isNotUseLogin is true.
        back.visibility = if (isHaveHistoryRecord()) {
            View.VISIBLE
        } else {
            if (isNotUseLogin) View.GONE else View.VISIBLE
        }

        back.click { onBack() }

        close.click { onClose() }

        // 输入监听
        val inputViews = arrayOf<View>(etAccount, etCode)

        // Each field gets a watcher that also receives the field array and the log-in button.
        for (input in inputViews) {
            when (input) {
                is EditText -> {
                    input.addTextChangedListener(RequiredFieldsTextWatcherAlt(inputViews, tvLogIn, tvLogIn))
                }
                is CheckBox -> {
                    input.setOnCheckedChangeListener(RequiredFieldsCheckListenerAlt(inputViews, tvLogIn, tvLogIn))
                }
            }
        }

        // 隐私政策
        AccountHistory.setAgreementText(tvSdkAgreement)

        // Deferred with post so the delegate is set after the checkbox is attached. The rectangle
        // itself does not depend on measured sizes.
        cbSdkAgreement.post { setTouchArea(llCb, cbSdkAgreement) }

        if (isNotUseLogin) {
            selfNum.visibility = View.GONE
            vSelf.visibility = View.GONE
        } else {
            selfNum.visibility = View.VISIBLE
            vSelf.visibility = View.VISIBLE
        }

        // 使用本机号码登录
        vSelf.click {
            // Starts phone login with true, then closes this dialog right away.
            ProviderConstant.phoneLoginInterface?.phoneLogin(true)
            dismiss()
        }

        // 发送验证码
        vVerifyCode.click {
            // With the agreement ticked, an account that fails verifyPhone stops here and no
            // request is made. Without the agreement, the flow session takes over with the views
            // it needs.
            if (cbSdkAgreement.isChecked) {
                val account = etAccount.text.trim().toString().trim()
                if (VerifyUtils.verifyPhone(account)) {
                    lyLaunch(Dispatchers.Main) {
                        requestPhoneCode(account, this@SmsLoginDialog, tvVerifyCode, vVerifyCode)
                    }
                }
            } else {
                AgreementPrompt.create().show(PhoneLoginRequest(
                    etAccount = etAccount,
                    dialog = this@SmsLoginDialog,
                    cbSdkAgreement = cbSdkAgreement,
                    tvVerifyCode = tvVerifyCode,
                    vVerifyCode = vVerifyCode
                ))
            }
        }

        // 登录
        tvLogIn.click {
            // Taps that ButtonUtils reports as a fast double click are ignored.
            if (!ButtonUtils.isFastDoubleClick()) {
                val code = etCode.text.trim().toString().trim()
                val account = etAccount.text.trim().toString().trim()

                // Both values are read before this branch, so the agreement prompt and the direct
                // login get the same trimmed text.
                if (!cbSdkAgreement.isChecked) {
                    AgreementPrompt.create().show(AgreementPromptLogin(
                        dialog = this@SmsLoginDialog,
                        cbSdkAgreement = cbSdkAgreement,
                        account = account,
                        code = code
                    ))
                } else {
                    // Login runs only when VerifyUtils accepts the account and code pair, and then
                    // inside a main-dispatcher coroutine.
                    if (VerifyUtils.verifyPhoneCode(account, code)) {
                        lyLaunch(Dispatchers.Main) {
                            phoneCodeLogin(account, code)
                        }
                    }
                }
            }
        }

        llLoginCheckAccount.visibility = View.VISIBLE

        llLoginCheckAccount.click {
            // Closes this dialog before showing the account login dialog.
            dismiss()
            AccountLoginDialog.show()
        }

        // The WeChat row shows only when isWxLoginEnabled is true, and the click checks it again
        // before starting WeChat login.
        llLoginCheckWx.visibility = if(isWxLoginEnabled()) View.VISIBLE else View.GONE

        llLoginCheckWx.click {
            if (isWxLoginEnabled()) {
                ProviderConstant.wxLoginInterface?.wxLogin(true)
            }
        }
    }

    /**
     * History is opened when a record exists and the preference flag is set. Otherwise phone login
     * starts unless isNotUseLogin is true. In every case this dialog closes.
     */
    override fun onBack() {
        if (isHaveHistoryRecord() && isHistoryToLogin) {
            LoginHistoryDialog.show()
        } else {
            if (!isNotUseLogin) ProviderConstant.phoneLoginInterface?.phoneLogin(true)
        }
        dismiss()
    }

    override fun onDestroyView() { // 避免退出对话框时倒计时依然在进行
        // Cancelling before super keeps ticks from reaching views that are being torn down.
        // Setting the field to null makes a later cancel a no-op.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }

    /**
     * 启动计时器
     * @param view 控件
     */
    internal fun startCountdown(codeTv: TextView, view: View) {
        // Any running timer is cancelled first, so only one countdown drives the code label and
        // its button at a time.
        countDownTimer?.cancel()
        countDownTimer = LyViewTimerDown(codeTv, view)
        countDownTimer?.start()
    }
}
