/*
 * Applies a fetched user detail to the shared login state and then passes control into the login
 * flow. The user type and info are stored in BaseConstance. When no history account is saved yet,
 * one is filled in from the phone, email or name. That account may then be overwritten according
 * to helper.loginType. Guests next take either the guest-flag path, which can reopen the
 * LoginPanel, or the upgrade path. Every other user type goes to LoginFlow.handleLogin with the
 * same flag.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.login.business.common.LoginStateHelper
import com.obrelin.login.business.ui.LoginPanel

internal class UserInfoLoginHandler(
    private val userType: UserType,
    private val flag: Boolean?,
) {
    suspend operator fun invoke(info: UserDetailInfo) {
        BaseConstance.userType = userType
        BaseConstance.userInfo = info
        val helper = LoginStateHelper.helper
        // The fallback checks phone, then email, then name, and runs only when no account is saved
        // yet. An account already saved is kept at this step, though the loginType switch below
        // may still replace it.
        if (helper.account.isBlank()) {
            when {
                info.phone.isNotBlank() -> helper.saveAccount(info.phone)
                info.email.isNotBlank() -> helper.saveAccount(info.email)
                else -> helper.saveAccount(info.name)
            }
        }
        // Third-party logins are shown in the history by channel name instead of the account
        when (helper.loginType) {
            // Type 0 with a known phone replaces the account with that phone and saves an empty
            // secret; with a blank phone nothing changes. Types missing from this switch keep the
            // account set above.
            0 -> {
                if (info.phone.isNotBlank()) {
                    helper.saveAccount(info.phone)
                    helper.saveSecret("")
                }
            }
            10 -> helper.saveAccount(
                FormatUtils.formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx),
            )
            6 -> helper.saveAccount(
                FormatUtils.formatShowString("SDK_LOGINHISTORY_FB", R.string.login_type_fb),
            )
            5 -> helper.saveAccount(
                FormatUtils.formatShowString("SDK_LOGINHISTORY_GOOGLE", R.string.login_type_google),
            )
            9 -> helper.saveAccount(
                FormatUtils.formatShowString("SDK_LOGINHISTORY_GOOGLE_PLAY_GAMES", R.string.login_type_gp),
            )
            7 -> helper.saveAccount(
                FormatUtils.formatShowString("SDK_LOGINHISTORY_TWITTERX", R.string.login_type_twitter),
            )
            8 -> helper.saveAccount(
                FormatUtils.formatShowString("SDK_LOGINHISTORY_LINE", R.string.login_type_line),
            )
        }
        when (userType) {
            UserType.TYPE_USER_GUEST -> {
                // Only an exact 0 takes the flag path. A null respModel or common_config makes the
                // comparison false, as does any non-zero value, so those cases fall to the upgrade
                // branch.
                if (BaseConstance.respModel?.common_config?.time_limit_guest == 0) {
                    LoginFlow.setGuestFlag(flag)
                    if (LoginController.checkPending()) {
                        LoginPanel.show()
                    }
                } else {
                    LoginFlow.handleGuestUpgrade(info.isUpgrade)
                }
            }
            else -> {
                LoginFlow.handleLogin(flag)
            }
        }
    }
}
