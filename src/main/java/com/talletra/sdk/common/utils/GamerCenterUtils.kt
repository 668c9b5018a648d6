package com.talletra.sdk.common.utils

import android.app.Activity
import android.util.Log
import com.weltazo.tool.Gamer
import org.json.JSONObject

/**
 * Reports the SDK's errors to the data SDK, once the game has started it (Gamer.gamerCenter). In
 * a test environment each report is logged too.
 */
class GamerCenterUtils private constructor() {
    private var testEnvironment = false

    companion object {
        private val instance = GamerCenterUtils()

        @JvmStatic
        fun getInstance(): GamerCenterUtils = instance
    }

    fun init(activity: Activity?, testEnvironment: Boolean) {
        this.testEnvironment = testEnvironment
    }

    /**
     * type is the error's kind (3 for a channel step), channel the current channel and step the
     * failed step (init, login, logout, pay, share).
     */
    fun reportError(
        isCurrent: Boolean, type: Int, channel: String, step: String, code: Int?, message: String?,
        data: Any?, extension: Any?
    ) {
        val error = JSONObject()
            .put("type", type)
            .put("channel", channel)
            .put("step", step)
            .put("errorCode", code.toString())
            .put("message", message)
            .put("response", data?.toString())
        if (testEnvironment) {
            Log.d("CHANNEL_TAG", "report error $error")
        }
        Gamer.gamerCenter?.errorReport(error.toString())
    }
}
