/*
 * Turns LyCallback events into optional listener lambdas registered through same-named
 * one-argument functions, and registering again replaces the earlier listener. Each override first
 * updates BaseConstance, the login coroutine scope or open dialogs, then forwards to the listener
 * if one is set. Most listeners run through mainThreadDispatch, which closes the loading dialog
 * and runs them on the UI thread of BaseConstance.activity. paySuccess and payCancel call theirs
 * directly on the calling thread.
 */
package com.obrelin.provider.common.call

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.cleanLoginCoroutineScope
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.deleteHistoryData
import com.obrelin.provider.common.getHistoryData

class LyCallbackDsl : LyCallback {
    // ================= 初始化监听 ===================================
    private var initSuccess: ((Int?, String?) -> Unit)? = null

    fun initSuccess(init: (Int?, String?) -> Unit) {
        initSuccess = init
    }

    /**
     * The flag is written before dispatch, so the listener already sees it.
     */
    override fun initSuccess(code: Int?, message: String?) {
        BaseConstance.initSuccess = true
        mainThreadDispatch(this) { initSuccess?.invoke(code, message) }
    }

    private var initFail: ((Int?, String?) -> Unit)? = null

    fun initFail(init: (Int?, String?) -> Unit) {
        initFail = init
    }

    override fun initFail(code: Int?, message: String?) {
        BaseConstance.initSuccess = false
        mainThreadDispatch(this) { initFail?.invoke(code, message) }
    }

    // ================= 登录监听 ===================================
    private var loginSuccess: ((Int?, String?) -> Unit)? = null

    fun loginSuccess(init: (Int?, String?) -> Unit) {
        loginSuccess = init
    }

    /**
     * Clears the login scope and all dialogs before notifying. The flag is set after dispatch, so
     * on the main thread the listener runs before the flag becomes true.
     */
    override fun loginSuccess(code: Int?, message: String?) {
        cleanLoginCoroutineScope()
        UiUtils.dialog.dismiss()
        DialogManager.getInstance().finishAllDialog()
        mainThreadDispatch(this) { loginSuccess?.invoke(code, message) }
        BaseConstance.loginSuccess = true
    }

    private var loginFail: ((Int?, String?) -> Unit)? = null

    fun loginFail(init: (Int?, String?) -> Unit) {
        loginFail = init
    }

    override fun loginFail(code: Int?, message: String?) {
        UiUtils.dialog.dismiss()
        // Only code 1002 clears the dialogs and reaches the listener. Any other code, null
        // included, goes to reportError with 2 as its second argument, and the listener is not
        // called.
        when (code) {
            1002 -> {
                cleanLoginCoroutineScope()
                DialogManager.getInstance().finishAllDialog()
                mainThreadDispatch(this) { loginFail?.invoke(code, message) }
            }
            else -> GamerCenterUtils.reportError(false, 2, code, message, null, null)
        }
    }

    // ================= 注销监听 ===================================
    private var logout: ((Int?) -> Unit)? = null

    fun logout(init: (Int?) -> Unit) {
        logout = init
    }

    override fun logout(code: Int?) {
        BaseConstance.user_app_token = ""
        BaseConstance.user_app_session = ""
        BaseConstance.transferId = ""
        BaseConstance.transferCode = ""
        // 注销码为 1203 时删除第一条历史数据
        if (code == 1203) {
            // The first history entry is deleted unless its type is 1 or 3, where return@let
            // leaves without deleting. A null history list skips this step.
            getHistoryData()?.let {
                it[0]?.apply {
                    if (this.type == 1 || this.type == 3) {
                        // 类型 1、3 不删除历史数据
                        return@let
                    }
                    deleteHistoryData(this)
                }
            }
        }
        // 隐藏悬浮球
        ProviderConstant.centerManager?.hideFloat()
        if (code == 1200) {
            // Only for code 1200 is the manager picked by user_login_type 5 to 10 logged out;
            // other types skip this.
            when (BaseConstance.user_login_type) {
                5 -> //谷歌注销
                    ProviderConstant.googleLoginManager?.logout()
                6 -> ProviderConstant.fbLoginManager?.logout()
                7 -> ProviderConstant.xLoginManager?.logout()
                8 -> ProviderConstant.lineLoginManager?.logout()
                9 -> ProviderConstant.gpLoginManager?.logout()
                10 -> ProviderConstant.wxLoginManager?.logout()
            }
        }
        cleanLoginCoroutineScope()
        DialogManager.getInstance().finishAllDialog()
        mainThreadDispatch(this) { logout?.invoke(code) }
        BaseConstance.loginSuccess = false
    }

    // ================= 支付监听 ===================================
    private var paySuccess: ((Int?) -> Unit)? = null

    fun paySuccess(init: (Int?) -> Unit) {
        paySuccess = init
    }

    override fun paySuccess(type: Int?) {
        // Runs the listener without mainThreadDispatch, so the loading dialog stays as it is.
        paySuccess?.invoke(type)
    }

    private var payFail: ((Int?, String?) -> Unit)? = null

    fun payFail(init: (Int?, String?) -> Unit) {
        payFail = init
    }

    override fun payFail(code: Int?, message: String?) {
        // The listener is dispatched before the error is reported with 3 as reportError's second
        // argument.
        mainThreadDispatch(this) { payFail?.invoke(code, message) }
        GamerCenterUtils.reportError(false, 3, code, message, null, null)
    }

    private var payCancel: (() -> Unit)? = null

    fun payCancel(init: () -> Unit) {
        payCancel = init
    }

    override fun payCancel() {
        payCancel?.invoke()
    }

    /**
     * 所有回调的主线程派发，更新UI要放在主线程
     */
    private fun <T> mainThreadDispatch(target: T, block: T.() -> Unit) {
        // Without a current activity the block is dropped, even on the main thread.
        val activity = BaseConstance.activity ?: return
        // On the thread named main the block runs inline at once; any other thread posts it with
        // runOnUiThread.
        if (Thread.currentThread().name == "main") {
            updateUi()
            target.block()
            return
        }
        activity.runOnUiThread {
            updateUi()
            target.block()
        }
    }

    /**
     * 关闭正在显示的加载弹窗
     */
    private fun updateUi() {
        if (UiUtils.dialog.isShowing) UiUtils.dialog.dismiss()
    }

}
