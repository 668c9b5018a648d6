/*
 * Runs the pay channels. init creates each type's channel core from its path; pay hands a core
 * the order map, the receipt reporter and the two order creators, which post to the order server
 * of a logged-in session (FOREIGN_BASE_URL) or to the pay server (PAY_BASE_URL). Every result
 * reaches the callback set with setPayCallback on the main thread, after the loading dialog of
 * ForeignPayDialogHelper is stopped.
 */
package com.obrelin.payframework.api

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.obrelin.payframework.business.CallbackCoreBusiness
import com.obrelin.payframework.business.EnumInterface
import com.obrelin.payframework.business.FillOrderCoreBusiness
import com.obrelin.payframework.business.InitStateCall
import com.obrelin.payframework.business.LifeInnerCoreBusiness
import com.obrelin.payframework.business.OnActivityResultBusiness
import com.obrelin.payframework.business.QueryProductCoreBusiness
import com.obrelin.payframework.call.PayCallback
import com.obrelin.payframework.ex.FOREIGN_BASE_URL
import com.obrelin.payframework.ex.PAY_BASE_URL
import com.obrelin.payframework.model.PayParam
import com.obrelin.payframework.ui.ForeignPayDialogHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class PayComponentManager private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val httpClient = OkHttpClient()
    private val cores = LinkedHashMap<EnumInterface, Any>()
    private var payCallback: PayCallback? = null

    /** What the cores report to; it stops the loading dialog on every result. */
    private val coreCallback = PayCallback().apply {
        onPayResult { type, code, msg ->
            ForeignPayDialogHelper.stopProgressDialog()
            mainHandler.post { payCallback?.payResult(type, code, msg) }
        }
    }

    /**
     * Posts a form to the server. A reply {"code":0,"data":{...}} passes the data object's text
     * on; another code fails with that code and the reply's msg; no reply fails with -1, a reply
     * that is no JSON with its HTTP status.
     */
    private val report = { url: String?, data: HashMap<String, Any>, succeed: (String) -> Unit,
                           fail: (Int, Throwable) -> Unit, _: Boolean ->
        val form = FormBody.Builder().apply { data.forEach { (key, value) -> add(key, value.toString()) } }.build()
        httpClient.newCall(Request.Builder().url(url.toString()).post(form).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { fail(-1, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string() }
                val json = runCatching { JSONObject(body!!) }.getOrNull()
                mainHandler.post {
                    when {
                        json == null -> fail(response.code, IOException("HTTP ${response.code}"))
                        json.optInt("code") != 0 -> fail(json.optInt("code"), Throwable(json.optString("msg")))
                        else -> succeed((json.optJSONObject("data") ?: JSONObject()).toString())
                    }
                }
            }
        })
    }

    private val channelServerCreateChannelOrder = { order: Map<String, Any>, succeed: (String) -> Unit,
                                                    fail: (Int, Throwable) -> Unit ->
        report(FOREIGN_BASE_URL.plus("/order"), HashMap(order), succeed, fail, true)
    }

    private val payServerCreateChannelOrder = { order: Map<String, Any>, succeed: (String) -> Unit,
                                                fail: (Int, Throwable) -> Unit ->
        report(PAY_BASE_URL.plus("/union_order"), HashMap(order), succeed, fail, true)
    }

    /** Creates and starts a core for each type, in place of one an earlier init made. */
    fun init(activity: Activity, vararg types: EnumInterface) {
        for (type in types.distinct()) {
            val core = Class.forName(type.getPath()).getDeclaredConstructor().newInstance()
            cores[type] = core
            (core as? CallbackCoreBusiness)?.setCallback(coreCallback)
            val initStateCall = object : InitStateCall {
                override fun succeed() {
                }
            }
            when (core) {
                is LifeInnerCoreBusiness -> core.initCore(activity, initStateCall)
                is OnActivityResultBusiness -> core.initCore(activity, initStateCall)
            }
        }
    }

    fun setPayCallback(init: PayCallback.() -> Unit) {
        payCallback = PayCallback().apply(init)
    }

    fun pay(type: EnumInterface, payParam: PayParam) {
        val order = hashMapOf<String, Any>(
            "deviceType" to "android",
            "payMethod" to payParam.payMethod.orEmpty(),
            "appId" to payParam.appId.orEmpty(),
            "packId" to payParam.packId.orEmpty(),
            "session" to payParam.session.orEmpty(),
            "openid" to payParam.openid.orEmpty(),
            "cpOrderNum" to payParam.orderId.orEmpty(),
            "skuId" to payParam.skuId.orEmpty(),
            "productId" to payParam.productId.orEmpty(),
            "productName" to payParam.productName.orEmpty(),
            "productType" to payParam.productType,
            "payMoney" to payParam.amount.orEmpty(),
            "currencyCode" to payParam.currencyCode.orEmpty(),
            "payCurrencyCode" to payParam.payCurrencyCode.orEmpty(),
            "notifyUrl" to payParam.notifyUri.orEmpty(),
            "attach" to payParam.attach.orEmpty(),
            "clientId" to payParam.clientId.orEmpty(),
            "sign" to payParam.sign.orEmpty(),
            "wJson" to payParam.wJson.orEmpty(),
            "debug" to payParam.debug
        )
        when (val core = cores[type]) {
            is LifeInnerCoreBusiness -> core.payCore(true, type, payParam, order, coreCallback, report,
                channelServerCreateChannelOrder, payServerCreateChannelOrder)
            is OnActivityResultBusiness -> core.payCore(true, type, payParam, order, coreCallback, report,
                channelServerCreateChannelOrder, payServerCreateChannelOrder)
        }
    }

    fun fillOrder(type: EnumInterface, session: String) {
        (cores[type] as? FillOrderCoreBusiness)?.run {
            preFillOrder(type, report)
            startFillOrder(session)
        }
    }

    fun queryProduct(type: EnumInterface, skuIdList: List<String>) {
        (cores[type] as? QueryProductCoreBusiness)?.queryProductDetail(skuIdList)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        cores.values.forEach { (it as? OnActivityResultBusiness)?.onActivityResult(requestCode, resultCode, data) }
    }

    companion object {
        private val manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PayComponentManager() }

        fun getInstance() = manager
    }
}
