/*
 * Handles the reply to a config request. It copies the WeChat pay app id and the duration,
 * verify-limit and verify-mode settings into shared fields. Then, if the config event carries a
 * map, it raises an EVENT_AUTH event carrying that map. Failures show a toast and report
 * loginFail 18302.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.WX_APP_ID
import com.talletra.sdk.common.ex.durationLimitLevel
import com.talletra.sdk.common.ex.verifyLimitLevel
import com.talletra.sdk.common.ex.verifyMode
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.utils.Utils

import org.json.JSONObject

class WxConfigCallback(private val eventModel: EventModel) : HttpCallback {
    override fun onFail(throwable: Throwable) {
        val act = LoginCore.instance.activity
        var msg = ""
        if (act != null) {
            msg = throwable.message.toString()
            throwable.message?.run { Utils.showToast(act, this) }
        }
        LoginCore.instance.callback
            ?.loginFail(18302, msg)
    }

    override fun onSuccess(result: String) {
        val reply = JSONObject(result)
        val wxAppId = reply.optString("payWeixinAppId")
        val durationLevel = reply.optInt("durationLimitLevel")
        val limitLevel = reply.optInt("verifyLimitLevel")
        // optInt yields 0 for a missing key, so an absent verifyMode later counts as not 2 in
        // VerifyCallback.
        val mode = reply.optInt("verifyMode")
        verifyMode = mode
        verifyLimitLevel = limitLevel
        durationLimitLevel = durationLevel
        WX_APP_ID = wxAppId
        val map = eventModel.params
        // With a null map no event is sent.
        map?.run {
            EventBus.post(
                EventModel(
                    "EVENT_AUTH",
                    map
                )
            )
        }
    }
}
