/*
 * Shows the email registration form and gates its register button on the user's input. The
 * companion's show attaches a new instance to the current activity, and the bundle it passes
 * becomes the arguments that initView reads for isRoot. initView wires the views: text watchers
 * toggle the button, a tap on the code area sends the code (EmailRegisterSendCode), and a tap
 * on the button checks the code (EmailRegisterSubmit). The countdown timer is the one piece of state shared across calls:
 * startTimer replaces it, and onDestroyView cancels and clears it.
 */
package com.obrelin.login.business.ui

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
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.widget.LyViewTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click


class EmailRegisterDialog(

) : SdkDialogFragment() {
    companion object {

        /**
         * Nothing is shown when BaseConstance has no current activity; otherwise the dialog is
         * added through that activity's fragmentManager with an empty tag.
         */
        fun show(bundle: Bundle?) {
            BaseConstance.getActivity()?.apply {
                EmailRegisterDialog().run {
                    arguments = bundle
                    show(this@apply.fragmentManager, "")
                }
            }
        }
    }

    /**
     * Read in initView and used by onBack to decide whether the account login opens before this
     * dialog is dismissed.
     */
    private var isRoot = false
    override fun getLayout(): Int = R.layout.login_layout_email_register

    /**
     * Holds the running countdown so that a repeated tap and onDestroyView can cancel it.
     */
    private var verifyTimer: LyViewTimerDown? = null
    private var etRegisterEmailCode: EditText? = null
    internal val codeView get() = etRegisterEmailCode
    internal val mIsRoot get() = isRoot
    override fun initView(rootView: View) {
        // When arguments exist but lack the key, isRoot becomes true; when there are no arguments
        // at all, it keeps its default of false.
        arguments?.run {
            isRoot = this.getBoolean("isRoot", true)
        }
        val back = rootView.findViewById<ImageView>(R.id.back)
        val loginCheckBack = rootView.findViewById<ImageView>(R.id.iv_close)
        val ivLoginCheckLogo = rootView.findViewById<ImageView>(R.id.iv_login_check_logo)
        val tvRegisterEmail = rootView.findViewById<AppCompatTextView>(R.id.tv_register_email)
        val etRegisterEmail = rootView.findViewById<EditText>(R.id.et_register_email)
        val llCb = rootView.findViewById<LinearLayout>(R.id.ll_cb)
        val cbRegister = rootView.findViewById<CheckBox>(R.id.cb_sdk_register_email_agreement)
        val loginEmailCode = rootView.findViewById<TextView>(R.id.ds_register_email_verify_code_tv)
        etRegisterEmailCode = rootView.findViewById<EditText>(R.id.et_register_email_code)
        val verifyCodeView = rootView.findViewById<View>(R.id.view_verify_code)

        tvRegisterEmail.setText(FormatUtils.getNextString())
        etRegisterEmail.setHint(FormatUtils.formatShowString(
            "SDK_GLOBLE_INPUTEMAIL",
            R.string.login_input_email_hint_tips
        ))
        etRegisterEmailCode?.setHint(
            FormatUtils.formatShowString(
                "SDK_GLOBLE_INPUTVERIFYCODE",
                R.string.login_verification_code_hint_tips
            )
        )
        val linkListenerTextView =
            rootView.findViewById<TextView>(R.id.tv_register_email_agreement)
        AccountHistory.setAgreementText(
            linkListenerTextView
        )
        // The logo is picked as a theme attribute resolved against the activity: ds_sdk_logo for
        // Chinese, ds_sdk_logo_en for every other language.
        ivLoginCheckLogo.setImageResource(
            FormatUtils.getAttrId(
                activity,
                if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )
        back.click {
            onBack()
        }
        loginCheckBack.click {
            this@EmailRegisterDialog.exitLogin()
        }
        // The register button is enabled only while every input is filled in
        etRegisterEmailCode?.apply {
            val views = arrayOf<View>(etRegisterEmail, this)
            // Each view gets a listener matching its type, and every listener recomputes the
            // button state from all the views, not only the one that changed.
            repeat(views.size) {
                when (val v = views[it]) {
                    is android.widget.EditText -> {
                        v.addTextChangedListener(object : android.text.TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                views.mapNotNull {
                                    when (it) {
                                        is EditText -> {
                                            return@mapNotNull !it.text.trim().toString().trim().toString().isBlank()
                                        }

                                        is CheckBox -> {
                                            return@mapNotNull it.isChecked
                                        }

                                        else -> {
                                            return@mapNotNull null
                                        }
                                    }
                                }.all { p -> p }.let { enabled ->
                                    tvRegisterEmail.isEnabled = enabled
                                }
                            }

                            override fun afterTextChanged(s: android.text.Editable?) {
                            }
                        })
                    }

                    is android.widget.CheckBox -> {
                        v.setOnCheckedChangeListener { buttonView, isChecked ->
                            views.mapNotNull {
                                when (it) {
                                    is EditText -> {
                                        return@mapNotNull !it.text.trim().toString().trim().toString().isBlank()
                                    }

                                    is CheckBox -> {
                                        return@mapNotNull it.isChecked
                                    }

                                    else -> {
                                        return@mapNotNull null
                                    }
                                }
                            }.all { p -> p }.let { enabled ->
                                tvRegisterEmail.isEnabled = enabled
                            }
                        }
                    }

                    else -> {
                    }
                }
            }

        }
        // Enlarges the touch area of the agreement check box
        cbRegister.post {
            val cbAgreement = cbRegister
            val rect = Rect()
            cbAgreement.getHitRect(rect)
            // The check box's bounds in llCb's coordinates, grown by 200 on every side; touches
            // there are forwarded to the check box.
            rect.inset(-200, -200)
            llCb.touchDelegate = TouchDelegate(rect, cbAgreement)
        }

        loginEmailCode.setText(FormatUtils.getVerifyCode())
        // The code is sent after the agreement and the picture code; startTimer then runs the
        // countdown, cancelling any running one first.
        verifyCodeView.click(EmailRegisterSendCode(etRegisterEmail, cbRegister, this, loginEmailCode, verifyCodeView))
        // The agreement is asked for when its box is not ticked; the e-mail code is checked
        // before the password step.
        tvRegisterEmail.click(EmailRegisterSubmit(etRegisterEmail, this, cbRegister))
    }

    override fun notifyUpdate(eventKey: String, value: Any?) {
        super.notifyUpdate(eventKey, value)
    }

    override fun onBack() {
        // Both paths dismiss the dialog; only a root instance also opens the account login first.
        if (isRoot) AccountLoginDialog.show()
        dismiss()
    }

    override fun onDestroyView() {
        // Stops the countdown bound to this layout's views before they are destroyed, and nulling
        // the field keeps a later startTimer from cancelling a stale timer.
        verifyTimer?.cancel()
        verifyTimer = null
        super.onDestroyView()
    }

    internal fun startTimer(codeTv: TextView, codeArea: View) {
        // Cancelling first keeps only one countdown active on the same label and view.
        verifyTimer?.cancel()
        val timer = LyViewTimerDown(codeTv, codeArea)
        timer.start()
        verifyTimer = timer
    }

    private suspend fun requestRegisterEmail(account: String, code: String) {
        // Checks the trimmed email and code; once they pass, the password step opens, as after
        // the register tap. A failure shows the server's message.
        LoginRepository.instance.verifyRegisterMailCode(account, code).handleResponse(
            successResponse = {
                RegisterPasswordDialog.show(Bundle().apply {
                    putString("EMAIL_TAG", account)
                    putBoolean("isRoot", isRoot)
                    putString("EMAIL_REGISTER_PWD_CODE", code)
                }, false)
            },
            failedResponse = { _, _ -> }
        )
    }
}
