/*
 * Three login calls share one flow: each calls an endpoint on LoginApiClient.service inside
 * runCatching, using BaseConstance.sid and, for registration and username checks,
 * BaseConstance.appId. Each then passes the res and len fields of the reply to LYSDKLayoutTool.d
 * and reads the returned text as a JSON envelope with errno, errinfo and data. That envelope is
 * copied into an ApiResponse, reported through GamerCenterUtils when errno is not 200, and handed
 * to handleHttpOk. Thrown errors and missing fields go to handleHttpError instead. The calls keep
 * no state of their own between them.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.business.bean.ImageCode
import com.obrelin.login.business.bean.Register
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * The class is open and holds no fields. Callers normally use the shared instance, but they can
 * also construct their own.
 */
open class LoginRepository : BaseRepository() {
    companion object {
        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first accesses
         * still share one repository.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
        /**
         * These constants are used only as keys for AppPrefsUtils.getMap when a non-200 reply is
         * reported.
         */
        private const val PATH_OAUTH_TOKEN = "/v2/oauth/token"
        private const val PATH_REGISTER_EMAIL = "/register/email"
        private const val PATH_VERIFY_USERNAME = "/api/verifyUsername"
    }

    /**
     * 获取token
     */
    suspend fun requestOauthToken(
        principal: String,
        clientId: String,
        type: String,
        autoRegister: Boolean,
        identity: String
    ): ApiResponse<Register> {
        // This report is sent before the request starts, so it goes out even when the call later
        // throws.
        GamerCenterUtils.reportLoginData(2)
        // Any throw, from getting the service or from the suspend call, becomes a failed Result.
        // That failure is handled at the bottom of the method rather than escaping it.
        val result = runCatching {
            val apiService = LoginApiClient.service
            // The sid is read at call time, so a value changed before this call is the one sent.
            val sid = BaseConstance.sid
            apiService.oauthToken(
                principal,
                clientId,
                sid,
                type,
                autoRegister,
                identity
            )
        }
        if (result.isSuccess) {
            val encryption = result.getOrThrow()
            val len = encryption.len
            val res = encryption.res
            // Both fields must be present; if either is null, control skips the block and returns
            // the "data is null" error below.
            if (len != null && res != null) {
                return try {
                    // decode the encrypted response body
                    val decoded: String? = LYSDKLayoutTool.d(res, len.toInt())
                    // A null result is only reported here and the method does not return early.
                    // JSONObject then receives the null, and any exception it throws ends in the
                    // catch.
                    if (decoded == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", encryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
                    BaseConstance.loggerManager?.showLoggerI("b=========>${decoded}")
                    val jsonObject = JSONObject(decoded)
                    // optInt gives 0 and optString gives an empty string when a key is missing.
                    // For example, {"errno":200,"errinfo":"ok","data":"{...}"} yields code 200 and
                    // message "ok", while an envelope with no errno yields code 0.
                    val errno = jsonObject.optInt("errno")
                    val errInfo = jsonObject.optString("errinfo")
                    val dataInfo = jsonObject.optString("data")
                    BaseConstance.loggerManager?.showLoggerI("data=========>${dataInfo}")
                    val rawData: Any? = dataInfo
                    val data = if (rawData is Register) {
                        rawData
                    } else {
                        // Blank data, or data that isJson rejects, leaves data null instead of
                        // failing the call. A Gson parse exception falls to the catch.
                        if (dataInfo.isNotBlank() && isJson(dataInfo)) {
                            Gson().fromJson(dataInfo, Register::class.java)
                        } else {
                            null
                        }
                    }
                    val apiResponse = ApiResponse<Register>()
                    apiResponse.code = errno
                    apiResponse.message = errInfo
                    apiResponse.data = data
                    // Any code other than 200 is reported, including the 0 from a missing errno.
                    // The stored map for this endpoint key is attached, and data.toString() gives
                    // "null" when data is absent.
                    if (apiResponse.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            AppPrefsUtils.getMap(PATH_OAUTH_TOKEN)
                        )
                    }
                    // The response goes to handleHttpOk whatever its code, so callers still
                    // receive errno and errinfo for rejected logins.
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    // Exceptions from decoding, JSON parsing or Gson are wrapped in a new
                    // Throwable before reaching handleHttpError.
                    handleHttpError(Throwable(e))
                }
            }
            // This is reached only when len or res was null in an otherwise successful call.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        val error = result.exceptionOrNull()
        // A failed Result normally carries its exception; the -1000 response is the fallback when
        // it does not.
        return if (error != null) handleHttpError(error) else ApiFailedResponse(-1000, "")
    }

    /**
     *  email注册
     */
    suspend fun registerByEmail(
        email: String,
        password: String,
        code: String
    ): ApiResponse<ImageCode> {
        val result = runCatching {
            val apiService = LoginApiClient.service
            // A missing appId is sent as an empty string rather than aborting the request.
            val appId = BaseConstance.appId ?: ""
            val sid = BaseConstance.sid
            // The current language from LanguageUtils goes with the registration, so it is read
            // fresh on every call.
            val lang = LanguageUtils.getLang()
            apiService.registerEmail(
                appId,
                sid,
                email,
                password,
                code,
                lang
            )
        }
        if (result.isSuccess) {
            val encryption = result.getOrThrow()
            val len = encryption.len
            val res = encryption.res
            if (len != null && res != null) {
                // The same decode, parse and report steps as requestOauthToken follow, with
                // ImageCode as the data type.
                return try {
                    // decode the encrypted response body
                    val decoded: String? = LYSDKLayoutTool.d(res, len.toInt())
                    if (decoded == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", encryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
                    BaseConstance.loggerManager?.showLoggerI("b=========>${decoded}")
                    val jsonObject = JSONObject(decoded)
                    val errno = jsonObject.optInt("errno")
                    val errInfo = jsonObject.optString("errinfo")
                    val dataInfo = jsonObject.optString("data")
                    val rawData: Any? = dataInfo
                    BaseConstance.loggerManager?.showLoggerI("data=========>${dataInfo}")
                    val data = if (rawData is ImageCode) {
                        rawData
                    } else {
                        if (dataInfo.isNotBlank() && isJson(dataInfo)) {
                            Gson().fromJson(dataInfo, ImageCode::class.java)
                        } else {
                            null
                        }
                    }
                    val apiResponse = ApiResponse<ImageCode>()
                    apiResponse.code = errno
                    apiResponse.message = errInfo
                    apiResponse.data = data
                    // Failures here are reported under the register email key, so they can be told
                    // apart from token and username failures.
                    if (apiResponse.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            AppPrefsUtils.getMap(PATH_REGISTER_EMAIL)
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        val error = result.exceptionOrNull()
        return if (error != null) handleHttpError(error) else ApiFailedResponse(-1000, "")
    }

    /**
     * 验证账号
     */
    suspend fun verifyUsername(username: String): ApiResponse<String> {
        val result = runCatching {
            val apiService = LoginApiClient.service
            val appId = BaseConstance.appId ?: ""
            val sid = BaseConstance.sid
            // The username check sends only appId, sid and the username, with no language.
            apiService.verifyUsername(
                appId,
                sid,
                username
            )
        }
        if (result.isSuccess) {
            val encryption = result.getOrThrow()
            val len = encryption.len
            val res = encryption.res
            if (len != null && res != null) {
                return try {
                    // decode the encrypted response body
                    val decoded: String? = LYSDKLayoutTool.d(res, len.toInt())
                    if (decoded == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", encryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
                    BaseConstance.loggerManager?.showLoggerI("b=========>${decoded}")
                    val jsonObject = JSONObject(decoded)
                    val errno = jsonObject.optInt("errno")
                    val errInfo = jsonObject.optString("errinfo")
                    val dataInfo = jsonObject.optString("data")
                    val rawData: Any? = dataInfo
                    BaseConstance.loggerManager?.showLoggerI("data=========>${dataInfo}")
                    // optString always returns a String, so data here is the raw data text itself,
                    // an empty string when the key is absent.
                    val data = if (rawData is String) {
                        rawData
                    } else {
                        if (dataInfo.isNotBlank() && isJson(dataInfo)) {
                            Gson().fromJson(dataInfo, String::class.java)
                        } else {
                            null
                        }
                    }
                    val apiResponse = ApiResponse<String>()
                    apiResponse.code = errno
                    apiResponse.message = errInfo
                    apiResponse.data = data
                    // A non-200 result here means the server rejected the username, and it is
                    // reported under the verify username key.
                    if (apiResponse.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            AppPrefsUtils.getMap(PATH_VERIFY_USERNAME)
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        val error = result.exceptionOrNull()
        // As in the other calls, a failure with no exception falls back to code -1000 and an empty
        // message.
        return if (error != null) handleHttpError(error) else ApiFailedResponse(-1000, "")
    }

}
