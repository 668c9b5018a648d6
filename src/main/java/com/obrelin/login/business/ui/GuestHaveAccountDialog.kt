/*
 * Shows a notice to a guest user, with the guest id and a button that opens account login.
 * initView fills the texts from FormatUtils and shows or hides the id based on the shared config.
 * Tapping the id copies it and confirms with a toast. Closing ends every dialog and reports a
 * login failure when no login has succeeded.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.click

class GuestHaveAccountDialog : SdkDialogFragment() {
    override fun getLayout(): Int {
        return R.layout.login_layout_guest_have_account_tip
    }

    override fun initView(view: View) {
        val bar: LyAppBar = view.findViewById(R.id.guestHaveAccountTipBar)
        val accountTv: TextView = view.findViewById(R.id.guestHaveAccountTip_loginAccount_tv)
        val idTitleTv: TextView = view.findViewById(R.id.guestHaveAccountTip_idTitle_tv)
        val idTv: TextView = view.findViewById(R.id.guestHaveAccountTip_id_tv)
        bar.setTitle(
            FormatUtils.formatShowString(
                "SDK_TOURISTLOGIN_TOURISTLOGIN",
                R.string.login_guest_text
            )
        )
        view.findViewById<TextView>(R.id.guestHaveAccountTip_content_tv).text =
            FormatUtils.formatShowString(
                "SDK_TOURISTUPGRADE_DIDUPGRADENOTICE",
                R.string.login_guest_have_account_tip
            )
        accountTv.text = FormatUtils.formatShowString(
            "SDK_GLOBLE_ACCOUNTLOGIN",
            R.string.login_button_account_login
        )
        // The guest id is hidden when guests have no time limit
        val isHide = BaseConstance.respModel?.common_config?.time_limit_guest == 0
        if (isHide) {
            // INVISIBLE rather than GONE keeps the views' space in the layout.
            idTitleTv.visibility = View.INVISIBLE
            idTv.visibility = View.INVISIBLE
        } else {
            idTitleTv.text = FormatUtils.formatShowString(
                "SDK_TOURISTUPGRADE_TOURISTID",
                R.string.login_guest_id_title_before
            )
            // A null userInfo leaves the id text empty.
            idTv.text = BaseConstance.userInfo?.id
        }
        idTv.click {
            // Copies whatever idTv currently shows, trimmed, and then confirms with a toast.
            LYSDKUtils.doCopyText(activity, idTv.text.toString().trim())
            ToastUtils.showShort(
                FormatUtils.formatShowString(
                    "SDK_GLOBLE_CONTENTCOPIED", R.string.ds_sdk_copy_text_tips
                )
            )
        }
        bar.setCloseClick(::onCloseClick)
        accountTv.click {
            LoginRoute.showNormalLogin()
        }
    }

    companion object {
        fun show() {
            BaseConstance.getActivity()?.let {
                GuestHaveAccountDialog().show(it.fragmentManager, "javaClass")
            }
        }

        /**
         * Ends all dialogs. If login has not succeeded, sdkCallback gets loginFail with code 1002
         * and an empty message, and nothing is reported when sdkCallback is null.
         */
        private fun onCloseClick(v: View?) {
            DialogManager.getInstance().finishAllDialog()
            if (!BaseConstance.isLoginSuccess()) {
                CallBack.sdkCallback?.loginFail(1002, "")
            }
        }
    }
}
