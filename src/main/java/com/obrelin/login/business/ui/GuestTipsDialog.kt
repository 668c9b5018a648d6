/*
 * Shows a guest-account info dialog over the current activity. The companion show() builds it with
 * a "time" argument and hands it to the activity's fragment manager. initView then fills the
 * shared guest-tips layout with localized strings from FormatUtils and reads BaseConstance (config
 * and userInfo) once, when the view is built. Only the upgrade button, the close button and the
 * copyable guest ID stay active; the account-login and join-game buttons get handlers but are
 * hidden.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.click

class GuestTipsDialog : SdkDialogFragment() {
    companion object {

        /**
         * A null BaseConstance.activity makes this a silent no-op; otherwise time (default 0) is
         * stored under "time" in the fragment arguments and the dialog is shown with an empty tag.
         */
        fun show(time: Long = 0) {
            val activity = BaseConstance.activity ?: return
            val dialog = GuestTipsDialog()
            val args = bundleOf("time" to time)
            dialog.arguments = args
            dialog.show(activity.fragmentManager, "")
        }

    }

    /**
     * Shares this layout resource with GuestTipsCountdownDialog, so renaming or removing a view ID
     * in it breaks both initView methods.
     */
    override fun getLayout(): Int = R.layout.login_layout_guest_tips

    override fun initView(view: View) {

        // 设置标题
        val bar = view.findViewById<LyAppBar>(R.id.lyLoginGuestTip_bar)
        bar.setTitle(FormatUtils.formatShowString("SDK_TOURISTLOGIN_TOURISTLOGIN", R.string.login_guest_text))

        val idBeforeText = FormatUtils.formatShowString("SDK_TOURISTUPGRADE_TOURISTID", R.string.login_guest_id_title_before)
        var idBeforeStr = idBeforeText
        // Only the Chinese UI gets a full-width colon appended to the ID label; other languages
        // keep the text exactly as FormatUtils returns it.
        if (LanguageUtils.isZH()) {
            idBeforeStr = "${idBeforeText}："
        }
        val llGuestIdTitle =
            view.findViewById<TextView>(R.id.guestTip_idBefore_tv).apply { text = idBeforeStr }
        //  游客过期提示信息
        val tvGuestTips = view.findViewById<TextView>(R.id.tv_guest_tips)
        val llNormal = view.findViewById<FrameLayout>(R.id.guest_tips_normal)
        val llTimeOver = view.findViewById<LinearLayout>(R.id.guest_tips_time_over)
        val btnJoinGame = view.findViewById<TextView>(R.id.toLogin)
        val btnGoIntoGame = view.findViewById<TextView>(R.id.ilong_go_into_game_btn)
        btnJoinGame.text =
            FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)
        // The account-login button is hidden in this dialog, so its click handler only matters if
        // something makes the button visible again.
        btnJoinGame.visibility = View.GONE
        btnJoinGame.click {
            // 账号登录
            LoginRoute.showNormalLogin()
        }


        // 读取游客剩余时间（未使用）
        if (BaseConstance.respModel?.common_config?.time_limit_guest != 0) {
            val leftTime: Long = LoginState.guestPlayTime.leftTime
        }
        tvGuestTips.text =
            FormatUtils.formatShowString("SDK_POPUP_GUEST_UPGRADE_TEXT", R.string.ds_guest_upgrade_tips)
        btnGoIntoGame.text =
            FormatUtils.formatShowString("SDK_TOURISTUPGRADE_UPGRADE", R.string.login_just_upgrade)
        // Upgrade passes 2 to GuestUpgradeMailFragment.show, while GuestTipsCountdownDialog calls the same method
        // with no argument.
        btnGoIntoGame.click {
            // 直接点击立即升级
            GuestUpgradeMailFragment.show(2)
        }

        // 游客ID
        val tvGuestId = view.findViewById<TextView>(R.id.tv_guest_id)
        val userInfo = BaseConstance.userInfo
        // With no user info the ID view keeps whatever text the layout gives it, and the copy
        // handler below copies that text instead.
        if (userInfo != null) {
            tvGuestId.text = userInfo.id
        }
        // Closing only dismisses this dialog, whereas the countdown variant also clears every
        // dialog held by DialogManager and calls LoginRoute.showNormalLogin.
        bar.setCloseClick {
            dismiss()
        }
        val btnInGame = view.findViewById<TextView>(R.id.join_game)
        btnInGame.text = FormatUtils.formatShowString("SDK_TOURISTUPGRADE_JOIN", R.string.login_join_game)
        // Join-game is hidden too, leaving upgrade and close as the only actions besides copying
        // the ID.
        btnInGame.visibility = View.GONE
        btnInGame.click {
            // 进入游戏
            LoginRoute.finishLogin(true)
        }
        // 点击复制
        tvGuestId.click {
            // Copies the displayed ID with surrounding whitespace trimmed, then confirms with a
            // short localized toast.
            LYSDKUtils.doCopyText(activity, tvGuestId.text.toString().trim())
            ToastUtils.showShort(
                FormatUtils.formatShowString(
                    "SDK_GLOBLE_CONTENTCOPIED",
                    R.string.ds_sdk_copy_text_tips
                )
            )
        }
    }

}
