/*
 * Shows the prompt that follows a guest login: the guest id, a notice about the guest's remaining
 * play time, and buttons to enter the game, upgrade the account or sign in with an account. The
 * companion show builds the dialog with a "time" argument and shows it on the current activity.
 * initView then fills the layout. It checks LoginState.guestPlayTime.leftTime once, when the view
 * is built, to choose between two containers. In either case, the account-login link and the close
 * button clear every dialog DialogManager tracks, then open LoginRoute.openLogin.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils.formatShowString
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.click
import com.obrelin.provider.common.getSdkString

/**
 * Description: 游客登录后相关提示
 */
class GuestTipDialog : SdkDialogFragment() {

    companion object {
        /**
         * If BaseConstance.activity is null, nothing is shown. Otherwise the dialog is shown with
         * an empty tag on that activity's fragmentManager.
         */
        fun show(time: Long) {
            BaseConstance.activity?.let {
                GuestTipDialog().apply {
                    arguments = bundleOf("time" to time)
                }.show(it.fragmentManager, "")
            }
        }

        /**
         * Takes a View only to fit setCloseClick; the view is ignored. Closes every dialog
         * DialogManager tracks, not just this one, then opens LoginRoute.openLogin.
         */
        private fun closeGuestTip(view: View) {
            DialogManager.getInstance().finishAllDialog()
            LoginRoute.openLogin()
        }
    }


    override fun getLayout(): Int {
        return R.layout.login_layout_guest_tips
    }

    override fun initView(view: View) {
        view.findViewById<LyAppBar>(R.id.lyLoginGuestTip_bar).apply {
            setTitle(formatShowString("SDK_TOURISTLOGIN_TOURISTLOGIN", R.string.login_guest_text))
        }

        // In a Chinese locale, a full-width colon is added to the label, so the label reads as the
        // prefix of the id shown below it.
        var guestTipsText = formatShowString("SDK_TOURISTUPGRADE_TOURISTID", R.string.login_guest_id_title_before)
        if (LanguageUtils.isZH()) {
            guestTipsText += "："
        }

        view.findViewById<TextView>(R.id.guestTip_idBefore_tv).apply {
            text = guestTipsText
        }

        val guestTipTv = view.findViewById<TextView>(R.id.tv_guest_tips)
        val normalLayout = view.findViewById<FrameLayout>(R.id.guest_tips_normal)
        val timeOverTipLy = view.findViewById<LinearLayout>(R.id.guest_tips_time_over)

        val leftTime = LoginState.guestPlayTime.leftTime
        // The remaining time is read once here, so the view does not update while the dialog stays
        // open. A leftTime of 59 picks the time-over branch and 60 picks the normal one. Exactly
        // one of the two containers is visible. The account-login link is bound inside whichever
        // one is shown.
        if (leftTime < 60) {
            //剩余时间小于60秒
            guestTipTv.text = getSdkString(R.string.login_guest_tip_upgrade_no_time)
            normalLayout.visibility = View.GONE;
            timeOverTipLy.visibility = View.VISIBLE;
            view.findViewById<TextView>(R.id.toLogin).bindAccountLogin()
        } else {
            //剩余时间不小于60秒
            guestTipTv.text = formatShowString("SDK_TOURISTUPGRADE_NOTIMENOTICE", R.string.login_guest_tip_upgrade_normal)
            normalLayout.visibility = View.VISIBLE;
            timeOverTipLy.visibility = View.GONE;
            view.findViewById<TextView>(R.id.button_login_account).bindAccountLogin()
        }

        val guestId = view.findViewById<TextView>(R.id.tv_guest_id)
        val userInfo = BaseConstance.userInfo
        // If userInfo is null, the id view keeps the text from the layout.
        userInfo?.let {
            guestId.text = it.id
        }



        // This is the same app bar as above, fetched again. Its close button goes through
        // closeGuestTip instead of only dismissing this dialog.
        view.findViewById<LyAppBar>(R.id.lyLoginGuestTip_bar).apply {
            setCloseClick(Companion::closeGuestTip)
        }

        view.findViewById<TextView>(R.id.join_game).apply {
            text = formatShowString("SDK_TOURISTUPGRADE_JOIN", R.string.login_join_game)
            click {
                val time = BaseConstance.respModel?.common_config?.time_limit_guest
                // Only a time_limit_guest of exactly 1 starts the guest play timer first. Null or
                // any other value goes straight to finishing the login. This dialog is not
                // dismissed.
                if (time == 1) {
                    PlayTimeManager.startGuestMode()
                }
                LoginRoute.finishLogin(true)
            }
        }

        view.findViewById<TextView>(R.id.ilong_go_into_game_btn).apply {
            text = formatShowString("SDK_TOURISTUPGRADE_UPGRADE", R.string.login_just_upgrade)
            click {
                // This dialog is dismissed before the upgrade screen is requested, so the two are
                // not stacked.
                dismiss()
                LoginRoute.showGuestUpgrade(isVisibleClose = true)
            }
        }

        // Tapping the id copies the text now shown, trimmed, and then shows a toast. If userInfo
        // was null, that is the text from the layout.
        guestId.click {
            LYSDKUtils.doCopyText(activity, guestId.text.toString().trim())
            val copy_contentcopied = formatShowString("SDK_GLOBLE_CONTENTCOPIED", R.string.ds_sdk_copy_text_tips)
            ToastUtils.showShort(copy_contentcopied)
        }
    }

    /**
     * Shared by both time branches, so either login link does the same thing: clear all dialogs,
     * then call LoginRoute.openLogin.
     */
    private fun TextView.bindAccountLogin() {
        text = formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)
        click {
            DialogManager.getInstance().finishAllDialog()
            LoginRoute.openLogin()
        }
    }
}
