/*
 * Guards the SDK's entry calls, keeps the global config in BaseConstance, and forwards every call
 * to the wrapped ManagerInterface. init must run first: it fills appId, activity and sid, and
 * login checks those before it goes on. setAppId and setPackKey change one stored value and then
 * run init again with the others. Both login overloads check the network first. When there is
 * none, they report the failure through CallBack.sdkCallback and do not call the manager.
 */
package com.obrelin.login.business

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.business.common.LoginTimer
import com.obrelin.login.business.common.PlayTimeManager
import com.obrelin.login.business.macro.DecoratorShape
import com.obrelin.login.business.macro.ManagerInterface
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.call.LyCallbackDsl
import com.obrelin.wb.util.LYSDKLayoutTool

/**
 * Every override calls managerInterface with a safe call. When that is null, the call does nothing
 * and the Boolean queries return false.
 */
class DecoratorApi(managerInterface: ManagerInterface) : DecoratorShape(managerInterface) {

    override fun init(activity: Activity, appId: String, pack_key: String) {
        // Throws NullPointerException for a blank or whitespace-only appId or a destroyed
        // activity. This happens before any shared state is written.
        if (appId.isBlank() || activity.isDestroyed)
            throw NullPointerException("Please pass the correct appId and activity")
        // initConfig runs first, then the theme stored in BaseConstance.theme is applied. The
        // shared fields are written before the wrapped manager's init is called.
        ProviderConstant.initConfig()//注意：初始化配置
        activity.setTheme(BaseConstance.theme)
        BaseConstance.appId = appId
        BaseConstance.activity = activity
        BaseConstance.sid = pack_key
        LYSDKLayoutTool.m()
        managerInterface?.init(activity, appId, pack_key)
    }

    override fun setAppId(appId: String) {
        BaseConstance.appId = appId
        // Runs the full init again with the stored activity and sid. activity!! throws
        // NullPointerException if init never stored an activity.
        init(BaseConstance.activity!!, BaseConstance.appId!!, BaseConstance.sid)
    }

    override fun setPackKey(pack_key: String) {
        BaseConstance.sid = pack_key
        // Both activity!! and appId!! need an earlier init, otherwise changing the pack key throws
        // NullPointerException.
        init(BaseConstance.activity!!, BaseConstance.appId!!, BaseConstance.sid)
    }

    override fun setCallback(init: LyCallbackDsl.() -> Unit) {
        managerInterface?.setCallback(init)
    }

    override fun isShowLog(isLog: Boolean) {
        managerInterface?.isShowLog(isLog)
    }

    override fun isQA(isQA: Boolean) {
        managerInterface?.isQA(isQA)
    }

    /**
     * 登录接口
     * @param params Any? 登录传参
     */
    override fun login(params: Any?) {
        // Calling login before init, or after init with a blank appId, throws
        // IllegalStateException.
        if (BaseConstance.appId.isNullOrBlank() || BaseConstance.activity == null )
            throw IllegalStateException("Please select init method for initialization")
        // If the stored activity has been destroyed since init, this is handled the same as having
        // no init.
        if (BaseConstance.activity != null && BaseConstance.activity!!.isDestroyed){
            throw IllegalStateException("Please select init method for initialization")
        }
        // With no network the login is not forwarded. A short toast shows the net-error text, and
        // the callback, if set, gets loginFail with code 1000 and the same text.
        if (!LYSDKUtils.isNetWorkAvailable(BaseConstance.activity)) {
            val noNetworkMsg = FormatUtils.getNetErrorToast()
            ToastUtils.showShort(noNetworkMsg)
            CallBack.sdkCallback?.loginFail(1000, noNetworkMsg)
            return
        }
        managerInterface?.login(params)
    }

    override fun login() {
        // The no-argument overload repeats the same init and network checks as login(params).
        if (BaseConstance.appId.isNullOrBlank() || BaseConstance.activity == null )
            throw IllegalStateException("Please select init method for initialization")
        if (BaseConstance.activity != null && BaseConstance.activity!!.isDestroyed){
            throw IllegalStateException("Please select init method for initialization")
        }
        if (!LYSDKUtils.isNetWorkAvailable(BaseConstance.activity)) {
            val netErrorToast = FormatUtils.getNetErrorToast()
            ToastUtils.showShort(netErrorToast)
            CallBack.sdkCallback?.loginFail(1000, netErrorToast)
            return
        }
        managerInterface?.login()
    }

    override fun exit() {
        managerInterface?.exit()
    }

    override fun guestPayLogin() {
        managerInterface?.guestPayLogin()
    }

    override fun openThirdLogin() {
        managerInterface?.openThirdLogin()
    }

    override fun onNewIntent(intent: Intent?) {
        managerInterface?.onNewIntent(intent)
    }

    override fun onResume() {
        managerInterface?.onResume()
    }

    override fun onPause() {
        managerInterface?.onPause()
    }

    override fun onApplicationChanged(configuration: Configuration?) {
        managerInterface?.onApplicationChanged(configuration)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        managerInterface?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setLanguage(languageType: LanguageType) {
        managerInterface?.setLanguage(languageType)
    }

    override fun setSDKTheme(themeType: ThemeType) {
        managerInterface?.setSDKTheme(themeType)
    }

    override fun isLoginHistoryEmpty(): Boolean {
        // Returns false when no manager is wrapped.
        return managerInterface?.isLoginHistoryEmpty() ?: false
    }

    override fun gameCheckBind() {
        managerInterface?.gameCheckBind()
    }

    override fun onDestroy() {
        managerInterface?.onDestroy()
    }

    override fun logout() {
        // The two common helpers run first, and only then does the wrapped manager's logout run.
        PlayTimeManager.stopTimers()
        LoginTimer.stopTimer()
        managerInterface?.logout()
    }

    override fun loginDirectlyWithTourist() {
        managerInterface?.loginDirectlyWithTourist()
    }

    override fun isEnableGuestPay(): Boolean {
        // Guest pay counts as disabled when no manager is wrapped.
        return managerInterface?.isEnableGuestPay() ?: false
    }

    override fun googlePlayLogin() {
        managerInterface?.googlePlayLogin()
    }

}
