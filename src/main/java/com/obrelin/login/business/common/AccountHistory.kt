/*
 * The agreement line under the login forms, and the account the next automatic login uses: either
 * credentials a screen has just set, or (invoked) the account that has just logged in. Both are
 * saved as the newest login history record.
 */
package com.obrelin.login.business.common

import android.widget.TextView
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.R
import com.obrelin.provider.common.saveAddHistory

object AccountHistory {

    /**
     * 隐私协议文字
     */
    fun setAgreementText(tv: TextView) {
        tv.text = FormatUtils.formatShowString("SDK_LOGIN_AGREEMENT", R.string.login_agreement_text)
    }

    /**
     * 保存账号密码，作为下次自动登录的账号（邮箱为 3，其他账号为 1）
     */
    fun saveAccount(account: String, password: String) {
        LoginState.accountName = account
        LoginState.accountToken = password
        LoginState.loginType = if (VerifyUtils.isMail(account)) 3 else 1
        save("")
    }

    /**
     * 登录成功：保存本次登录的账号到登录历史
     */
    operator fun invoke() {
        save(BaseConstance.user_app_token)
    }

    private fun save(token: String) {
        val data = LoginHistoryData()
        data.username = LoginState.accountName
        data.password = LoginState.accountToken
        data.token = token
        data.type = LoginState.loginType
        data.time = System.currentTimeMillis()
        data.lastLogin = true
        saveAddHistory(data)
        AppPrefsUtils.putString("HISTORY_USER_NAME", data.username)
    }
}
