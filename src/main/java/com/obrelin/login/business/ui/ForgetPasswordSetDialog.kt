/*
 * Lets a user set a new password after proving their identity by phone code, email code or
 * security answer, then logs in with it. show stores the caller's bundle as arguments, and
 * initView reads the FORGET_* keys into fields before wiring the views. Pressing confirm checks
 * the two fields and picks an account name. resetThenLogin then sends the reset on the main
 * dispatcher. Only a success response leads to loginWith, which closes every dialog, stores the
 * credentials and starts the login.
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
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.common.AccountHistory
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

class ForgetPasswordSetDialog : SdkDialogFragment() {

    /**
     * These are filled from the arguments in initView, and a missing key or null arguments leaves
     * an empty string. Later choices test for emptiness, so an absent phone sends the reset down
     * the email path.
     */
    private var phone = ""
    private var email = ""
    private var code = ""
    private var setPwdType = ""
    private var answer = ""
    private var userName = ""

    override fun getLayout(): Int {
        return R.layout.login_layout_forget_password_set
    }

    override fun initView(view: View) {
        arguments?.let {
            phone = it.getString("FORGET_PHONE") ?: ""
            email = it.getString("FORGET_EMAIL") ?: ""
            code = it.getString("FORGET_CODE") ?: ""
            setPwdType = it.getString("FORGET_SET_PWD_TYPE") ?: ""
            answer = it.getString("FORGET_QUEST") ?: ""
            userName = it.getString("FORGET_USER_NAME") ?: ""
        }
        val appBar: LyNewAppBar = view.findViewById(R.id.lyForgetPWDSet_bar)
        val confirmTextView: AppCompatTextView =
            view.findViewById(R.id.tv_forget_password_confirm)
        val forgetPasswordNew: EditText =
            view.findViewById(R.id.et_forget_password_input_password)
        val forgetPasswordNewCheck: EditText =
            view.findViewById(R.id.et_forget_password_input_password_check)
        confirmTextView.text = FormatUtils.getConfirmString()

        forgetPasswordNew.hint = FormatUtils.formatShowString(
            "SDK_GLOBLE_INPUTPWD",
            R.string.login_pwd_input_tip_language
        )
        forgetPasswordNewCheck.hint = FormatUtils.formatShowString(
            "SDK_GLOBLE_CHECK_INPUT_PWD",
            R.string.login_pwd_input_tip_language_check
        )
        appBar.setTitle(
            FormatUtils.formatShowString(
                "SDK_SETPWD_SETPWD",
                R.string.ds_center_safe_set_pwd
            )
        )

        appBar.setBackClick(::onBackClick)
        appBar.setCloseClick(::onCloseClick)

        // The confirm button is enabled only while every watched field is filled in
        val check = listOf<View>(
            forgetPasswordNew,
        )
        // The listener goes on the first password field only, and the check list holds only that
        // field, so the confirm state follows it alone. The repeat field is compared only when
        // confirm is pressed.
        val watched: View = forgetPasswordNew
        if (watched is EditText)
            watched.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    var states: MutableList<Boolean> = mutableListOf()
                    check.forEach {
                        if (it is EditText) {
                            // Whitespace-only input counts as empty, so a password made only of
                            // spaces keeps confirm disabled.
                            states.add(it.text.trim().toString().trim().isNotBlank())
                        } else if (it is CheckBox) {
                            states.add(it.isChecked)
                        }
                    }
                    confirmTextView.isEnabled = states.all { it }
                    states.clear()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        else if (watched is CheckBox)
            watched.setOnCheckedChangeListener { buttonView, isChecked ->
                var states: MutableList<Boolean> = mutableListOf()
                check.forEach {
                    if (it is EditText) {
                        states.add(it.text.trim().toString().trim().isNotBlank())
                    } else if (it is CheckBox) {
                        states.add(it.isChecked)
                    }
                }
                confirmTextView.isEnabled = states.all { it }
                states.clear()
            }
        val ivForgetPwdCheckState: ImageView =
            view.findViewById(R.id.ds_forget_pwd_state_iv)
        val ivForgetPwdCheckState2: ImageView =
            view.findViewById(R.id.ds_forget_pwd_state_iv_check)

        // The second eye icon starts GONE, so its toggle below cannot be tapped and the repeat
        // field stays masked.
        ivForgetPwdCheckState2.visibility = View.GONE
        // Toggles between showing and hiding the typed password
        ivForgetPwdCheckState.click {
            ivForgetPwdCheckState.isSelected = !ivForgetPwdCheckState.isSelected
            // Selected means the text is shown: HideReturnsTransformationMethod displays the
            // characters, and PasswordTransformationMethod masks them.
            forgetPasswordNew.transformationMethod = if (ivForgetPwdCheckState.isSelected)
                HideReturnsTransformationMethod.getInstance()
            else
                PasswordTransformationMethod.getInstance()
            // Moves the cursor back to the end of the text after the transformation is swapped.
            forgetPasswordNew.setSelection(forgetPasswordNew.text.length)
        }

        ivForgetPwdCheckState2.click {
            ivForgetPwdCheckState2.isSelected = !ivForgetPwdCheckState2.isSelected
            forgetPasswordNewCheck.transformationMethod = if (ivForgetPwdCheckState2.isSelected)
                HideReturnsTransformationMethod.getInstance()
            else
                PasswordTransformationMethod.getInstance()
            forgetPasswordNewCheck.setSelection(forgetPasswordNewCheck.text.length)
        }
        confirmTextView.click {
            val password = forgetPasswordNew.text.toString().trim()
            val passwordCheck = forgetPasswordNewCheck.text.toString().trim()
            // An empty or mismatched pair returns with no message. For example, "abc" and "abd"
            // leave the dialog unchanged.
            if (password.isEmpty() || password != passwordCheck) {
                return@click
            }
            // The login account prefers the user name, then the phone, then the email. For
            // example, an empty userName and a phone of "p1" give "p1", and the email is ignored
            // even if it is set.
            val account = when {
                userName.isNotEmpty() -> userName
                phone.isNotEmpty() -> phone
                else -> email
            }
            resetThenLogin(account, password)
        }
    }

    private fun onCloseClick(v: View?) {
        exitLogin()
    }

    private fun onBackClick(v: View?) {
        // Going back from a security-question reset reopens the question dialog
        if (setPwdType == "FORGET_QUEST") {
            LoginForgetQuestionDialog.show(Bundle().apply {
                putString("USER_NAME", userName)
                putString("ANSWER", answer)
            })
        }
        // This dialog is finished in every case, after the question dialog has been reopened when
        // that applies.
        DialogManager.getInstance().finishDialog(this)
    }

    /**
     * The new password is sent to the server first, by the way the code or answer came in; once
     * it is set, the account logs in with it.
     */
    private fun resetThenLogin(account: String, password: String) {
        // The shared progress dialog is shown before the request and dismissed after
        // handleResponse, with no check on the response first.
        UiUtils.dialog.show()
        lyLaunch(Dispatchers.Main) {
            val repository = LoginRepository.instance
            // The endpoint order differs from the account order. A FORGET_QUEST type wins even
            // when a phone is set. Otherwise a non-empty phone goes to resetPwd with the code, and
            // anything else goes to the email endpoint with the code.
            val response = when {
                setPwdType == "FORGET_QUEST" -> repository.resetPwdByQuestion(userName, answer, password)
                phone.isNotEmpty() -> repository.resetPwd(phone, code, password)
                else -> repository.resetPasswordByEmail(email, code, password)
            }
            // A null response skips handleResponse and, not being an ApiSuccessResponse, also
            // skips the login.
            response?.handleResponse()
            UiUtils.dialog.dismiss()
            if (response is ApiSuccessResponse) loginWith(account, password)
        }
    }

    /**
     * The parameter named phone carries whichever account confirm chose: the user name, the phone
     * or the email. All dialogs close first, and the credentials are stored in AccountHistory
     * before loginLastAccount is called.
     */
    private fun loginWith(phone: String, passWord: String) {
        DialogManager.getInstance().finishAllDialog()
        AccountHistory.saveAccount(phone, passWord)
        AutoLogin.loginLastAccount()
    }

    companion object {
        /**
         * Nothing is shown when BaseConstance.getActivity returns null. The bundle becomes the
         * arguments that initView reads, and the dialog uses an empty tag.
         */
        fun show(bundle: Bundle) {
            BaseConstance.getActivity()?.let {
                ForgetPasswordSetDialog().apply {
                    arguments = bundle
                    this.show(it.fragmentManager, "")
                }
            }
        }
    }


}
