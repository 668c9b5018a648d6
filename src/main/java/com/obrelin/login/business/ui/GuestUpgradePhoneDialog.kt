/*
 * Collects a phone number for upgrading a guest account, checks it, asks for a verification code
 * and then opens the password dialog, passing the phone and fromType in a bundle. fromType comes
 * from the fragment arguments and decides whether the close button and the account-login link are
 * shown, and whether closing reopens normal login. The next button's state is driven by a text
 * watcher on the phone field. Back dismisses only this dialog, while close clears every dialog
 * managed by DialogManager.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.click

import kotlinx.coroutines.Dispatchers

//游客升级手机账号
class GuestUpgradePhoneDialog : SdkDialogFragment() {

    companion object {
        /**
         * Does nothing when BaseConstance.activity is null; otherwise fromType travels in the
         * arguments bundle and is read back lazily by the dialog.
         */
        fun show(fromType:Int) {
            val activity = BaseConstance.activity
            if (activity != null) {
                val dialog = GuestUpgradePhoneDialog()
                dialog.arguments= bundleOf("fromType" to fromType)
                dialog.show(activity.fragmentManager, "javaClass")
            }
        }
    }

    /**
     * Read once on first use; with no arguments or no "fromType" key it is 0, which shows the
     * account-login link and makes close reopen normal login.
     */
    private val fromType by lazy {
        arguments?.getInt("fromType",0) ?: 0
    }

    override fun getLayout(): Int  =R.layout.login_layout_guest_upgrade_phone

    override fun initView(view: View){
        val dialogBar: LyAppBar = view.findViewById(R.id.lyGuestUpgradePhone_bar)
        val nextTv: AppCompatTextView = view.findViewById(R.id.lyGuestUpgradePhone_nextTv)
        val accountTv: TextView = view.findViewById(R.id.lyGuestUpgradePhone_accountTv)
        val  inputPhoneEt: EditText=view.findViewById(R.id.lyGuestUpgradePhone_inputPhoneEt)

        //根据语言显示文字
        dialogBar.setTitle(FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTUP",
            R.string.ds_sdk_account_upgrade))
        nextTv.text = FormatUtils.getNextString()
        accountTv.text = FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN",
            R.string.login_button_account_login)
        inputPhoneEt.hint = FormatUtils.getInputPhone()

        //控制下一步是否可点击
        val nextViews: Array<View?> = arrayOf(inputPhoneEt)
        // The array holds only the phone EditText, so only the text-watcher branch runs; each
        // listener gets the whole array plus nextTv.
        nextViews.forEach {
            when (it) {
                is EditText -> it.addTextChangedListener(LoginFormTextWatcher(nextViews, nextTv, nextTv))
                is CheckBox -> it.setOnCheckedChangeListener(LoginFormCheckListener(nextViews, nextTv, nextTv))
            }
        }


        //初始化
        dialogBar.setCloseVisible(if (fromType==3) View.INVISIBLE else View.VISIBLE)
        dialogBar.setBackClick(::onBackClick)
        dialogBar.setCloseClick(::onCloseClick)
        // For example fromType 3 hides both the close button and this link, while 0 shows both;
        // INVISIBLE keeps the layout space.
        accountTv.visibility = if (fromType==0)  View.VISIBLE else View.INVISIBLE

        accountTv.click { LoginRoute.showNormalLogin() }
        nextTv.click{
            // The phone is checked and its code sent before the password step, which counts down
            val phone = inputPhoneEt.text.toString().trim()
            if (!VerifyUtils.verifyPhone(phone)) return@click
            lyLaunch(Dispatchers.Main){
                val bundle= Bundle()
                bundle.putString("UPGRADE_ACCOUNT",phone)
                // Token and code are empty at this step and go to the password dialog in the
                // bundle.
                bundle.putString("UPGRADE_TOKEN","")
                bundle.putString("UPGRADE_CODE","")
                bundle.putInt("fromType",fromType)
                // The password dialog opens only through the callback given to verifyCodeRequest,
                // so it depends on that call running it.
                verifyCodeRequest(phone) { GuestUpgradePwdDialog.show(bundle) }
            }
        }
    }

    //返回键点击
    private fun onBackClick(view: View) {
        // Closes just this dialog, leaving any others from DialogManager open.
        dismiss()
    }

    //x关闭按钮
    private fun onCloseClick(view: View) {
        DialogManager.instance.finishAllDialog()
        // Only fromType 0 returns to the normal login screen after all dialogs are cleared.
        if(fromType==0){
            LoginRoute.showNormalLogin()
        }
    }



}
