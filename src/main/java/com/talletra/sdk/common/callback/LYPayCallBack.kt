package com.talletra.sdk.common.callback

import android.app.Activity
import android.content.Intent

/**
 * Union pay, which LoginCore loads with loadPayManager() when CHANNEL_UNION_PAY is set.
 */
interface LYPayCallBack {
    fun init(activity: Activity, params: Any?, payStateCall: PayStateCall)
    fun pay(params: Any?)
    fun fillOrder(params: Any?, session: String)
    fun queryProduct(skuIdLists: List<String>)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
