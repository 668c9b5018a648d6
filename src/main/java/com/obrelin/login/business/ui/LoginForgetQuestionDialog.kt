/*
 * Shows the password-recovery step that checks a security question for one user name. The user
 * name and any earlier answer come from the fragment arguments. The question is fetched for that
 * user and shown in the tip view. The confirm button is enabled only while the answer field holds
 * non-blank text. The trimmed answer is sent with the user name; a correct answer dismisses the
 * dialog and opens the new-password step.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import androidx.core.os.bundleOf
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click

import kotlinx.coroutines.Dispatchers

/**
 * Description: 忘记密码 - 密保问题验证
 *
 */
class LoginForgetQuestionDialog : SdkDialogFragment() {

    companion object {

        /**
         * Does nothing when BaseConstance.activity is null; otherwise it shows a new instance with
         * the given bundle through the activity's framework fragment manager under an empty tag.
         */
        fun show(bundle: Bundle?) {
            BaseConstance.activity?.let { act ->
                val future = LoginForgetQuestionDialog()
                future.arguments = bundle
                future.show(act.fragmentManager, "")
            }
        }

    }

    /**
     * Read from arguments in initView and sent with every request, so it must be set before
     * loadQuestionTip or submitAnswer run.
     */
    private var userName: String = ""
    /**
     * Holds the restored answer until confirm is pressed, then the trimmed text that was
     * submitted.
     */
    private var answer: String = ""

    override fun getLayout(): Int = R.layout.login_layout_forget_password_question_validation

    override fun initView(view: View) {
        // Missing arguments or keys leave both fields as empty strings.
        userName = arguments?.getString("USER_NAME") ?: ""
        answer = arguments?.getString("ANSWER") ?: ""

        val title = view.findViewById<TextView>(R.id.tv_forget_password_title)
        val confirm = view.findViewById<AppCompatTextView>(R.id.tv_forget_pwd_confirm)
        val etAnswer = view.findViewById<EditText>(R.id.et_forget_question_answer)
        val back = view.findViewById<ImageView>(R.id.iv_forget_password_back)
        val close = view.findViewById<ImageView>(R.id.iv_forget_password_close)
        val tip = view.findViewById<TextView>(R.id.tv_forget_question_answer_tip)

        title.text = FormatUtils.formatShowString("SDK_FORGETPWD_QUESTIONSRETRIEVE",R.string.login_forget_question_title)
        confirm.text = FormatUtils.getConfirmString()
        etAnswer.hint = FormatUtils.formatShowString("SDK_ENSUREQUESTION_INPUTANSWER",R.string.forget_question_input_answer)

        back.click {
            dismiss()
            ForgetPwdMainDialog.showDialog()
        }

        close.click {
            exitLogin()
        }

        // The tip view is neither an EditText nor a CheckBox, so it gets no listener and adds no
        // state; only etAnswer decides whether confirm is enabled.
        val group = arrayOf(tip, etAnswer)
        group.forEach { field ->
            when (field) {
                is EditText -> field.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Rebuilt on every change, so it only holds values for the current check.
                        val state = ArrayList<Boolean>()
                        group.forEach {
                            when (it) {
                                is EditText -> state.add(!it.text.trim().toString().isBlank())
                                is CheckBox -> state.add(it.isChecked)
                            }
                        }
                        // all() needs every collected flag to be true, e.g. "  ab " trims to "ab"
                        // and enables confirm, while "   " trims to blank and disables it.
                        confirm.isEnabled = state.all { it }
                        state.clear()
                    }

                    override fun afterTextChanged(s: Editable?) = Unit

                })
                is CheckBox -> field.setOnCheckedChangeListener { compoundButton, b ->
                    val state = ArrayList<Boolean>()
                    group.forEach {
                        when (it) {
                            is EditText -> state.add(!it.text.trim().toString().isBlank())
                            is CheckBox -> state.add(it.isChecked)
                        }
                    }
                    confirm.isEnabled = state.all { it }
                    state.clear()
                }
                else -> null
            }
        }

        confirm.click {
            // Trimmed again here, and a blank result sends nothing.
            answer = etAnswer.text.trim().toString()
            if (answer.isNotBlank())
                submitAnswer(answer)
        }

        loadQuestionTip(tip)

        // Called after the watcher is attached so that a restored answer goes through
        // onTextChanged and sets the enabled state of confirm.
        etAnswer.setText(answer)
    }

    private fun loadQuestionTip(tip: TextView) {
        // The error callback is empty, so a failed request leaves the tip text unchanged. On
        // success the tip reads the localized prefix, two spaces, then the question.
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            val response = LoginRepository.instance.getQuestionByUsername(userName)
            response.handleResponse(finished = { UiUtils.dialog.dismiss() }) { question ->
                tip.text = java.lang.String.format("%s  %s", FormatUtils.formatShowString("SDK_FORGET_PWD_QUESTIONS_TITLE",R.string.ds_sdk_forget_question_title_before), question)
            }
        }
    }

    /**
     * The loading dialog is shown before the coroutine starts. An error response is ignored and
     * leaves this dialog open, so the user can try another answer.
     */
    private fun submitAnswer(input: String) {
        UiUtils.dialog.show()
        lyLaunch(Dispatchers.Main) {
            val response = LoginRepository.instance.verifyQuestionAnswer(userName, input)
            response.handleResponse(finished = { UiUtils.dialog.dismiss() }) {
                dismiss()
                // A correct answer leads to the new password
                ForgetPasswordSetDialog.show(bundleOf(
                    "FORGET_SET_PWD_TYPE" to "FORGET_QUEST",
                    "FORGET_USER_NAME" to userName,
                    "FORGET_QUEST" to input
                ))
            }
        }
    }

}
