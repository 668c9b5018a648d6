/*
 * Shows a short toast telling a minor how much play time is left, preferring the language config
 * text over the bundled string.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.login.business.common.LoginState
import com.obrelin.provider.common.getSdkString

/**
 * Tells a minor how much play time is left today.
 */
internal object ChildPlayTimeTips {
    fun show() {
        val text = "SDK_POPUP_ADDICTION_UNDERAGE_TIME".getLanguageConfigInfo() ?: getSdkString(R.string.login_child_time_left)
        // Each "XX" in the text becomes LoginState.childPlayTime.clacTime divided by 60.
        ToastUtils.showShortMain(text.replace("XX", (LoginState.childPlayTime.clacTime / 60).toString()))
    }
}
