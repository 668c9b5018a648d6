/*
 * Processes fetched user details. When isResetGuest() holds, an upgraded guest has its guest id
 * cleared and the function exits early. Otherwise the type and info go into BaseConstance, and a
 * display name and login-type label are cached in LoginState. The flow then branches:
 * guests whose time_limit_guest is 0 take the authorization path, other guests the binding call,
 * and everyone else goes to the real-name check.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.R
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.ui.GuestTipsCountdownDialog
import com.obrelin.provider.common.isResetGuest

/**
 * 处理user_detail回调
 *
 * @param info UserDetailInfo
 * @param userType UserType
 */
internal suspend fun onUserDetailReceived(
    info: UserDetailInfo,
    userType: UserType,
    extra: Boolean?,
) {
    //已升级的游客：清除游客id
    if (userType == UserType.TYPE_USER_GUEST && isResetGuest() && info.isUpgrade() == 1) {
        // This returns before BaseConstance is updated, so an upgraded guest's details are never
        // stored as the current user.
        LYSDKUtils.clearGuestId()
        LoginManager.refreshUser()
        return
    }
    BaseConstance.userType = userType
    BaseConstance.userInfo = info
    //缓存上次登录展示的账号
    val showName = LoginState.accountName
    // A name is filled in only when none is cached, preferring phone, then email, then name; for
    // example, a blank phone and a set email caches the email.
    if (showName.isBlank()) {
        when {
            info.phone.isNotBlank() -> {
                LoginState.accountName = info.phone
            }

            info.email.isNotBlank() -> {
                LoginState.accountName = info.email
            }

            else -> {
                LoginState.accountName = info.name
            }
        }
    }
    //缓存上次登录方式 name
    val lastLoginType = LoginState.loginType
    // 0 means no cached login type. Codes 5 to 10 map to labels, and any other code caches
    // nothing.
    if (lastLoginType != 0) {
        when (lastLoginType) {
            // Each label comes from FormatUtils.formatShowString, given a key string and a string
            // resource.
            5 -> {
                LoginState.accountName = (
                    FormatUtils.formatShowString(
                        "SDK_LOGINHISTORY_GOOGLE",
                        R.string.login_type_google
                    )
                )
            }

            6 -> {
                LoginState.accountName = (
                    FormatUtils.formatShowString(
                        "SDK_LOGINHISTORY_FB",
                        R.string.login_type_fb
                    )
                )
            }

            7 -> {
                LoginState.accountName = (
                    FormatUtils.formatShowString(
                        "SDK_LOGINHISTORY_TWITTERX",
                        R.string.login_type_twitter
                    )
                )
            }

            8 -> {
                LoginState.accountName = (
                    FormatUtils.formatShowString(
                        "SDK_LOGINHISTORY_LINE",
                        R.string.login_type_line
                    )
                )
            }

            9 -> {
                LoginState.accountName = (
                    FormatUtils.formatShowString(
                        "SDK_LOGINHISTORY_GOOGLE_PLAY_GAMES",
                        R.string.login_type_gp
                    )
                )
            }

            10 -> {
                LoginState.accountName = (
                    FormatUtils.formatShowString(
                        "SDK_LOGIN_NAME_WX",
                        R.string.login_type_wx
                    )
                )
            }

            else -> {
            }
        }
    } else {
        // With no cached type, a non-blank phone is written again and the stored secret is
        // cleared; a blank phone leaves both untouched.
        if (info.phone.isNotBlank()) {
            LoginState.accountName = info.phone
            LoginState.accountToken = ""
        }
    }

    when (userType) {
        UserType.TYPE_USER_GUEST -> {
            // A null respModel or common_config makes this false, since null == 0 is false, so
            // such guests fall through to the binding call.
            val hasAgreement =
                BaseConstance.respModel?.common_config?.time_limit_guest == 0
            if (hasAgreement) {
                val hasAuth = LoginManager.shouldShowGuestUpgradeTip()
                if (hasAuth) {
                    //已有授权 直接走自动授权流程
                    GuestTipsCountdownDialog.show(0L)
                } else {
                    LoginRoute.finishLogin(extra)
                    //游客 => 授权流程
                    GamerCenterUtils.reportLoginSuccData(4)
                }
                // This return skips the binding call for every guest with time_limit_guest 0,
                // whether authorized or not.
                return
            }
            //游客的话 去绑定
            LoginRoute.checkGuestUpgraded(info.isUpgrade())
        }

        else -> {
            // Non-guest types go on to the real-name check.
            LoginRoute.checkRealNameThenLogin(extra)
        }
    }
}
