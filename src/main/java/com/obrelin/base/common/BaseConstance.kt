package com.obrelin.base.common

import android.app.Activity
import android.app.Application
import com.obrelin.base.bean.RespModel
import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.UserType
import com.obrelin.resource.ServerConfig
import com.weltazo.tool.GamerCenter

/**
 * The SDK's shared state: what init was given, the server config, the logged-in user and the flags
 * the screens share. Callers read the fields both directly and through Java-style getters, so the
 * fields are plain JVM fields and the getters are written out.
 */
object BaseConstance {
    @JvmField val SDK_VERSION = ServerConfig.sdkVersion
    @JvmField var activity: Activity? = null
    @JvmField var appId: String? = null
    // 渠道包 key (pack key)
    @JvmField var sid: String = ""
    @JvmField var respModel: RespModel? = null
    @JvmField var userInfo: UserDetailInfo? = null
    @JvmField var userType: UserType = UserType.TYPE_USER_NORMAL
    @JvmField var user_app_token: String = ""
    @JvmField var user_app_session: String = ""
    @JvmField var user_login_type: Int = 0
    @JvmField var transferId: String = ""
    @JvmField var transferCode: String = ""
    @JvmField var theme: Int = ServerConfig.themeWhite
    @JvmField var currentLanguage: LanguageType = LanguageType.ENGLISH
    @JvmField var loggerManager: DSLoggerCallBack? = null
    @JvmField var gamerCenter: GamerCenter? = null
    @JvmField var backKey: Boolean = false
    @JvmField var isChangePwd: Boolean = false
    @JvmField var initSuccess: Boolean = false
    @JvmField var loginSuccess: Boolean = false
    @JvmField var bind: Boolean = false
    // 切换账号 (set by the user center, read by the login page)
    @JvmField var exchangeUser: Boolean = false
    var isExchangeUser by ::exchangeUser

    val application: Application? get() = activity?.application

    fun getActivity() = activity

    fun getAppId() = appId

    fun getSid() = sid

    fun getLoggerManager() = loggerManager

    fun isInitSuccess() = initSuccess

    fun isLoginSuccess() = loginSuccess

    @get:JvmName("loginSucceeded")
    val isLoginSuccess get() = loginSuccess

    fun isBind() = bind
}
