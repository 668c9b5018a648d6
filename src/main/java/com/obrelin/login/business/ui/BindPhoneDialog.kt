/*
 * The phone binding a normal user without a valid phone is asked for when the config wants one
 * (need_bind_phone): the code is sent to the phone, then the phone is bound with it and the login
 * finishes. It shows the phone and code part of the SMS login layout.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyViewTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.Dispatchers

class BindPhoneDialog : SdkDialogFragment() {
    private var timer: LyViewTimerDown? = null

    override fun getLayout(): Int = R.layout.login_layout_sms_login

    override fun initView(view: View) {
        // isSession is null when the dialog was shown without arguments. It is passed on unchanged
        // to LoginRoute.finishLogin after a successful bind.
        val isSession = arguments?.getBoolean("isSession")
        // The SMS login layout is reused, so its back arrow, own-number views, checkbox row and
        // account or WeChat switch rows are hidden. That leaves the phone and code fields, the
        // code button, confirm and close.
        for (id in intArrayOf(R.id.back, R.id.ds_sms_login_self_num_tv, R.id.view_self_num, R.id.ll_cb,
                R.id.ll_login_check_account, R.id.ll_login_check_wx)) {
            view.findViewById<View>(id).visibility = View.GONE
        }
        val phoneEt = view.findViewById<EditText>(R.id.ds_sms_login_account_et)
        val codeEt = view.findViewById<EditText>(R.id.ds_sms_login_code_et)
        val codeTv = view.findViewById<TextView>(R.id.ds_sms_login_verify_code_tv)
        val codeView = view.findViewById<View>(R.id.view_verify_code)
        val confirm = view.findViewById<AppCompatTextView>(R.id.ds_sms_login_tv)
        phoneEt.hint = FormatUtils.getInputPhone()
        codeEt.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        codeTv.text = FormatUtils.getVerifyCode()
        confirm.text = FormatUtils.getConfirmString()
        val views = arrayOf<View>(phoneEt, codeEt)
        phoneEt.addTextChangedListener(RequiredFieldsTextWatcherAlt(views, confirm, confirm))
        codeEt.addTextChangedListener(RequiredFieldsTextWatcherAlt(views, confirm, confirm))
        view.findViewById<View>(R.id.iv_close).click { exitLogin() }
        codeView.click {
            val phone = phoneEt.text.toString().trim()
            // A phone that fails verifyPhone sends no code request.
            if (VerifyUtils.verifyPhone(phone)) {
                lyLaunch(Dispatchers.Main) {
                    LoginRepository.instance.sendBindPhoneCode(phone).handleResponse {
                        // The countdown starts in the block passed to handleResponse. Any running
                        // timer is cancelled first, so repeated sends never leave two countdowns
                        // driving codeTv.
                        timer?.cancel()
                        timer = LyViewTimerDown(codeTv, codeView).also { it.start() }
                    }
                }
            }
        }
        confirm.click {
            val phone = phoneEt.text.toString().trim()
            val code = codeEt.text.toString().trim()
            if (VerifyUtils.verifyPhoneCode(phone, code)) {
                // The loading dialog is shown before the request. On failure it is dismissed here;
                // on success only this dialog is dismissed and LoginRoute.finishLogin takes over.
                UiUtils.dialog.show()
                lyLaunch(Dispatchers.Main) {
                    val response = LoginRepository.instance.loginWithPhone(phone, code)
                    // handleResponse is called without a block. The type check that follows alone
                    // decides between finishing the login and staying on this screen.
                    response.handleResponse()
                    if (response is ApiSuccessResponse) {
                        dismiss()
                        LoginRoute.finishLogin(isSession)
                    } else {
                        UiUtils.dialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Back does not return to an earlier screen; it exits the login, as the close icon does.
     */
    override fun onBack() {
        exitLogin()
    }

    override fun onDestroyView() {
        // Cancelling the countdown here stops it from updating codeTv and codeView after the view
        // is destroyed.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    companion object {
        fun show(bundle: Bundle?) {
            // With no current activity nothing is shown. Otherwise a new dialog gets the bundle,
            // which may be null, as its arguments.
            val activity = BaseConstance.activity ?: return
            BindPhoneDialog().apply { arguments = bundle }.show(activity.fragmentManager, "BindPhoneDialog")
        }
    }
}
