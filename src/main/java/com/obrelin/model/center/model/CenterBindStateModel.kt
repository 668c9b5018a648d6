package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

/**
 * The security home's bind flags: 1 when an e-mail or a phone is bound.
 */
data class CenterBindStateModel(var bindEmail: Int = 0, var bindMobile: Int = 0) {
    fun format(json: String) {
        runCatching {
            if (json.isNotBlank()) {
                JSONObject(json).run {
                    bindEmail = optInt("bindEmail")
                    bindMobile = optInt("bindMobile")
                }
            }
        }.onFailure {
            Log.e("LYTag", "CenterBindStateModel json error:::$json::throwable::${it.cause}")
        }
    }
}
