package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R

/**
 * Base of the center's dialogs that show one text under a title: the balance, the announcement,
 * the account deletion and the user-name tip.
 */
abstract class CenterTextDialog : CenterBaseDialog() {

    abstract fun title(): String

    abstract fun text(): String

    override fun getLayoutId() = R.layout.ds_center_text_layout

    override fun onViewCreated(view: View) {
        view.findViewById<LyAppBar>(R.id.ds_center_text_bar).run {
            setTitle(title())
            setBackClick { dismiss() }
            setCloseClick { DialogManager.getInstance().finishAllDialog() }
        }
        view.findViewById<TextView>(R.id.ds_center_text_tv).text = text()
    }
}

/** The balance, in whole units, given as the argument "money". */
class MoneyDialog : CenterTextDialog() {
    override fun title() = getString(R.string.ds_center_money)

    override fun text() = (arguments?.getInt("money") ?: 0).toString()
}

/** The announcement; the account server has none to give. */
class NoticeDialog : CenterTextDialog() {
    override fun title() = FormatUtils.formatShowString("SDK_GLOBLE_ANNOUNCEMENT", R.string.ds_center_notice_info)

    override fun text() = getString(R.string.ds_center_notice_none)
}

/** Shown when the password can't be changed (1103): the account needs a user name first. */
class CentenUsernameDialog : CenterTextDialog() {
    override fun title() = FormatUtils.formatShowString("SDK_GLOBLE_CHANGEPWD", R.string.ds_center_change_password)

    override fun text() = getString(R.string.ds_center_set_username_tip)
}

/** Account deletion: how to ask for it. */
class AccountLogoutDialog : CenterTextDialog() {
    override fun title() = FormatUtils.formatShowString("SDK_SAFESET_ACCOUNTCANCELLATION", R.string.ds_center_account_logout)

    override fun text() = getString(R.string.ds_center_account_logout_tip)

    companion object {
        fun show() = AccountLogoutDialog().showOnActivity()
    }
}
