/*
 * Base login class with Boolean checks that decide which login options are offered. Guest login
 * comes from the cached response config. Each third-party check asks its manager in
 * ProviderConstant and returns false when that manager is null.
 */
package com.obrelin.login.business.abs

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager
import com.obrelin.provider.common.ProviderConstant

import kotlinx.coroutines.Dispatchers

abstract class LoginOptionsDialog : SdkDialogFragment() {

    /**
     * 在主线程启动协程：游客登录
     */
    fun onGuestLogin() {
        lyLaunch(Dispatchers.Main) {
            UiUtils.dialog.show()
            LoginManager.dispatchLogin(3, null)
        }
    }

    /**
     * 是否打开游客登录
     */
    fun isGuestEnabled(): Boolean {
        // A null respModel or common_config, or any guest_login value other than 1 (for example
        // 0), gives false.
        return BaseConstance.respModel?.run {
            this.common_config?.guest_login == 1
        } ?: false
    }

    fun isFbEnabled(): Boolean {
        return ProviderConstant.fbLoginManager?.showFbLogin() ?: false
    }

    fun isGpEnabled(): Boolean {
        return ProviderConstant.gpLoginManager?.showGPLogin() ?: false
    }

    fun isGoogleEnabled(): Boolean {
        return ProviderConstant.googleLoginManager?.showGoogleLogin() ?: false
    }

    fun isLineEnabled(): Boolean {
        return ProviderConstant.lineLoginManager?.showLineLogin() ?: false
    }

    fun isWxEnabled(): Boolean {
        return ProviderConstant.wxLoginManager?.showWXLogin() ?: false
    }

    fun isXEnabled(): Boolean {
        return ProviderConstant.xLoginManager?.showXLogin() ?: false
    }
}
