/*
 * The parts a channel core may implement. PayComponentManager asks each core for the parts it
 * has. GoogleChannelCore and XsollaChannelCore take their pay-server functions with differently
 * nullable types, so each of the two entry parts declares payCore in its own form.
 */
package com.obrelin.payframework.business

import android.app.Activity
import android.content.Intent
import com.obrelin.payframework.call.PayCallback
import com.obrelin.payframework.model.PayParam

interface LifeInnerCoreBusiness {
    fun initCore(activity: Activity, initStateCall: InitStateCall)

    fun payCore(
        needCreateOrder: Boolean,
        enumInterface: EnumInterface,
        payParam: PayParam,
        createOrderMap: Map<String, Any>?,
        payCallback: PayCallback?,
        report: (String, HashMap<String, Any>, (String) -> Unit, (Int, Throwable) -> Unit, Boolean) -> Unit,
        channelServerCreateChannelOrder: (Map<String, Any>, (String) -> Unit, (Int, Throwable) -> Unit) -> Unit,
        payServerCreateChannelOrder: (Map<String, Any>, (String) -> Unit, (Int, Throwable) -> Unit) -> Unit
    )

    fun onResume()
}

interface OnActivityResultBusiness {
    fun initCore(activity: Activity, initStateCall: InitStateCall)

    fun payCore(
        needCreateOrder: Boolean,
        enumInterface: EnumInterface,
        payParam: PayParam,
        createOrderMap: Map<String, Any>?,
        payCallback: PayCallback?,
        report: (String?, HashMap<String, Any>, (String?) -> Unit, (Int?, Throwable?) -> Unit, Boolean) -> Unit,
        channelServerCreateChannelOrder: (Map<String, Any>, (String?) -> Unit, (Int?, Throwable?) -> Unit) -> Unit,
        payServerCreateChannelOrder: (Map<String, Any>, (String) -> Unit, (Int?, Throwable?) -> Unit) -> Unit
    )

    fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?)
}

interface FillOrderCoreBusiness {
    fun preFillOrder(
        enumInterface: EnumInterface,
        report: (String, HashMap<String, Any>, (String) -> Unit, (Int, Throwable) -> Unit, Boolean) -> Unit
    )

    fun startFillOrder(session: String)
}

interface FinishOrderCoreBusiness {
    fun finishOrder()
}

interface CallbackCoreBusiness {
    fun setCallback(payCallback: PayCallback)
}

interface QueryProductCoreBusiness {
    fun queryProductDetail(skuIdList: List<String>)
}

/** What valnotro.PayAnnotationHelper runs its annotated handlers on. */
interface ChannelBusiness
