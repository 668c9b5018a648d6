/*
 * Implements LYPayCallBack on top of PayComponentManager and decides at runtime which payment
 * channels are present. init looks up each channel by reflecting on its enum class, collects the
 * found constants into typeArray and passes them to PayComponentManager. fillOrder and
 * queryProduct then go over that list. pay turns a map of order fields into a PayParam for the one
 * channel named by its pay_type key. init must run before pay, because pay uses the Activity that
 * init stores. A shared instance comes from the lazy companion singleton.
 */
package com.talletra.union.pay

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.talletra.sdk.common.callback.LYPayCallBack
import com.talletra.sdk.common.callback.PayStateCall
import com.talletra.sdk.common.ex.getAppId
import com.talletra.sdk.common.ex.getOpenId
import com.talletra.sdk.common.ex.getPackId
import com.talletra.sdk.common.ex.getSession
import com.talletra.sdk.common.utils.isBoolean
import com.talletra.sdk.common.utils.isMap
import com.talletra.sdk.common.utils.isString
import com.talletra.sdk.common.widget.LoadingDialogHelper
import com.obrelin.payframework.api.PayComponentManager
import com.obrelin.payframework.business.EnumInterface
import com.obrelin.payframework.model.PayParam
import kotlin.jvm.JvmStatic

class DSPayManager : LYPayCallBack {
    /**
     * Set only by init. pay uses it for toasts and passes it to the PayParam builder, where the !!
     * throws if init has not run.
     */
    private var mActivity: Activity? = null
    /**
     * Starts empty, so it is never null and the !! in init cannot fail. initPayType empties it and
     * then appends, so a second init call does not add the found channels again.
     */
    private var typeArray: Array<EnumInterface>? = emptyArray()

    /**
     * Returns null when the channel's module is not on the classpath: Class.forName then throws
     * ClassNotFoundException, and the empty catch swallows it. The sibling lookups below work the
     * same way and differ only in the class name and the constant name.
     */
    private fun getAliPayType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.alipay.AlipayChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                // Matches by the enum constant's declared name. The constant is returned only if
                // it also implements EnumInterface, so any other class with this name gives null.
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "ALIPAY" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getGoogleType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.googlepay.GoogleChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "GOOGLE" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getHuaweiType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.huaweipay.HWChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "HUAWEI" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Maps a pay_type string to its channel constant. Unknown keys give null, and so do channels
     * whose module is absent. For example, "wx" gives null unless WxChannelType can be loaded.
     */
    private fun getPayType(type: String): EnumInterface? {
        when (type) {
            "google" -> return getGoogleType()
            "paypal" -> return getPaypalType()
            "xsolla" -> return getXsollaType()
            "xsolla_store" -> return getXsollaStoreType()
            "alipay" -> return getAliPayType()
            "uppay" -> return getUppayType()
            "wx" -> return getWxType()
            "huawei" -> return getHuaweiType()
        }
        return null
    }

    private fun getPaypalType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.paypal.PaypalChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "PAYPAL" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getUppayType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.uppay.UPPayChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "UPPAY" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getWxType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.wx.WxChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "WX" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getXsollaStoreType(): EnumInterface? {
        try {
            // Reads the same enum class as getXsollaType but selects the XSOLLA_STORE constant, so
            // both channels depend on one module being present.
            val enumClass = Class.forName("com.obrelin.xsolla.XsollaChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "XSOLLA_STORE" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getXsollaType(): EnumInterface? {
        try {
            val enumClass = Class.forName("com.obrelin.xsolla.XsollaChannelType")
            if (enumClass.isEnum) {
                val enumConstants = enumClass.enumConstants
                val result = enumConstants?.find { (it as? Enum<*>)?.name == "XSOLLA_STORE" }
                if (result is EnumInterface) {
                    return result
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Appends in a fixed order: google, xsolla, xsolla_store, paypal, uppay, alipay, huawei, wx.
     * Channels whose lookup returns null are skipped, so with only the Google and WeChat modules
     * present, typeArray ends up as [GOOGLE, WX].
     */
    private fun initPayType() {
        typeArray = emptyArray()
        getGoogleType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getXsollaType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getXsollaStoreType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getPaypalType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getUppayType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getAliPayType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getHuaweiType()?.let {
            typeArray = typeArray?.plus(it)
        }
        getWxType()?.let {
            typeArray = typeArray?.plus(it)
        }
    }

    /**
     * A null params fills orders for every registered channel. A String fills orders only for the
     * channel that string names. Any other type, an unknown key or an absent module does nothing.
     */
    override fun fillOrder(params: Any?, session: String) {
        if (null == params) {
            typeArray?.forEach {
                PayComponentManager.getInstance().fillOrder(it, session)
            }
        } else {
            when (params) {
                is String -> {
                    getPayType(params)?.let {
                        PayComponentManager.getInstance().fillOrder(it, session)
                        return
                    }
                }
            }
        }
    }

    override fun init(activity: Activity, params: Any?, payStateCall: PayStateCall) {
        mActivity = activity
        // Must come before the next line, which spreads typeArray into PayComponentManager.init.
        // Otherwise the manager would be initialised with no channels.
        initPayType()
        PayComponentManager.getInstance().init(activity, *typeArray!!)
        // Every payment result from the component manager is routed through
        // InitPayCallbackHandler, which maps result codes onto payStateCall.
        PayComponentManager.getInstance().setPayCallback {
            onPayResult(InitPayCallbackHandler(this, payStateCall))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PayComponentManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun pay(params: Any?) {
        params?.let {
            params.isMap { params ->
                var type: EnumInterface? = null
                // Both flags default to true and are changed only when the map carries the
                // matching boolean key.
                var isDebug = true
                //xsolla_store
                var isSandbox = true
                var xsolla_project_id = ""
                val payTypeValue = params["pay_type"]
                // A missing pay_type shows a toast, closes the loading dialog and returns, so no
                // payment starts.
                if (payTypeValue == null) {
                    Toast.makeText(mActivity, "pay_type is null!", Toast.LENGTH_SHORT).show()
                    LoadingDialogHelper.stopProgressDialog()
                    return@isMap
                }
                payTypeValue.isString("pay_type") { payType ->
                    type = getPayType(payType.toString())
                }
                // type stays null when the pay_type value fails the isString check, names an
                // unknown channel, or names a channel whose module is absent.
                if (type == null) {
                    Toast.makeText(mActivity, "pay_type is wrong!", Toast.LENGTH_SHORT).show()
                    LoadingDialogHelper.stopProgressDialog()
                    return@isMap
                }
                // Every order field falls back to an empty string when its key is missing.
                val payAmount: String = params["CHANNEL_AMOUNT"]?.toString() ?: ""
                val payNotifyUrl: String = params["CHANNEL_NOTIFY_URL"]?.toString() ?: ""
                val payOrderId: String = params["CHANNEL_APP_ORDER_ID"]?.toString() ?: ""
                val productId: String = params["CHANNEL_PRODUCT_ID"]?.toString() ?: ""
                val sign: String = params["CHANNEL_SIGN"]?.toString() ?: ""
                val attach: String = params["CHANNEL_APP_ATTACH"]?.toString() ?: ""
                val productName: String = params["CHANNEL_PRODUCT_NAME"]?.toString() ?: ""
                val currencyCode: String = params["CHANNEL_CURRENCY_CODE"]?.toString() ?: ""
                val channelSkuId: String = params["skuId"]?.toString() ?: ""
                var wJson: String = params["wJson"]?.toString() ?: ""
                var openId: String = params["openId"]?.toString() ?: ""
                val clientId: String = params["clientId"]?.toString() ?: ""
                val productTypeStr: String = params["productType"]?.toString() ?: ""
                val payCurrencyCode: String = params["payCurrencyCode"]?.toString() ?: ""
                val extensionParams: HashMap<String, Any> = hashMapOf<String, Any>()

                params["pay_is_debug"]?.isBoolean("pay_is_debug") {
                    isDebug = it ?: true
                }
                // Derived from the constant's toString, lowercased. Some channels are then renamed
                // to the method id PayParam expects. For example, HUAWEI becomes "huawei" and then
                // "huaweipay", while PAYPAL stays "paypal".
                var payMethod = type.toString().lowercase()
                when (payMethod) {
                    "xsolla_store" -> {
                        params["xsolla_project_id"]?.let {
                            xsolla_project_id = it.toString()
                        }
                        params["xsolla_is_sandbox"]?.isBoolean("xsolla_is_sandbox") {
                            isSandbox = it ?: true
                        }
                        // xsolla_store cannot proceed without a project id. The id is parsed with
                        // toInt, so a non-numeric value throws NumberFormatException.
                        if (xsolla_project_id.isEmpty()) {
                            Toast.makeText(mActivity, "xsolla_project_id is null!", Toast.LENGTH_SHORT).show()
                            LoadingDialogHelper.stopProgressDialog()
                            return@isMap
                        } else {
                            extensionParams["projectId"] = xsolla_project_id.toInt()
                            extensionParams["isSandbox"] = isSandbox
                        }
                    }
                    "google" -> {
                        payMethod = "googlepay"
                    }
                    "huawei" -> {
                        payMethod = "huaweipay"
                    }
                    "wx" -> {
                        payMethod = "weixin"
                    }
                }
                var payParam: PayParam? = null
                // The openId from getOpenId takes priority. The openId in the map is used only
                // when getOpenId returns null or empty.
                openId = if (getOpenId().isNullOrEmpty().not()) getOpenId().toString() else openId

                // A non-empty wJson switches to a minimal PayParam carrying only appId, debug and
                // wJson. All the other order fields read above are then ignored.
                payParam = if (wJson.isEmpty())
                    PayParam.Builder()
                        .setAppId(getAppId()!!)
                        .setPackId(getPackId().toString())
                        .setOrderId(payOrderId)
                        .setSession(getSession() ?: "")
                        .setSign(sign)
                        .setActivity(mActivity!!)
                        .setPayMethod(payMethod)// 不同渠道，定义为自己唯一的id
                        .setSkuId(channelSkuId)// 渠道skuId
                        .setProductId(productId)// 渠道商品id
                        .setProductType(if (productTypeStr.isEmpty()) 0 else productTypeStr.toInt())
                        .setClientId(clientId)
                        .setProductName(productName)
                        .setOpenId(openId)
                        .setExtensionParams(extensionParams)
                        .setDebug(isDebug)
                        .setNotifyUri(payNotifyUrl)
                        .setAmount(payAmount)
                        .setAttach(attach)
                        .setCurrencyCode(currencyCode)
                        .setPayCurrencyCode(payCurrencyCode)
                        .build() else
                    PayParam.Builder()
                        .setAppId(getAppId()!!)
                        .setDebug(isDebug)
                        .setWJson(wJson)
                        .build()
                // type was already checked for null above, so the !! here only bridges the
                // smart-cast limit on a var captured by the lambda.
                PayComponentManager.getInstance().pay(type!!, payParam)
            }
        }
    }

    /**
     * Sends the same SKU list to every registered channel. Nothing is sent if none were found or
     * init has not run.
     */
    override fun queryProduct(skuIdLists: List<String>) {
        typeArray?.forEach {
            PayComponentManager.getInstance().queryProduct(it, skuIdLists)
        }
    }

    companion object {

        /**
         * Created once, on first access, under a lock. JvmStatic exposes it to Java as a static
         * getInstance().
         */
        @JvmStatic
        val instance: DSPayManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DSPayManager() }
    }
}
