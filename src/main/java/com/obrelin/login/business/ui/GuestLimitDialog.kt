/*
 * Shows a guest limit message passed in through show, with a close icon and an upgrade button.
 * Closing ends all dialogs and, when the isLogout flag was set, calls logout on sdkCallback.
 * Upgrading opens the guest upgrade screen without its close button.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.click

class GuestLimitDialog : SdkDialogFragment() {
    /**
     * Read from the isLogout argument, and false when that argument or the whole bundle is
     * missing.
     */
    private var logout: Boolean = false

    override fun getLayout(): Int {
        return R.layout.login_layout_guest_limit
    }

    override fun initView(view: View) {
        arguments?.let {
            logout = it.getBoolean("isLogout", false)
            view.findViewById<TextView>(R.id.tv_guest_limit_content).text = it.getString("text")
        }
        view.findViewById<View>(R.id.iv_guest_limit_close).click {
            DialogManager.getInstance().finishAllDialog()
            if (isLogout()) {
                CallBack.sdkCallback?.logout(1201)
            }
        }
        view.findViewById<View>(R.id.tv_guest_limit_upgrade).click {
            LoginRoute.showGuestUpgrade(isVisibleClose = false)
        }
    }


    companion object {
        fun show(text: String, isLogout: Boolean) {
            BaseConstance.getActivity()?.let {
                GuestLimitDialog().apply {
                    arguments = bundleOf("text" to text, "isLogout" to isLogout)
                }.show(it.fragmentManager, "javaClass")
            }
        }
    }

    /**
     * Returns the flag read in initView, so it stays false until initView has run.
     */
    fun isLogout(): Boolean {
        return logout
    }
}
