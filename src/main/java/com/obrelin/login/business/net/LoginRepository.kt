/*
 * Three suspend login calls send a provider token to the same oauth token endpoint, each naming a
 * different provider type and reading that provider's token from ProviderConstant. Each one then
 * runs the same steps: pass the returned res and len to LYSDKLayoutTool.d, read the result as
 * JSON, map errno, errinfo and data into an ApiResponse, report non-200 codes, and hand the
 * response to handleHttpOk. Failures at any step go through handleHttpError instead. The private
 * constructor and the lazy instance in the companion keep one shared repository per process.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Extends BaseRepository, whose handleHttpOk and handleHttpError turn every outcome into the
 * ApiResponse these methods return.
 */
open class LoginRepository private constructor() : BaseRepository() {

    //google play
    suspend fun loginWithGooglePlay(): ApiResponse<LoginSucceedData> {
        // Key used with AppPrefsUtils.getMap when reporting a failed code, so it must match the
        // path oauthToken calls.
        val path = "/v2/oauth/token"
        // runCatching turns a thrown network or conversion error into a failed Result, so the call
        // never throws out of this method. A null appId and a missing gpLoginManager both fall
        // back to an empty string.
        val result = kotlin.runCatching {
            LoginApiClient.apiService.oauthToken(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                "google_play",
                ProviderConstant.gpLoginManager?.accessToken ?: ""
            )
        }
        // On success the body still needs both len and res before anything is read from it.
        return if (result.isSuccess) {
            val encryption = result.getOrThrow()
            val len = encryption.len
            val res = encryption.res
            // If either field is null, no JSON is read, and the caller gets a "data is null" error
            // through handleHttpError.
            if (len != null && res != null) {
                try {
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    // A null result from d is reported with type 4 and the raw res. Control still
                    // goes on to the JSON step, so any exception raised from here down is caught
                    // and passed to handleHttpError.
                    if (b == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4,
                            0,
                            "decode error",
                            encryption.res,
                            null
                        )
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$encryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    // The error code comes from errno, the text from errinfo, and the payload from
                    // data, all read from the same object.
                    val jsonObject = JSONObject(b)
                    // optInt returns 0 when errno is missing. That 0 is not 200, so the code block
                    // below treats it as a failure and reports it.
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    // optString returns "" when data is absent, and that empty value leads to a
                    // null payload below. A nested JSON object comes back as its string form, and
                    // Gson then reads it.
                    val data = jsonObject.optString("data")
                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    // Gson runs only on non-blank text that passes isJson. For example, data "ok"
                    // gives t = null, while a JSON object string is parsed into LoginSucceedData.
                    val t = if (!data.isNullOrBlank()) {
                        if (isJson(data)) {
                            Gson().fromJson(data, LoginSucceedData::class.java)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    // The response is always built, even with a null payload. Whether it counts as
                    // success is left to handleHttpOk.
                    val apiResponse = ApiResponse<LoginSucceedData>()
                    apiResponse.code = code
                    apiResponse.message = message
                    apiResponse.data = t
                    // Any code other than 200 is reported with type 2, along with the message, the
                    // payload text and the stored map for path, before the response is still
                    // returned through handleHttpOk.
                    if (apiResponse.code == null || apiResponse.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            AppPrefsUtils.getMap(path)
                        )
                    }
                    // This is the value of the try block, and so the method's result on the normal
                    // path.
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    // The exception is wrapped in a new Throwable, so handleHttpError gets it as
                    // the cause and not as the top-level error.
                    handleHttpError(Throwable(e))
                }
            } else {
                // This is the result when the call succeeded but len or res was null.
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            // The original exception from runCatching is passed to handleHttpError unwrapped.
            // ApiFailedResponse(-1000, "") is used only if that let block yields null.
            result.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    //google
    suspend fun loginWithGoogle(): ApiResponse<LoginSucceedData> {
        // Same endpoint key as in loginWithGooglePlay, used for the same failure reporting.
        val path = "/v2/oauth/token"
        // Sends the provider type "google" with the googleLoginManager identity, not an access
        // token. An empty string is sent if the manager is null.
        val result = kotlin.runCatching {
            LoginApiClient.apiService.oauthToken(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                "google",
                ProviderConstant.googleLoginManager?.identity ?: ""
            )
        }
        // From here on, the handling is the same as in loginWithGooglePlay: check len and res,
        // call d, read errno, errinfo and data, report non-200 codes, and route exceptions to
        // handleHttpError.
        return if (result.isSuccess) {
            val encryption = result.getOrThrow()
            val len = encryption.len
            val res = encryption.res
            if (len != null && res != null) {
                try {
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4,
                            0,
                            "decode error",
                            encryption.res,
                            null
                        )
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$encryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val jsonObject = JSONObject(b)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val t = if (!data.isNullOrBlank()) {
                        if (isJson(data)) {
                            Gson().fromJson(data, LoginSucceedData::class.java)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    val apiResponse = ApiResponse<LoginSucceedData>()
                    apiResponse.code = code
                    apiResponse.message = message
                    apiResponse.data = t
                    if (apiResponse.code == null || apiResponse.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            AppPrefsUtils.getMap(path)
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            } else {
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            result.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    //line
    suspend fun loginWithLine(): ApiResponse<LoginSucceedData> {
        // Same endpoint key, so a failed LINE login is reported with the same stored map.
        val path = "/v2/oauth/token"
        // Sends the provider type "line" with lineLoginManager's access token, or an empty string
        // if the manager is null.
        val result = kotlin.runCatching {
            LoginApiClient.apiService.oauthToken(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                "line",
                ProviderConstant.lineLoginManager?.accessToken ?: ""
            )
        }
        // The response handling below is identical to the other two methods, so any change to it
        // must be made in all three.
        return if (result.isSuccess) {
            val encryption = result.getOrThrow()
            val len = encryption.len
            val res = encryption.res
            if (len != null && res != null) {
                try {
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4,
                            0,
                            "decode error",
                            encryption.res,
                            null
                        )
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$encryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val jsonObject = JSONObject(b)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val t = if (!data.isNullOrBlank()) {
                        if (isJson(data)) {
                            Gson().fromJson(data, LoginSucceedData::class.java)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    val apiResponse = ApiResponse<LoginSucceedData>()
                    apiResponse.code = code
                    apiResponse.message = message
                    apiResponse.data = t
                    if (apiResponse.code == null || apiResponse.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            AppPrefsUtils.getMap(path)
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            } else {
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            result.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * SYNCHRONIZED lazy creation means concurrent first calls to instance still build exactly one
     * LoginRepository.
     */
    companion object {
        val instance: LoginRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LoginRepository()
        }
    }
}
