/*
 * Shows the guest-account upgrade prompt with three actions: close, upgrade now, or sign in with
 * another account. The companion show does nothing when BaseConstance.activity is null. initView
 * sets each label through formatShowString, using a key and a fallback string resource, and
 * attaches the click handlers. Close and account login both dismiss this dialog. Upgrade leaves it
 * open while LoginRoute.showGuestUpgrade runs.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils.formatShowString
import com.obrelin.provider.common.call.CallBack
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.click

/**
 * Description: 游客升级提示
 */
class GuestUpgradeDialog : SdkDialogFragment() {

    override fun getLayout(): Int = R.layout.login_layout_oversea_guest_tip

    companion object {
        fun show() {
           BaseConstance.activity?.let {
               GuestUpgradeDialog().show(it.fragmentManager,"")
           }
        }
    }

    override fun initView(view: View) {

        val tipsTitleTv = view.findViewById<TextView>(R.id.tv_oversea_guest_upgrade_title)
        tipsTitleTv.text = formatShowString("SDK_TOURISTLOGIN_TOURISTUP", R.string.ds_sdk_account_upgrade)

        val guestUpgradeLoginTv = view.findViewById<TextView>(R.id.guestUpgradeLogin_account_tv)
        guestUpgradeLoginTv.text = formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)

        val guestUpgradeTg = view.findViewById<TextView>(R.id.tv_oversea_guest_upgrade)
        guestUpgradeTg.text = formatShowString("SDK_TOURISTUPGRADE_UPGRADE", R.string.login_just_upgrade)

        val close = view.findViewById<View>(R.id.iv_oversea_guest_upgrade_close)
        close.click {
            dismiss()
        }

        // Unlike the other two actions, this one does not call dismiss, so this dialog stays in
        // place.
        guestUpgradeTg.click {
            //现在升级账号
            LoginRoute.showGuestUpgrade(isVisibleClose = true)
        }
        // The click goes on the whole account-login row, not only on its label, so a tap anywhere
        // in the row runs this handler.
        val guestUpgradeLoginAccount = view.findViewById<View>(R.id.ll_guest_upgrade_login_account)
        guestUpgradeLoginAccount.click {
            // Dismiss first. Log out with code 1201 only if a login has succeeded, then open
            // LoginRoute.openLogin.
            dismiss()
            if (BaseConstance.isLoginSuccess){
                CallBack.sdkCallback?.logout(1201)
            }
            LoginRoute.openLogin()
        }

        val contentTv = view.findViewById<TextView>(R.id.tv_oversea_guest_upgrade_content)
        contentTv.text = formatShowString("SDK_POPUP_GUEST_UPGRADE_TEXT", R.string.ds_guest_upgrade_tips)
    }
}
