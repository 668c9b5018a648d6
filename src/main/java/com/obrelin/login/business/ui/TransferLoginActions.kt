/*
 * Transfer-code login (TransferLoginDialog): with the agreement ticked it logs in with UID and code;
 * otherwise the agreement is asked for first.
 */
package com.obrelin.login.business.ui

import android.widget.CheckBox
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.login.LoginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * 转移码登录
 */
internal class AgreementLaunchBlock(
    private val cb: CheckBox,
    private val dialog: TransferLoginDialog,
    private val uid: String,
    private val code: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UiUtils.dialog.show()
        LoginManager.loginWithAccount(false, uid, code)
    }
}

/**
 * 同意协议后勾选并登录
 */
internal class AgreementLoginCallback(
    private val dialog: TransferLoginDialog,
    private val cb: CheckBox,
    private val uid: String,
    private val code: String
) : () -> Unit {
    override fun invoke() {
        cb.isChecked = true
        dialog.lyLaunch(Dispatchers.Main, block = AgreementLaunchBlock(cb, dialog, uid, code))
    }
}
