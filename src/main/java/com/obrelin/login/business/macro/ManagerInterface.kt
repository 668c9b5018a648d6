/*
 * Declares the contract a login SDK manager fulfils. It covers setup (init, app id, pack key, log
 * and QA switches, language, theme and callbacks) and the login entry points, among them the
 * panel, guest, third-party and Google Play logins. It also covers logout and exit, and the
 * forwarding of the host Activity's lifecycle events.
 */
package com.obrelin.login.business.macro

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration

import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ThemeType
import com.obrelin.provider.common.call.LyCallbackDsl

interface ManagerInterface {

    /**
     * 初始化
     */
    fun init(activity: Activity, appId: String, pack_key: String)

    /**
     * 退出
     */
    fun exit()

    /**
     * 拉起登录面板
     */
    fun login(params: Any?)

    /**
     * 拉起登录面板
     */
    fun login()

    /**
     * 直接登录 - 游客
     */
    fun loginDirectlyWithTourist()

    /**
     * 拉起第三方登录面板
     */
    fun openThirdLogin()

    /**
     * 登录历史记录是否为空
     */
    fun isLoginHistoryEmpty(): Boolean

    /**
     * 退出登录
     */
    fun logout()

    /**
     * Google Play 登录
     */
    fun googlePlayLogin()

    /**
     * 检查绑定
     */
    fun gameCheckBind()

    /**
     * 设置是否开启log
     * @param isLog
     */
    fun isShowLog(isLog: Boolean)

    /**
     * 设置是QA还是线上
     * @param isQA
     */
    fun isQA(isQA: Boolean)

    /**
     * config中appId
     */
    fun setAppId(appId: String)

    /**
     * config中packKey
     */
    fun setPackKey(pack_key: String)

    /**
     * 游客支付前的登录
     */
    fun guestPayLogin()

    /**
     * 是否允许游客支付
     */
    fun isEnableGuestPay(): Boolean

    /**
     * 描述:设置登录界面语言
     *
     * @param languageType
     */
    fun setLanguage(languageType: LanguageType)

    /**
     * 描述:设置登录界面主题
     *
     * @param themeType
     */
    fun setSDKTheme(themeType: ThemeType)

    /**
     * 设置回调
     * @param init
     */
    fun setCallback(init: LyCallbackDsl.() -> Unit)

    /**
     * The host Activity's resume, pause, destroy, new-intent, activity-result and configuration
     * events reach the manager through these six methods; the interface does not fix what an
     * implementation does with them.
     */
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onNewIntent(intent: Intent?)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    /**
     * The Configuration is nullable, so implementations must accept null here.
     */
    fun onApplicationChanged(configuration: Configuration?)

}
