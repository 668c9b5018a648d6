package com.obrelin.base.net

import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.GamerCenterUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Base of the repositories: turns a decoded server answer or a thrown error into the ApiResponse
 * the screens handle.
 */
open class BaseRepository {

    /**
     * errno 200 is a success carrying the data; any other code a failure with the server's text.
     */
    fun <T> handleHttpOk(response: ApiResponse<out T>): ApiResponse<T> =
        if (response.code == 200) ApiSuccessResponse(response.data)
        else ApiFailedResponse(response.code, response.message)

    /**
     * No answer (no network, refused, timed out) gives -1000 (-1001 for a timeout), which the
     * handlers do not toast; an answer that can't be read gives -1002.
     */
    fun <T> handleHttpError(error: Throwable): ApiResponse<T> {
        val cause = generateSequence(error) { it.cause }.firstOrNull { it is IOException }
        return when (cause) {
            is SocketTimeoutException -> ApiFailedResponse(-1001, FormatUtils.getNetErrorToast())
            null -> ApiFailedResponse(-1002, FormatUtils.getDataErrorToast())
            else -> ApiFailedResponse(-1000, FormatUtils.getNetErrorToast())
        }
    }

    fun isJson(text: String): Boolean =
        runCatching { if (text.trim().startsWith("[")) JSONArray(text) else JSONObject(text) }.isSuccess

    @JvmName("isJsonText")
    fun String.isJson(): Boolean = isJson(this)

    /**
     * For a reply sent as plain JSON: its errno, errinfo and data, reported under path when not 200.
     */
    suspend fun <T> executeHttpAuxiliary(path: String, block: suspend () -> ApiResponseAuxiliary<T>): ApiResponse<T> {
        val reply = try {
            block()
        } catch (e: Exception) {
            return handleHttpError(e)
        }
        if (reply.errno != 200) {
            GamerCenterUtils.reportError(true, 2, reply.errno, reply.errinfo, reply.data.toString(), AppPrefsUtils.getMap(path))
        }
        return handleHttpOk(ApiResponse<T>().apply {
            code = reply.errno
            message = reply.errinfo
            data = reply.data
        })
    }
}
