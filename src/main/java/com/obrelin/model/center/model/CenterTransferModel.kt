/*
 * Parses a JSON string into a mutable transfer id and code, logging instead of throwing on bad
 * input.
 */
package com.obrelin.model.center.model

import android.util.Log
import org.json.JSONObject

data class CenterTransferModel(var transferId: String = "", var code: String = "") {
    fun format(json: String) {
        runCatching {
            if (json.isNotBlank()) {
                JSONObject(json).run {
                    // Missing keys set the field to an empty string.
                    transferId = optString("transferId")
                    code = optString("code")
                }
            }
        }.onFailure {
            Log.e("LYTag", "CenterTransferModel json error:::$json::throwable::${it.cause}")
        }
    }

}
