package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

/**
 * The real-name record: verify is 1 once a real name and an ID are on file.
 */
data class CenterRealInfoModel(var verify: Int = 0, var realname: String? = null, var idcard: String? = null) {
    fun format(json: String) {
        runCatching {
            if (json.isNotBlank()) {
                JSONObject(json).run {
                    verify = optInt("verify")
                    realname = optString("realname")
                    idcard = optString("idcard")
                }
            }
        }.onFailure {
            Log.e("LYTag", "CenterRealInfoModel json error:::$json::throwable::${it.cause}")
        }
    }
}
