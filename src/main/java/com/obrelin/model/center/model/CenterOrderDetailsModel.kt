/*
 * Parses one order's JSON text into these mutable fields; OrderDetailDialog builds a fresh
 * instance, calls format, then reads the amount, status, times and names.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

/**
 * One order: amount in cents, status 200 or 2 when paid, times in seconds or milliseconds.
 */
data class CenterOrderDetailsModel(
    var amount: Long = 0,
    var productName: String? = null,
    var status: Int = 0,
    var createTime: Long = 0,
    var finishTime: Long = 0,
    var payMethod: String? = null,
    var outTradeNo: String? = null
) {
    /**
     * Blank text leaves every field at its default; malformed text throws in the JSONObject
     * constructor before any field is set, so the instance keeps its defaults and only the log
     * line appears.
     */
    fun format(json: String) {
        runCatching {
            if (json.isNotBlank()) {
                JSONObject(json).run {
                    amount = optLong("amount")
                    productName = optString("productName")
                    status = optInt("status")
                    createTime = optLong("createTime")
                    finishTime = optLong("finishTime")
                    payMethod = optString("payMethod")
                    outTradeNo = optString("outTradeNo")
                }
            }
        }.onFailure {
            Log.e("LYTag", "CenterOrderDetailsModel json error:::$json::throwable::${it.cause}")
        }
    }
}
