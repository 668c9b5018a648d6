/*
 * The login engine behind SdkManager. LoginManager is the engine: it takes ManagerInterface's calls,
 * answers the inner callbacks that screens and modules reach through ProviderConstant.innerCallBack,
 * and runs a login asked for before init has finished once init is done.
 */
package com.obrelin.login.business

import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.macro.ManagerInterface
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.LyInnerCallBack
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

interface SdkManagerApi : ManagerInterface, LyInnerCallBack {

    /**
     * 初始化结束后执行等待中的登录
     */
    fun consumePendingLogin()
}

/**
 * Gives the engine on first use and registers it as ProviderConstant.innerCallBack.
 */
class SdkManagerApiByLazy : ReadWriteProperty<Any?, SdkManagerApi> {
    private var manager: SdkManagerApi? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): SdkManagerApi {
        return manager ?: LoginManager.also { setValue(thisRef, property, it) }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: SdkManagerApi) {
        manager = value
        ProviderConstant.innerCallBack = value
    }
}
