/*
 * The optional modules, found by class name, so the core builds and runs without them. Each
 * module's class gives its single instance through a static getInstance(). Facebook and Singular
 * have no module in this app.
 */
package com.talletra.sdk.common.ex

import com.talletra.sdk.common.callback.LYAdjustCallBack
import com.talletra.sdk.common.callback.LYAppsFlyerCallBack
import com.talletra.sdk.common.callback.LYFacebookCallBack
import com.talletra.sdk.common.callback.LYFirebaseCallBack
import com.talletra.sdk.common.callback.LYPayCallBack
import com.talletra.sdk.common.callback.LYSingularCallBack

private fun load(className: String): Any? = try {
    Class.forName(className).getMethod("getInstance").invoke(null)
} catch (e: ReflectiveOperationException) {
    null
}

fun loadPayManager(): LYPayCallBack? = load("com.talletra.union.pay.DSPayManager") as? LYPayCallBack

fun loadAdjustManager(): LYAdjustCallBack? = load("com.talletra.union.adjust.DSAdjustManager") as? LYAdjustCallBack

fun loadAppsFlyerManager(): LYAppsFlyerCallBack? =
    load("com.talletra.union.appsFlyer.DSAppsFlyerManager") as? LYAppsFlyerCallBack

fun loadFirebaseManager(): LYFirebaseCallBack? =
    load("com.talletra.union.firebase.DSFirebaseManager") as? LYFirebaseCallBack

fun loadFacebookManager(): LYFacebookCallBack? = null

fun loadSingularManager(): LYSingularCallBack? = null
