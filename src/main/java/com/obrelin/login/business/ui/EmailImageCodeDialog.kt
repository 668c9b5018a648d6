/*
 * Shows a dialog that asks for an image captcha code and passes the email and the typed code to a
 * listener the caller registers. initView reads the email and upgrade flag from the arguments,
 * wires the close and submit buttons, and requests the first captcha image. Submit is enabled only
 * while the code field holds non-blank text. sendCode picks the request type from the upgrade flag
 * and draws the returned Base64 image, and tapping the image runs it again. showDialog sets the
 * arguments and shows the dialog on the current activity, so setOnResultListener must be called
 * before submit or the code is lost.
 */
package com.obrelin.login.business.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.onSuspendSuccess
import com.obrelin.provider.common.click

import kotlinx.coroutines.Dispatchers

class EmailImageCodeDialog : SdkDialogFragment() {

    /**
     * Read once in initView, then used by sendCode to choose between the upgrade and the register
     * captcha request.
     */
    private var isUpgrade = false
    /**
     * Overwritten with the response key on every successful captcha fetch, so it always belongs to
     * the latest image shown.
     */
    private var codeKey: String? = null

    private var imageCode: String? = null
    private var codeInput: EditText? = null // Input EditText
    private var imageView: ImageView? = null // 刷新验证码图片

    override fun getLayout(): Int = R.layout.login_layout_email_image_code

    override fun initView(view: View) {
        // A missing argument gives an empty email, and that empty value is still passed to the
        // listener on submit.
        val email = arguments?.getString("EMAIL_TAG") ?: ""
        isUpgrade = arguments?.getBoolean("EMAIL_IS_UPGRADE") ?: false
        val closeView = view.findViewById<ImageView>(R.id.iv_close)
        closeView.click { dismiss() }
        val submit = view.findViewById<AppCompatTextView>(R.id.tv_register_email)
        submit.text = FormatUtils.getConfirmString()
        submit.click {
            // Leading and trailing spaces are removed, so the input " ab12 " is delivered as
            // "ab12".
            val code = codeInput?.text.toString().trim()
            // The code goes with the picture's key to the e-mail code request; once the code is
            // sent the listener runs and the dialog closes.
            this@EmailImageCodeDialog.lyLaunch(Dispatchers.Main, block = {
                verifyCodeAndUpgrade(email, code, this@EmailImageCodeDialog)
            })
        }
        codeInput = view.findViewById(R.id.et_register_email_code)
        codeInput?.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTPICCODE", R.string.login_image_verify_code_hint_tips)
        // The submit button is only enabled while every watched input is filled or checked
        codeInput?.let { input ->
            val inputView: View = input
            // Lists every input that gates the submit button; each change event re-checks all of
            // them, not just the one that changed.
            val views = arrayOf(inputView)
            if (inputView is EditText) {
                inputView.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val states = ArrayList<Boolean>()
                        for (item in views) {
                            if (item is EditText) {
                                // Whitespace-only text counts as empty, so typing "  " keeps
                                // submit disabled.
                                states.add(item.text.trim().toString().trim().isNotBlank())
                            } else if (item is CheckBox) {
                                states.add(item.isChecked)
                            }
                        }
                        // all() is true only when every entry in the array passes its check.
                        if (states.all { it }) {
                            submit.isEnabled = true
                        } else {
                            submit.isEnabled = false
                        }
                        states.clear()
                    }

                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                })
            } else if (inputView is CheckBox) {
                // Same gating rule as the text watcher, used when a watched view is a checkbox.
                inputView.setOnCheckedChangeListener { _, _ ->
                    val states = ArrayList<Boolean>()
                    for (item in views) {
                        if (item is EditText) {
                            states.add(item.text.trim().toString().trim().isNotBlank())
                        } else if (item is CheckBox) {
                            states.add(item.isChecked)
                        }
                    }
                    if (states.all { it }) {
                        submit.isEnabled = true
                    } else {
                        submit.isEnabled = false
                    }
                    states.clear()
                }
            }
        }
        imageView = view.findViewById(R.id.iv_register_email_imageCode)
        // Tapping the image fetches a new captcha and replaces the old one.
        imageView?.click { sendCode() }
        // Runs at setup so a captcha appears as soon as the dialog opens.
        sendCode() // 发送验证码
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.LY_Common_Dialog)
    }

    fun isGuestUpgrade() = isUpgrade

    fun imageCodeKey() = codeKey

    /**
     * 发送图片验证码
     */
    private fun sendCode() {
        // Work runs on the main dispatcher, so the image view is updated on the UI thread once the
        // request returns.
        this@EmailImageCodeDialog.lyLaunch(Dispatchers.Main, block = {
            if (isUpgrade) {
                val upgradeResponse = LoginRepository.instance.getImageCode("EMAIL_UPGRADE_CODE")
                upgradeResponse.onSuspendSuccess { data ->
                    codeKey = data?.key
                    imageCode = data?.image
                    imageCode?.let {
                        // The image is a Base64 string, which is decoded to bytes and then to a
                        // bitmap; nothing is drawn if the response has no image.
                        val bytes = Base64.decode(it, Base64.DEFAULT)
                        imageView?.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    }
                }
            } else {
                val emailResponse = LoginRepository.instance.getImageCode("EMAIL_REGISTER_CODE")
                emailResponse.onSuspendSuccess { data ->
                    codeKey = data?.key
                    imageCode = data?.image
                    imageCode?.let {
                        val bytes = Base64.decode(it, Base64.DEFAULT)
                        imageView?.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    }
                }
            }
        })
    }

    /**
     * Receives the email and the trimmed code on submit, and holds only the most recently set
     * callback.
     */
    private var listener: ((email: String, code: String) -> Unit)? = null

    fun setOnResultListener(listener: ((email: String, code: String) -> Unit)) {
        this.listener = listener
    }

    /**
     * What follows the e-mail code request: upgrade* for a guest upgrade, register* for a
     * registration. Once the code is sent the listener runs and the dialog closes; after an
     * error it stays open for another code.
     */
    object CodeRequest {
        object Steps {
            fun upgradeFailed(): suspend (Int, String?) -> Unit = { _, _ -> }

            fun upgradeSent(dialog: EmailImageCodeDialog): suspend (String) -> Unit = {
                dialog.listener?.invoke(dialog.codeKey ?: "", "")
                dialog.dismiss()
            }

            fun upgradeFinished(dialog: EmailImageCodeDialog, code: String): suspend () -> Unit = { UiUtils.dialog.dismiss() }

            fun registerFailed(): suspend (Int, String?) -> Unit = upgradeFailed()

            fun registerSent(dialog: EmailImageCodeDialog): suspend (String) -> Unit = {
                dialog.listener?.invoke(dialog.arguments?.getString("EMAIL_TAG") ?: "", "")
                dialog.dismiss()
            }

            fun registerFinished(dialog: EmailImageCodeDialog, code: String): suspend () -> Unit = upgradeFinished(dialog, code)
        }
    }

    companion object {
        /**
         * Returns a new instance either way; if no activity is present, it has no arguments and is
         * never shown.
         */
        fun showDialog(args: Bundle?): EmailImageCodeDialog = EmailImageCodeDialog().apply {
            BaseConstance.activity?.run {
                arguments = args
                show(fragmentManager, "javaClass")
            }
        }
    }
}
