/*
 * Wraps three login endpoints (real-name check, account-cancel info, register email code), and
 * each one runs the same pipeline. The pipeline calls LoginApiClient and takes the len/res pair
 * from the BaseEncryption body. It passes that pair to LYSDKLayoutTool.d to get a JSON string,
 * then reads errno, errinfo and data into a typed ApiResponse. Failed decodes and non-200 errno
 * values are reported through GamerCenterUtils.reportError before the response goes to
 * handleHttpOk, while exceptions and missing fields go to handleHttpError. One shared instance
 * comes from the companion object, and the class holds no state of its own.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.login.business.bean.AccountCancel
import com.obrelin.login.business.bean.RealName
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * The private constructor means getInstance is the only way to obtain the repository.
 */
class LoginRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * Kotlin's default lazy mode synchronizes creation, so concurrent first calls to
         * getInstance receive the same instance.
         */
        private val repository: LoginRepository by lazy {
            LoginRepository()
        }

        fun getInstance(): LoginRepository {
            return repository
        }
    }

    /**
     * 校验实名
     *
     * @param card 身份证
     * @param name 名字
     */
    suspend fun checkRealName(card: String, name: String): ApiResponse<RealName> {
        // urlStr is used only as the key passed to AppPrefsUtils.getMap when a non-200 errno is
        // reported.
        val urlStr = "/nppa/authentication/check"
        // runCatching turns any exception thrown by the request into a failed Result, so network
        // errors flow to the else branch instead of propagating.
        val s = runCatching {
            // A null appId is sent as an empty string.
            LoginApiClient.getApi().authenticationCheck(
                BaseConstance.appId ?: "", BaseConstance.user_app_token, card, name
            )
        }
        if (s.isSuccess) {
            val baseEncryption: BaseEncryption = s.getOrThrow()
            val len = baseEncryption.len
            val res = baseEncryption.res
            // Both len and res must be present to decode; if either is null, control skips to the
            // "data is null" error below.
            if (len != null && res != null) {
                return try {
                    // len arrives as a non-Int value and is narrowed with toInt before decoding;
                    // the decoded result may be null.
                    val data: String? = LYSDKLayoutTool.d(res, len.toInt())
                    // A null decode is only reported with code 4 and does not return here, so
                    // parsing continues and any resulting exception is caught below.
                    if (data == null) GamerCenterUtils.reportError(
                        true,
                        4,
                        0,
                        "decode error",
                        baseEncryption.res,
                        null
                    )
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$data")
                    val jsonObject = JSONObject(data)
                    // The opt readers never throw on a missing key: errno becomes 0 and errinfo
                    // becomes "", so a body without errno counts as non-200 and gets reported.
                    val htCode = jsonObject.optInt("errno")
                    val htMsg = jsonObject.optString("errinfo")
                    val htData = jsonObject.optString("data")
                    var httpData: Any? = htData
                    BaseConstance.loggerManager?.showLoggerI("data=========>$htData")
                    // httpData starts as the raw String, so this branch always runs here. For
                    // example, "data":"" or non-JSON text leaves data null, while a JSON object is
                    // mapped by Gson into RealName.
                    if (httpData !is RealName) {
                        httpData = if (htData.isNotBlank() && isJson(htData)) {
                            Gson().fromJson(htData, RealName::class.java)
                        } else {
                            null
                        }
                    }
                    val apiResponse = ApiResponse<RealName>()
                    apiResponse.code = htCode
                    apiResponse.message = htMsg
                    apiResponse.data = httpData as RealName?
                    if (apiResponse.code != 200) {
                        // The report uses code 2 with the server code, message and the stored map
                        // for urlStr. The response is still returned through handleHttpOk, so a
                        // non-200 errno is not converted into a failure here.
                        GamerCenterUtils.reportError(
                            true, 2, apiResponse.code,
                            apiResponse.message, apiResponse.data.toString(), AppPrefsUtils.getMap(urlStr)
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    // Any parse, decode or Gson exception is wrapped in a new Throwable and
                    // handled as an HTTP error.
                    handleHttpError(Throwable(e))
                }
            }
            // Reached only when len or res was null, since the decoding branch always returns.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            // On failure, the captured exception is handed to handleHttpError;
            // ApiFailedResponse(-1000, "") is used only if no exception is available.
            return s.exceptionOrNull()?.let { handleHttpError(it) } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * 注销信息
     */
    suspend fun getAccountCancelInfo(principal: String, type: String): ApiResponse<AccountCancel> {
        // Follows the same decode-and-parse pipeline as checkRealName, with AccountCancel as the
        // payload type and this path as the report key.
        val urlStr = "/account/canceled/info"
        val s = runCatching {
            // Unlike the real-name check, no user token is sent; only appId, principal and type
            // are passed.
            LoginApiClient.getApi().canceledInfo(BaseConstance.appId ?: "", principal, type)
        }
        if (s.isSuccess) {
            val baseEncryption: BaseEncryption = s.getOrThrow()
            val len = baseEncryption.len
            val res = baseEncryption.res
            if (len != null && res != null) {
                return try {
                    val data: String? = LYSDKLayoutTool.d(res, len.toInt())
                    if (data == null) GamerCenterUtils.reportError(
                        true,
                        4,
                        0,
                        "decode error",
                        baseEncryption.res,
                        null
                    )
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$data")
                    val jsonObject = JSONObject(data)
                    val htCode = jsonObject.optInt("errno")
                    val htMsg = jsonObject.optString("errinfo")
                    val htData = jsonObject.optString("data")
                    var httpData: Any? = htData
                    BaseConstance.loggerManager?.showLoggerI("data=========>$htData")
                    // As in checkRealName, the parse branch always runs, so non-JSON or blank data
                    // yields a response with null data.
                    if (httpData !is AccountCancel) {
                        httpData = if (htData.isNotBlank() && isJson(htData)) {
                            Gson().fromJson(htData, AccountCancel::class.java)
                        } else {
                            null
                        }
                    }
                    val apiResponse = ApiResponse<AccountCancel>()
                    apiResponse.code = htCode
                    apiResponse.message = htMsg
                    apiResponse.data = httpData as AccountCancel?
                    if (apiResponse.code != 200) {
                        // Non-200 codes are reported with the stored map for
                        // "/account/canceled/info" but are still returned through handleHttpOk.
                        GamerCenterUtils.reportError(
                            true, 2, apiResponse.code,
                            apiResponse.message, apiResponse.data.toString(), AppPrefsUtils.getMap(
                                urlStr
                            )
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
            // Missing len or res produces the same "data is null" error response as the other
            // endpoints.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            return s.exceptionOrNull()?.let { handleHttpError(it) } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * 发送注册邮箱验证码
     *
     * @param email       邮箱
     * @param verifyToken 验证 token
     * @param lang        语言码
     */
    suspend fun sendRegisterEmailCode(
        email: String, clientId: String, packKey: String, isDemo: Int,
        verifyToken: String, verifyCode: String, lang: String
    ): ApiResponse<String> {
        // Used only as the AppPrefsUtils.getMap key when reporting a non-200 errno for this
        // endpoint.
        val urlStr = "/v2/register/email-code"
        val s = runCatching {
            // The call is made with every argument as given, with no appId or token taken from
            // BaseConstance.
            LoginApiClient.getApi().registerEmailCode(
                email, clientId, packKey, isDemo, verifyToken, verifyCode, lang
            )
        }
        if (s.isSuccess) {
            val baseEncryption: BaseEncryption = s.getOrThrow()
            val len = baseEncryption.len
            val res = baseEncryption.res
            if (len != null && res != null) {
                return try {
                    val data: String? = LYSDKLayoutTool.d(res, len.toInt())
                    if (data == null) GamerCenterUtils.reportError(
                        true,
                        4,
                        0,
                        "decode error",
                        baseEncryption.res,
                        null
                    )
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$data")
                    val jsonObject = JSONObject(data)
                    val htCode = jsonObject.optInt("errno")
                    val htMsg = jsonObject.optString("errinfo")
                    val htData = jsonObject.optString("data")
                    var httpData: Any? = htData
                    BaseConstance.loggerManager?.showLoggerI("data=========>$htData")
                    // htData is already a String, so this branch never runs. The raw text of the
                    // data field becomes the response data, and it is "" rather than null when the
                    // field is absent.
                    if (httpData !is String) {
                        httpData = if (htData.isNotBlank() && isJson(htData)) {
                            Gson().fromJson(htData, String::class.java)
                        } else {
                            null
                        }
                    }
                    val apiResponse = ApiResponse<String>()
                    apiResponse.code = htCode
                    apiResponse.message = htMsg
                    apiResponse.data = httpData as String?
                    if (apiResponse.code != 200) {
                        // Non-200 errno values are reported, and the response still goes through
                        // handleHttpOk afterwards.
                        GamerCenterUtils.reportError(
                            true, 2, apiResponse.code,
                            apiResponse.message, apiResponse.data.toString(), AppPrefsUtils.getMap(
                                urlStr
                            )
                        )
                    }
                    handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
            // Reached only when the body lacked len or res.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            return s.exceptionOrNull()?.let { handleHttpError(it) } ?: ApiFailedResponse(-1000, "")
        }
    }
}
