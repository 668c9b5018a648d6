package com.talletra.sdk.common.utils

import android.content.Context
import org.json.JSONObject
import java.io.File

/**
 * Reads the report configuration (report_config.json) an app may ship or a tester may put on the
 * device.
 */
object JsonUtils {
    /** The "debug" flag of the app's asset; false when the app has none. */
    fun getJsonDebug(fileName: String, context: Context): Boolean = try {
        context.assets.open(fileName).bufferedReader().use { JSONObject(it.readText()).optBoolean("debug") }
    } catch (e: Exception) {
        false
    }

    /** Whether the file is in the app's external files folder dir, or in its root when dir is null. */
    fun hasJsonFileOnDevice(context: Context, dir: String?, fileName: String): Boolean =
        File(context.getExternalFilesDir(dir), fileName).exists()
}
