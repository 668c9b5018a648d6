/*
 * The last step of e-mail registration: the password, twice. Confirming registers the e-mail with
 * its code and this password, then logs in (RegisterPasswordConfirm, onPasswordSet).
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.bean.ImageCode
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click

class RegisterPasswordDialog : SdkDialogFragment() {

    override fun getLayout(): Int = R.layout.login_layout_forget_password_set

    override fun initView(view: View) {
        // Missing arguments become empty strings, so the dialog still builds and passes empty
        // values on to the confirm action.
        val email = arguments?.getString("EMAIL_TAG") ?: ""
        val code = arguments?.getString("EMAIL_REGISTER_PWD_CODE") ?: ""
        val bar = view.findViewById<LyNewAppBar>(R.id.lyForgetPWDSet_bar)
        val confirm = view.findViewById<AppCompatTextView>(R.id.tv_forget_password_confirm)
        val pwd = view.findViewById<EditText>(R.id.et_forget_password_input_password)
        val pwdCheck = view.findViewById<EditText>(R.id.et_forget_password_input_password_check)
        val eye = view.findViewById<ImageView>(R.id.ds_forget_pwd_state_iv)
        val eyeCheck = view.findViewById<ImageView>(R.id.ds_forget_pwd_state_iv_check)
        bar.setTitle(FormatUtils.formatShowString("SDK_SETPWD_SETPWD", R.string.ds_center_safe_set_pwd))
        bar.setBackClick { dismiss() }
        // Close leaves the whole login flow through the inherited exitLogin, while back only
        // dismisses this step.
        bar.setCloseClick { exitLogin() }
        confirm.text = FormatUtils.getConfirmString()
        pwd.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTPWD", R.string.login_pwd_input_tip_language)
        pwdCheck.hint = FormatUtils.formatShowString("SDK_GLOBLE_CHECK_INPUT_PWD", R.string.login_pwd_input_tip_language_check)
        // 两次密码都填写后才可确认
        val views = arrayOf<View>(pwd, pwdCheck)
        // The confirm view is passed as both targets, so it is enabled when both fields hold
        // non-blank text and disabled as soon as either is blank.
        pwd.addTextChangedListener(RegisterPasswordTextWatcher(views, confirm, confirm))
        pwdCheck.addTextChangedListener(RegisterPasswordTextWatcher(views, confirm, confirm))
        eye.click(PasswordVisibilityAction(eye, pwd))
        eyeCheck.click(PasswordVisibilityAction(eyeCheck, pwdCheck))
        // If the key is absent, Bundle.getBoolean gives false; the value is null only when
        // arguments itself is null.
        confirm.click(RegisterPasswordConfirm(pwd, pwdCheck, email, code, this, arguments?.getBoolean("isSession")))
    }

    companion object {
        fun show(bundle: Bundle, isSession: Boolean) {
            val activity = BaseConstance.activity ?: return
            RegisterPasswordDialog().apply {
                // The caller's bundle is copied before isSession is added, so the Bundle passed in
                // is not changed.
                arguments = Bundle(bundle).apply { putBoolean("isSession", isSession) }
            }.show(activity.fragmentManager, "RegisterPasswordDialog")
        }

        /**
         * 邮箱注册，成功后登录
         */
        suspend fun register(email: String, password: String, code: String, isSession: Boolean?) {
            val response = LoginRepository.instance.registerByEmail(email, password, code)
            // The progress dialog is dismissed on failure only; on success it is not dismissed
            // here, and onPasswordSet takes over.
            response.handleResponse(failedResponse = { _, _ -> UiUtils.dialog.dismiss() })
            // A null data body is replaced by an empty ImageCode, so onPasswordSet always gets a
            // non-null value; the e-mail is passed as the account name.
            if (response is ApiSuccessResponse) onPasswordSet(response.data ?: ImageCode(), isSession, email, password)
        }
    }
}
