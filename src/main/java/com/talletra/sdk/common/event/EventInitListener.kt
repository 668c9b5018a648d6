package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.utils.addEventAppend
import com.talletra.sdk.common.utils.cleanEvent
import com.talletra.sdk.common.utils.questEvent
import org.json.JSONObject
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/*
    在init方法调用后运行
 */
class EventInitListener : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_INIT") {
            val holder = LoginCore.instance
            // Each EVENT_INIT creates a new two-thread executor and stores it in holder.executor.
            holder.executor = ScheduledThreadPoolExecutor(2)
            holder.executor?.run {
                // First report runs 60 s after init, then every 60 s.
                scheduleAtFixedRate(::reportShareOrders, 60, 60, TimeUnit.SECONDS) //loop report share order
            }
        }
    }

    companion object {
        //report the stored share orders of the current user, keep the others stored
        @JvmStatic
        fun reportShareOrders() {
            //query
            val stored = questEvent("SHARE_ORDER")
            // Null or blank store means nothing to report; without a user the store stays as it is.
            if (stored!= null && stored.isNotBlank()) {
                openId?.let {
                    //clean
                    cleanEvent("SHARE_ORDER")
                    // Stored entries are JSON objects each ended by "&".
                    val list = stored.split("&").filter { s -> s.isNotEmpty() }.map(transform = { s -> JSONObject(s) })
                    val orderIds = list.filter { s -> (s.get("OPEN_ID").toString().equals(it)) }.map { it["ORDER_ID"].toString() }
                    for (orderId in orderIds) {
                        val params = HashMap<String, String>()
                        // session is sent only when present.
                        session?.let { s ->
                            params.put("session", s)
                        }
                        params.put("unionOrderId", orderId)
                        // One report event per stored order of the current user.
                        EventBus.post(EventModel("EVENT_LOCAL_ORDER_REPORT", params))
                    }
                    list.filter { s -> !(s.get("OPEN_ID").toString().equals(it)) }.let {
                        it.forEach { obj ->
                            obj.addEventAppend("SHARE_ORDER")
                        }
                    }
                }
            }
        }
    }


}
