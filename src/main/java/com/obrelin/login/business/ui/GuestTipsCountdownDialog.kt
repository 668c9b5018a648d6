/*
 * Shows the guest-account dialog with an expiry check. show() creates it with a time argument on
 * the current activity, and initView decides from the server config and the guest's remaining time
 * whether the guest has run out of time. That one timeOver flag, computed once when the view is
 * built, switches the tip text, hides or shows the join button, and turns the main button from
 * upgrade into account login. Closing clears every dialog held by DialogManager before calling
 * LoginRoute.showNormalLogin, so it does more than GuestTipsDialog's plain dismiss.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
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

class GuestTipsCountdownDialog : SdkDialogFragment() {
    companion object {

        /**
         * time has no default here, unlike GuestTipsDialog.show; a null BaseConstance.activity
         * makes the call a silent no-op.
         */
        fun show(time: Long) {
            val activity = BaseConstance.activity ?: return
            val dialog = GuestTipsCountdownDialog()
            val args = bundleOf("time" to time)
            dialog.arguments = args
            dialog.show(activity.fragmentManager, "")
        }

    }

    override fun getLayout(): Int = R.layout.login_layout_guest_tips

    override fun initView(view: View) {

        // 设置标题
        val bar =
            view.findViewById<LyAppBar>(R.id.lyLoginGuestTip_bar)
        bar.setTitle(
            FormatUtils.formatShowString(
                "SDK_TOURISTLOGIN_TOURISTLOGIN",
                R.string.login_guest_text
            )
        )

        val idBeforeText = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_TOURISTID", R.string.login_guest_id_title_before
        )
        var idBeforeStr = idBeforeText
        if (LanguageUtils.isZH()) {
            idBeforeStr = "${idBeforeText}："
        }
        val llGuestIdTitle =
            view.findViewById<TextView>(R.id.guestTip_idBefore_tv).apply { text = idBeforeStr }
        //  游客过期提示信息
        val tvGuestTips = view.findViewById<TextView>(R.id.tv_guest_tips)
        val llNormal =
            view.findViewById<FrameLayout>(R.id.guest_tips_normal)
        val llTimeOver =
            view.findViewById<LinearLayout>(R.id.guest_tips_time_over)
        val btnJoinGame = view.findViewById<TextView>(R.id.toLogin)
        val btnGoIntoGame =
            view.findViewById<TextView>(R.id.ilong_go_into_game_btn)

        btnGoIntoGame.text = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_UPGRADE",
            R.string.login_just_upgrade
        )
        // This is the initial upgrade handler; both branches of the timeOver check below set this
        // button's text and handler again.
        btnGoIntoGame.click {
            // 直接点击升级
            LoginRoute.showGuestUpgrade(isVisibleClose = true)
        }

        // 判断是否过期
        val timeOver: Boolean = if (
            BaseConstance.respModel?.common_config != null &&
            BaseConstance.respModel?.common_config!!.time_limit_guest == 0
        ) {
            false
        } else {
            val leftTime: Long = LoginState.guestPlayTime.leftTime
            leftTime < 60
        }
        btnJoinGame.text = FormatUtils.formatShowString(
            "SDK_TOURISTUPGRADE_JOIN",
            R.string.login_join_game
        )
        // The lambda captures timeOver as computed here, so later changes to the remaining time
        // don't reach this button until the dialog is rebuilt.
        btnJoinGame.click {
            if (timeOver) { // 过期游客 点加入游戏
                dismiss()
            } else {
                // As in GuestTipDialog, a guest with limited time starts the play timer
                if (BaseConstance.respModel?.common_config?.time_limit_guest == 1) {
                    PlayTimeManager.startGuestMode()
                }
                LoginRoute.finishLogin(true)
                // Reports 4 through GamerCenterUtils only on the non-expired path, right after
                // finishLogin(true).
                GamerCenterUtils.reportLoginSuccData(4)
            }
        }
        //  过期游客模式
        if (timeOver) {
            tvGuestTips.text = getSdkString(R.string.login_guest_tip_upgrade_no_time)
            btnJoinGame.visibility = View.GONE
            btnGoIntoGame.text =
                FormatUtils.formatShowString("SDK_GLOBLE_ACCOUNTLOGIN", R.string.login_button_account_login)
            btnGoIntoGame.click {
                // 账号登录
                LoginRoute.showNormalLogin()
            }
        } else {
            tvGuestTips.text =
                FormatUtils.formatShowString("SDK_POPUP_GUEST_UPGRADE_TEXT", R.string.ds_guest_upgrade_tips)

            // Join is made visible explicitly, so a guest with time left can either keep playing
            // as a guest or upgrade.
            btnJoinGame.visibility = View.VISIBLE

            btnGoIntoGame.text =
                FormatUtils.formatShowString("SDK_TOURISTUPGRADE_UPGRADE", R.string.login_just_upgrade)
            btnGoIntoGame.click {
                LoginRoute.showGuestUpgrade(isVisibleClose = true)
            }
        }


        // 游客ID
        val tvGuestId = view.findViewById<TextView>(R.id.tv_guest_id)
        val userInfo = BaseConstance.userInfo
        if (userInfo != null) {
            tvGuestId.text = userInfo.id
        }
        // finishAllDialog runs before showNormalLogin, so dialogs tracked by DialogManager are closed
        // before that call starts.
        bar.setCloseClick {
            DialogManager.getInstance().finishAllDialog()
            LoginRoute.showNormalLogin()
        }
        val btnInGame = view.findViewById<TextView>(R.id.join_game)
        btnInGame.text =
            FormatUtils.formatShowString("SDK_TOURISTUPGRADE_JOIN", R.string.login_join_game)
        // Unlike GuestTipsDialog, join_game is not hidden here, so its visibility comes from the
        // layout.
        btnInGame.click {
            // 进入游戏
            LoginRoute.finishLogin(true)
        }

        // 点击复制
        tvGuestId.click {
            // Copies the trimmed guest ID shown above, then confirms with a short localized toast.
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
