/*
 * The handlers of orders paid through the channel rather than union pay: EVENT_CREATE_ORDER asks
 * the union server for the order the channel then pays, and EVENT_LOCAL_ORDER_REPORT reports an
 * order this device kept (SHARE_ORDER) as paid.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.URL_CREATE_ORDER
import com.talletra.sdk.common.ex.URL_ORDER_REPORT
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.net.HttpClient
import com.talletra.sdk.common.utils.addOrderEventAppend
import org.json.JSONObject

class CreateOrderHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_CREATE_ORDER") {
            HttpClient.instance.doPost(URL_CREATE_ORDER, eventModel.params ?: HashMap(), PayCallback())
        }
    }
}

/** An order whose report fails is kept again for the next round. */
class LocalOrderReportHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_LOCAL_ORDER_REPORT") {
            val params = eventModel.params ?: return
            HttpClient.instance.doPost(URL_ORDER_REPORT, params, object : HttpCallback {
                override fun onSuccess(result: String) {}

                override fun onFail(throwable: Throwable) {
                    JSONObject().addOrderEventAppend(params)
                }
            })
        }
    }
}
