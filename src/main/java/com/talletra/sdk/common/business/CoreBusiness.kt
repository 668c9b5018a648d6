/*
 * Declares the contract a core SDK implementation must fulfil: setup steps, channel
 * initialisation, login, payment and order refill, product queries, exit and logout, and
 * forwarding of configuration changes, permission results and language settings.
 */
package com.talletra.sdk.common.business

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.extension.EnumInterface

/**
 * 核心基础业务
 */
interface CoreBusiness {
    /**
     * 预创建初始化
     */
    fun preInit(context: Context,type:String,params:Any?)

    /**
     * Takes only a session string, unlike the other setup calls, which need a Context or Activity.
     */
    fun appRegister(session:String)
    /**
     * 渠道初始化
     */
    fun channelInit(activity: Activity, channelAppId: String,params: Any?, vararg type: EnumInterface)//渠道初始化

    /**
     * Returns the channel's String result, or null when no channel can take the command.
     */
    fun channelOperation(operation: Any, params: Any?):String?//渠道命令操作

    fun channelLogin(type: EnumInterface, loginParams: Any?)//渠道登录
    fun channelPay(params: Any?)//渠道支付
    fun fillOrder(params: Any?, session: String) //渠道补单
    fun queryProduct(skuIdLists: List<String>)
    fun setPackId(packId: String)
    fun showGuestPayPop()

    fun channelExit()//渠道退出
    /**
     * 渠道退出登录
     */
    fun channelLogout(logoutInfo:Any? = null)

    fun reportUserInfo(info:Any?)

    /**
     * The block has LyCallbackDsl as its receiver, so its body can call LyCallbackDsl members
     * directly.
     */
    fun setChannelCallback(init: LyCallbackDsl.()->Unit)

    fun onConfigurationChanged(newConfig: Configuration)

    fun channelOnConfigurationChanged(newConfig: Configuration)

    /**
     * Both arrays are nullable, so implementations must cope with null permissions or results.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)

    fun showStoreReview()

    fun setAppLanguage(activity: Activity, languageEnum: LanguageEnum)
}
