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
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.bean.LanguageConfigNew
import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.bean.RespModel
import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.Base64
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.bean.AccountCancel
import com.obrelin.login.business.bean.CheckGuest
import com.obrelin.login.business.bean.ChildPlayTime
import com.obrelin.login.business.bean.GuestPlayTime
import com.obrelin.login.business.bean.ImageCode
import com.obrelin.login.business.bean.LYReportModel
import com.obrelin.login.business.bean.RealName
import com.obrelin.login.business.bean.Recover
import com.obrelin.login.business.bean.Register
import com.obrelin.login.business.bean.SyncTimeModel
import com.obrelin.login.business.bean.TimeEntity
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginManager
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
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    // A null result from d is reported with type 4 and the raw res. Control still
                    // goes on to the JSON step, so any exception raised from here down is caught
                    // and passed to handleHttpError.
                    if (json == null) {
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
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    // The error code comes from errno, the text from errinfo, and the payload from
                    // data, all read from the same object.
                    val jsonObject = JSONObject(json)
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
                    // gives payload = null, while a JSON object string is parsed into LoginSucceedData.
                    val payload = if (!data.isNullOrBlank()) {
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
                    apiResponse.data = payload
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
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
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
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val payload = if (!data.isNullOrBlank()) {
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
                    apiResponse.data = payload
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
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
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
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val payload = if (!data.isNullOrBlank()) {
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
                    apiResponse.data = payload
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

    /*
     * Login and anti-addiction reporting calls that each return an ApiResponse built with the
     * BaseRepository helpers. The two token logins and the nppa idle report share one pipeline. Each
     * calls LoginApiClient.service inside runCatching, takes the len and res fields of the reply and
     * passes them through LYSDKLayoutTool.d. It then reads errno, errinfo and data from the resulting
     * JSON, deserializes data with Gson and hands the result to handleHttpOk. Request exceptions,
     * missing fields and parse failures end in handleHttpError, while null decode results and non-200
     * codes are also sent to GamerCenterUtils.reportError. Server time instead goes through
     * executeHttpAuxiliary, and callers normally use the lazily created shared instance.
     */
    /**
     * Holds no state of its own; app id, sid, tokens and user type are read from BaseConstance and
     * ProviderConstant on every call.
     */
    /**
     * 手机号一键登录
     */
    suspend fun loginWithPhoneAuth(): ApiResponse<LoginSucceedData> {
        // The path is not passed to the request; it only selects the AppPrefsUtils map attached to
        // non-200 error reports.
        val path = "/v2/oauth/token"
        // Sends grant type "pnvs" with the token from phoneLoginManager; a null manager or app id
        // sends an empty string rather than failing before the request.
        val result = runCatching {
            LoginApiClient.service.oauthToken(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                "pnvs",
                ProviderConstant.phoneLoginManager?.getAliToken() ?: ""
            )
        }
        // A thrown request exception becomes a failed response through handleHttpError; the -1000
        // response is used only when the failure carries no exception.
        if (result.isFailure) {
            val e = result.exceptionOrNull()
            return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }
        val info = result.getOrThrow()
        val len = info.len
        val res = info.res
        // Both fields are required, so a reply missing either counts as an error even though the
        // HTTP call itself returned.
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // 解密响应内容
            val json = LYSDKLayoutTool.d(res, len.toInt())
            // A null result is reported with kind 4 and the raw res, but processing goes on, so
            // the JSON step below decides the outcome and any exception it throws is handled by
            // the catch block.
            if (json == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    info.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$json")
            val jsonObject = JSONObject(json)
            // optInt and optString do not throw on missing keys: a reply without errno yields code
            // 0, and one without data yields an empty string.
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val dataInfo = jsonObject.optString("data")
            var data: Any? = dataInfo
            BaseConstance.loggerManager?.showLoggerI("data=========>$dataInfo")
            if (data !is LoginSucceedData) {
                // Only non-blank text accepted by isJson is parsed, so for example "data":""
                // leaves the payload null while code and message are still filled in.
                data = if (!dataInfo.isBlank() && isJson(dataInfo)) {
                    Gson().fromJson(dataInfo, LoginSucceedData::class.java)
                } else null
            }
            val apiResponse = ApiResponse<LoginSucceedData>()
            apiResponse.code = errno
            apiResponse.message = errinfo
            apiResponse.data = data as? LoginSucceedData
            // Any code other than 200 is reported with kind 2, including a missing errno read as
            // 0; the response is still returned afterwards.
            if (apiResponse.code != 200) {
                GamerCenterUtils.reportError(
                    true,
                    2,
                    apiResponse.code,
                    apiResponse.message,
                    apiResponse.data.toString(),
                    AppPrefsUtils.getMap(path)
                )
            }
            // Success and non-200 codes both leave through handleHttpOk, so callers must check the
            // code rather than rely on the response type.
            handleHttpOk(apiResponse)
        } catch (e: Exception) {
            // Wraps the caught exception, so handleHttpError receives a Throwable whose cause is
            // the original exception.
            handleHttpError(Throwable(e))
        }
    }

    /**
     * x 登录
     */
    suspend fun loginWithX(): ApiResponse<LoginSucceedData> {
        val path = "/v2/oauth/token"
        val result = runCatching {
            // Same pipeline as the phone login, differing only in grant type "x" and a token from
            // xLoginManager's getAccessToken.
            LoginApiClient.service.oauthToken(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                "x",
                ProviderConstant.xLoginManager?.getAccessToken() ?: ""
            )
        }
        if (result.isFailure) {
            val e = result.exceptionOrNull()
            return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }
        val info = result.getOrThrow()
        val len = info.len
        val res = info.res
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // 解密响应内容
            val json = LYSDKLayoutTool.d(res, len.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    info.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$json")
            val jsonObject = JSONObject(json)
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val dataInfo = jsonObject.optString("data")
            var data: Any? = dataInfo
            BaseConstance.loggerManager?.showLoggerI("data=========>$dataInfo")
            if (data !is LoginSucceedData) {
                data = if (!dataInfo.isBlank() && isJson(dataInfo)) {
                    Gson().fromJson(dataInfo, LoginSucceedData::class.java)
                } else null
            }
            val apiResponse = ApiResponse<LoginSucceedData>()
            apiResponse.code = errno
            apiResponse.message = errinfo
            apiResponse.data = data as? LoginSucceedData
            if (apiResponse.code != 200) {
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
    }

    /**
     * 上报防沉迷系统
     * nppa
     */
    suspend fun reportNppaIdle(): ApiResponse<LYReportModel> {
        val path = "/nppa/idle"
        val result = runCatching {
            // The third argument marks guests, 1 when userType is TYPE_USER_GUEST and 0 otherwise,
            // and user_app_token is sent as stored.
            LoginApiClient.service.nppaIdle(
                BaseConstance.appId ?: "",
                BaseConstance.user_app_token,
                if (BaseConstance.userType == UserType.TYPE_USER_GUEST) 1 else 0
            )
        }
        if (result.isFailure) {
            val e = result.exceptionOrNull()
            return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }
        val info = result.getOrThrow()
        val len = info.len
        val res = info.res
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // 解密响应内容
            val json = LYSDKLayoutTool.d(res, len.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    info.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$json")
            val jsonObject = JSONObject(json)
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val dataInfo = jsonObject.optString("data")
            var data: Any? = dataInfo
            BaseConstance.loggerManager?.showLoggerI("data=========>$dataInfo")
            // Parsed into LYReportModel instead of LoginSucceedData; blank or non-JSON data again
            // leaves the payload null.
            if (data !is LYReportModel) {
                data = if (!dataInfo.isBlank() && isJson(dataInfo)) {
                    Gson().fromJson(dataInfo, LYReportModel::class.java)
                } else null
            }
            val apiResponse = ApiResponse<LYReportModel>()
            apiResponse.code = errno
            apiResponse.message = errinfo
            apiResponse.data = data as? LYReportModel
            if (apiResponse.code != 200) {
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
    }

    /**
     * 获取服务器时间
     */
    suspend fun getServerTime(): ApiResponse<TimeEntity>  {
       // Unlike the calls above, decoding and error reporting are left to executeHttpAuxiliary,
       // which receives "/server/ts" as its path.
       return executeHttpAuxiliary("/server/ts") {
           LoginApiClient.service.serverTime()
       }
    }

    /*
     * Runs three login-service calls (real-name query, config fetch and password reset by email) and
     * turns each raw reply into an ApiResponse. Each method follows the same path. It makes the
     * network call, checks that the reply has both len and res, and passes them to LYSDKLayoutTool.d.
     * It then parses the result as JSON with errno, errinfo and data fields. Thrown exceptions end in
     * handleHttpError. Parsed replies end in handleHttpOk, and any code other than 200 is first
     * reported through GamerCenterUtils with the endpoint's map from AppPrefsUtils.
     */
    // A repository that runs the login-service requests and turns their encrypted
    // replies into ApiResponse values.
    /**
     * Sends the user app token and the app id, which is an empty string when BaseConstance.appId
     * is null, and returns the decoded real-name status.
     */
    suspend fun queryRealName(): ApiResponse<RealName>? {
        // Used only as the AppPrefsUtils.getMap key when a non-200 code is reported, so it has to
        // match the key under which that map was stored.
        val endFix = "/nppa/authentication/query"
        val info = try {
            // If the call throws, the function returns from inside the catch, so info below always
            // holds a reply.
            LoginApiClient.api.authenticationQuery(BaseConstance.user_app_token, BaseConstance.appId ?: "")
        } catch (e: Throwable) {
            return handleHttpError(e)
        }

        val errLen = info.len
        val errData = info.res

        // Both fields are needed by the decode step; if either is missing, the function returns
        // early with a NullPointerException wrapped in a Throwable.
        if (errLen == null || errData == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        try {
            val data = LYSDKLayoutTool.d(errData, errLen.toInt())
            if (data == null) {
                // 记录数据异常输出
                GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
            }
            // The reply, the decoded text and the data field are all logged at info level.
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$data")
            val jsonObject = JSONObject(data)
            // optInt gives 0 when errno is absent, so a reply with no errno counts as a non-200
            // code and is reported.
            val code = jsonObject.optInt("errno")
            val message = jsonObject.optString("errinfo")

            // optString renders a nested JSON object as its JSON text, so a data object comes back
            // here as a string for Gson to parse again.
            var dataValue: Any? = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>$dataValue")
            if (dataValue !is RealName) {
                // Blank or non-JSON text becomes null. For example, "data":"" gives null data,
                // while "data":{...} is parsed into RealName.
                if ((dataValue.toString()).isBlank() || !(dataValue.toString()).isJson()) {
                    dataValue = null
                } else {
                    dataValue = Gson().fromJson(dataValue.toString(), RealName::class.java)
                }
            }

            val response = ApiResponse<RealName>()
            response.code = code
            response.message = message
            response.data = dataValue as RealName?
            if (response.code == null || response.code != 200) {
                // 存在业务异常处理
                GamerCenterUtils.reportError(
                    true,
                    2,
                    response.code,
                    response.message,
                    "" + response.data, AppPrefsUtils.getMap(endFix)
                )
            }
            // A non-200 reply is reported above but still goes through handleHttpOk; only thrown
            // exceptions take the error path.
            return handleHttpOk(response)
        } catch (e: Exception) {
            // Catches JSON parse failures, Gson failures and the cast on the data line, and wraps
            // each one before handing it to handleHttpError.
            return handleHttpError(Throwable(e))
        }
    }

    /**
     * Sends the SDK version read from the current activity, the app id, the sid and the fixed
     * platform "android", and returns the parsed configuration.
     */
    suspend fun getConfig(): ApiResponse<RespModel>? {
        val endFix = "/v2/config"
        val info = try {
            LoginApiClient.api.fetchConfig(LYSDKUtils.getVersion(BaseConstance.activity), BaseConstance.appId ?: "", BaseConstance.sid, "android")
        } catch (e: Throwable) {
            return handleHttpError(e)
        }

        val errLen = info.len
        val errData = info.res

        if (errLen == null || errData == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        try {
            val data = LYSDKLayoutTool.d(errData, errLen.toInt())
            if (data == null) {
                // 记录数据异常输出
                GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$data")
            val jsonObject = JSONObject(data)
            val code = jsonObject.optInt("errno")
            val message = jsonObject.optString("errinfo")

            // The same unwrapping as in queryRealName applies: blank or non-JSON data becomes
            // null, and otherwise Gson fills a RespModel.
            var dataValue: Any? = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>$dataValue")
            if (dataValue !is RespModel) {
                if ((dataValue.toString()).isBlank() || !(dataValue.toString()).isJson()) {
                    dataValue = null
                } else {
                    dataValue = Gson().fromJson(dataValue.toString(), RespModel::class.java)
                    // Gson fills server_time past its setter, which is what takes the clock offset
                    dataValue.server_time = dataValue.server_time
                }
            }

            val response = ApiResponse<RespModel>()
            response.code = code
            response.message = message
            response.data = dataValue as RespModel?
            if (response.code == null || response.code != 200) {
                // 存在业务异常处理
                GamerCenterUtils.reportError(
                    true,
                    2,
                    response.code,
                    response.message,
                    "" + response.data, AppPrefsUtils.getMap(endFix)
                )
            }
            // Callers tell business failure from success by the code field, since both arrive
            // here.
            return handleHttpOk(response)
        } catch (e: Exception) {
            return handleHttpError(Throwable(e))
        }
    }

    /**
     * Sends the email, the verification code and the new password with the app id and sid; the
     * reply's data is kept as plain text.
     */
    suspend fun resetPasswordByEmail(
        email: String,
        code: String,
        password: String
    ): ApiResponse<String>? {
        val endFix = "/api/resetpwdByEmail"
        val info = try {
            LoginApiClient.api.resetPwdByEmail(BaseConstance.appId ?: "", BaseConstance.sid, email, code, password)
        } catch (e: Throwable) {
            return handleHttpError(e)
        }

        val errLen = info.len
        val errData = info.res

        if (errLen == null || errData == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        try {
            val data = LYSDKLayoutTool.d(errData, errLen.toInt())
            if (data == null) {
                // 记录数据异常输出
                GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$data")
            val jsonObject = JSONObject(data)
            val code = jsonObject.optInt("errno")
            val message = jsonObject.optString("errinfo")

            // optString already returns a String, so the branch below is skipped and data holds
            // the raw text, which is empty when the key is absent.
            var dataValue: Any? = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>$dataValue")
            if (dataValue !is String) {
                if ((dataValue.toString()).isBlank() || !(dataValue.toString()).isJson()) {
                    dataValue = null
                } else {
                    dataValue = Gson().fromJson(dataValue.toString(), String::class.java)
                }
            }

            val response = ApiResponse<String>()
            response.code = code
            response.message = message
            response.data = dataValue as String?
            if (response.code == null || response.code != 200) {
                // 存在业务异常处理
                GamerCenterUtils.reportError(
                    true,
                    2,
                    response.code,
                    response.message,
                    "" + response.data, AppPrefsUtils.getMap(endFix)
                )
            }
            // As in the other methods, a reported non-200 code is still returned as a normal
            // response.
            return handleHttpOk(response)
        } catch (e: Exception) {
            return handleHttpError(Throwable(e))
        }
    }

    /*
     * Runs the login network calls on LoginApiClient.api, each wrapped in runCatching so transport
     * failures become values instead of thrown exceptions. Every response carries a res payload and a
     * len, and both must be present before LYSDKLayoutTool is called on them. smsLogin and
     * oauthSession read errno, errinfo and data from the resulting JSON into an ApiResponse. They
     * report any non-200 code through GamerCenterUtils and pass the result to BaseRepository's
     * handleHttpOk or handleHttpError. checkKeys instead returns the Boolean from LYSDKLayoutTool.a,
     * or false on any gap or failure.
     */
    suspend fun smsLogin(phone: String, appId: String): ApiResponse<String> {
        // Used only as the key for AppPrefsUtils.getMap when a non-200 code is reported.
        val router ="/V201601/Sms/login"

        val result = runCatching {
            LoginApiClient.api.loginBySms(phone, appId, BaseConstance.sid, false)
        }
        if (result.isSuccess) {
            val info = result.getOrThrow()
            val len = info.len
            val res = info.res
            if (len != null && res != null) {
                try {
                    // The payload arrives encrypted; its length is sent alongside
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    // A null result is reported with type 4, but parsing still goes ahead.
                    // Whatever JSONObject throws is caught below and becomes handleHttpError.
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    var dataInfo: Any? = data
                    BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
                    // optString always yields a String, "" when the key is absent, so dataInfo
                    // keeps the raw data text and the Gson branch is skipped.
                    if (dataInfo !is String) {
                        dataInfo = if (data.isBlank() || !isJson(data)) {
                            null
                        } else Gson().fromJson(data, String::class.java)
                    }

                    val base = ApiResponse<String>()
                    base.code = code
                    base.message = message
                    base.data = dataInfo as String?
                    if (base.code != 200) {
                        // A non-200 errno, e.g. 401, is reported with type 2, the code, the
                        // message, the data text and the map stored under router. The response
                        // still goes through handleHttpOk.
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            base.code,
                            base.message,
                            base.data.toString(),
                            AppPrefsUtils.getMap(router)
                        )
                    }

                    return handleHttpOk(base)
                } catch (e: Exception) {
                    return handleHttpError(Throwable(e))
                }
            }
            // Reached when the call succeeded but res or len was missing.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        val e = result.exceptionOrNull()
        // A failed Result always holds an exception, so in practice the error comes from
        // handleHttpError.
        return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
    }

    suspend fun oauthSession(token: String){
        val router = "/v2/oauth/session"

        val result = runCatching {
            LoginApiClient.api.createSession(BaseConstance.appId?:"", token)
        }
        val response: ApiResponse<UserAuth> = if (result.isSuccess) {
            val info = result.getOrThrow()
            val len = info.len
            val res = info.res
            if (len != null && res != null) {
                try {
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json==null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    var dataInfo: Any? = data
                    BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
                    // dataInfo starts as a String, so this test always passes. Blank or non-JSON
                    // data gives null, and anything else is mapped to UserAuth by Gson.
                    if (dataInfo !is UserAuth) {
                        dataInfo = if (data.isBlank() || !isJson(data)) {
                            null
                        } else Gson().fromJson(data, UserAuth::class.java)
                    }

                    val base = ApiResponse<UserAuth>()
                    base.code = code
                    base.message = message
                    base.data = dataInfo as UserAuth?
                    if (base.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            base.code,
                            base.message,
                            base.data.toString(),
                            AppPrefsUtils.getMap(router)
                        )
                    }

                    handleHttpOk(base)
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            } else {
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            val e = result.exceptionOrNull()
            if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }

        // A new session for the token becomes the current login; nothing is returned to the
        // caller, and a failure leaves the session as it was.
        response.requestNetHelper(
            ok = {
                BaseConstance.user_app_token = token
                BaseConstance.user_app_session = it?.app_session ?: ""
            }, field = {
            }
        )
    }

    suspend fun checkKeys(): Boolean{
        val result = runCatching {
            LoginApiClient.api.fetchKeys(BaseConstance.appId?:"")
        }
        if (result.isSuccess) {
            var rsp = false
            result.getOrThrow().let {
                val bs = it.res
                val len = it.len
                if (bs != null && len != null) {
                    // res is Base64 text here. Its decoded bytes, len and the current activity go
                    // to LYSDKLayoutTool.a, whose Boolean becomes the result, while a missing res
                    // or len leaves rsp false.
                    rsp = LYSDKLayoutTool.a(BaseConstance.activity, Base64.decode(bs), len.toInt())
                }
            }
            return rsp
        }

        val e = result.exceptionOrNull()
        // The failure is reported with type 4, the exception message and the map stored under
        // "/keys/v3" before returning false.
        if (e != null) {
            GamerCenterUtils.reportError(
                true,
                4,
                0,
                e.message,
                null,
                AppPrefsUtils.getMap("/keys/v3")
            )
            return false
        }

        return false
    }

    /*
     * Calls the login API for Facebook and WeChat OAuth tokens and for a client dictionary, then turns
     * each encrypted reply into an ApiResponse. Every method takes the same path: fetch a
     * BaseEncryption through LoginApiClient, reject it if len or res is null, decode res with
     * LYSDKLayoutTool.d, read errno, errinfo and data from the JSON, and map data with Gson into the
     * target bean. Results pass through handleHttpOk and failures through handleHttpError, both
     * inherited from BaseRepository. Non-200 codes and failed decodes are also sent to
     * GamerCenterUtils.reportError.
     */
    /**
     * Open for subclassing; the companion holds a lazily built shared instance, while the public
     * constructor still allows separate ones.
     */
    /**
     * Sends the access token held by ProviderConstant.fbLoginManager with provider "facebook",
     * using an empty string when the manager or its token is missing, and an empty appId likewise.
     */
    suspend fun facebookLogin(): ApiResponse<LoginSucceedData> {
        var encryption: BaseEncryption
        val subUrl = "/v2/oauth/token"
        try {
            encryption = LoginApiClient.apiService()
                .oauthToken(BaseConstance.appId ?: "", BaseConstance.sid, "facebook",
                    ProviderConstant.fbLoginManager?.accessToken ?: "")
        } catch (e: Throwable) {
            // Any failure of the network call itself returns here, before any decode work.
            return handleHttpError(e) }
        // Both len and res must be present because the decode below reads them with !!; either one
        // missing yields a handled null-data error.
        if (encryption.len == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        if (encryption.res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        return try {
            // Decode the encrypted response body
            val json = LYSDKLayoutTool.d(encryption.res!!, encryption.len!!.toInt())
            // A null decode result is only reported here; parsing goes on, and whatever JSONObject
            // throws for it lands in the catch below.
            if (json == null) GamerCenterUtils.reportError(true,4,0,"decode error",encryption.res,null)
            BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${json}")
            val jsonObject = JSONObject(json)
            // optInt and optString give 0 and "" for absent keys, so a reply without errno yields
            // code 0, which counts as not 200.
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            // data becomes a bean only if it is non-blank and isJson accepts it; otherwise data
            // stays null while code and message are still filled in.
            val info = if (data.isNullOrBlank()) null
            else if (isJson(data)) Gson().fromJson(data, LoginSucceedData::class.java) else null
            ApiResponse<LoginSucceedData>().apply {
                this.code = errno
                this.message = errinfo
                this.data = info
                // Any code other than 200, such as 401 or a missing errno read as 0, is reported
                // with the message, the data text and the stored map for subUrl before
                // handleHttpOk runs.
                if (this.code != 200) { GamerCenterUtils
                    .reportError(true,2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(subUrl)) }
            }.let { handleHttpOk(it) }
        } catch (e: java.lang.Exception) { return handleHttpError(Throwable(e)) }
    }

    /**
     * 获取字典表
     */
    suspend fun dictClient(version: Int):ApiResponse<LanguageConfigNew> {
        // version goes straight to the dict endpoint; the rest mirrors facebookLogin but maps data
        // to LanguageConfigNew and reports under "/dict/client".
        var encryption: BaseEncryption
        val subUrl = "/dict/client"
        try { encryption = LoginApiClient.apiService().dictClient(version) } catch (e: Throwable) { return handleHttpError(e) }
        if (encryption.len == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        if (encryption.res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        return try {
            // Decode the encrypted response body
            val json = LYSDKLayoutTool.d(encryption.res!!, encryption.len!!.toInt())
            if (json == null) GamerCenterUtils
                .reportError(true,4,0,"decode error",encryption.res,null)
            BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${json}")
            val jsonObject = JSONObject(json)
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            val info = if (data.isNullOrBlank()) null
            else if (isJson(data)) Gson().fromJson(data, LanguageConfigNew::class.java) else null
            ApiResponse<LanguageConfigNew>().apply {
                this.code = errno
                this.message = errinfo
                this.data = info
                if (this.code != 200) {
                    GamerCenterUtils.reportError(true,2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(subUrl)) }
            }.let { handleHttpOk(it) }
        } catch (e: java.lang.Exception) {
            // Only Exception subclasses are caught here, unlike the Throwable catch around the
            // network call.
            return handleHttpError(Throwable(e)) }
    }

    /**
     * 微信登录流程
     * @param aToken 微信生成的token
     */
    suspend fun wxLogin(aToken:String): ApiResponse<LoginSucceedData> {
        // aToken is sent as-is with provider "wx"; the response path matches facebookLogin and
        // reports under the same "/v2/oauth/token" key.
        var encryption: BaseEncryption
        val subUrl = "/v2/oauth/token"
        try {
            encryption = LoginApiClient.apiService()
                .oauthToken(BaseConstance.appId ?: "", BaseConstance.sid, "wx", aToken)
        } catch (e: Throwable) { return handleHttpError(e) }
        if (encryption.len == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        if (encryption.res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        return try {
            // Decode the encrypted response body
            val json = LYSDKLayoutTool.d(encryption.res!!, encryption.len!!.toInt())
            if (json == null) GamerCenterUtils
                .reportError(true,4,0,"decode error",encryption.res,null)
            BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${json}")
            val jsonObject = JSONObject(json)
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            val info = if (data.isNullOrBlank()) null
            else if (isJson(data)) Gson().fromJson(data, LoginSucceedData::class.java) else null
            ApiResponse<LoginSucceedData>().apply {
                this.code = errno
                this.message = errinfo
                this.data = info
                if (this.code != 200) {
                    // this.data.toString() gives "null" when no bean was built, so the report
                    // still carries a value.
                    GamerCenterUtils.reportError(true,2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(subUrl)) }
            }.let { handleHttpOk(it) }
        } catch (e: java.lang.Exception) {
            return handleHttpError(Throwable(e)) }
    }

    /*
     * Three login calls share one flow: each calls an endpoint on LoginApiClient.service inside
     * runCatching, using BaseConstance.sid and, for registration and username checks,
     * BaseConstance.appId. Each then passes the res and len fields of the reply to LYSDKLayoutTool.d
     * and reads the returned text as a JSON envelope with errno, errinfo and data. That envelope is
     * copied into an ApiResponse, reported through GamerCenterUtils when errno is not 200, and handed
     * to handleHttpOk. Thrown errors and missing fields go to handleHttpError instead. The calls keep
     * no state of their own between them.
     */
    /**
     * The class is open and holds no fields. Callers normally use the shared instance, but they can
     * also construct their own.
     */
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

    /*
     * Wraps three login endpoints (mail code, password-reset SMS and image captcha) in suspend
     * functions that all follow one pipeline. Each function makes the service call inside runCatching
     * and passes the reply's res and len fields through LYSDKLayoutTool.d. It then reads errno,
     * errinfo and data from the resulting JSON and builds an ApiResponse. Non-200 codes go to
     * GamerCenterUtils.reportError with the AppPrefsUtils map stored under the endpoint path, and the
     * result is then handed to handleHttpOk, while every exception or missing field goes to
     * handleHttpError. The repository keeps no state of its own, so the methods can be called in any
     * order.
     */
    // Login requests: each call asks the remote API, decrypts the encrypted reply
    // and turns it into an ApiResponse.
    /**
     * Returns the data field's text as the payload, and sends an empty string when appId is null.
     */
    suspend fun sendMailCode(email: String): ApiResponse<String> {
        // Used only as the key for AppPrefsUtils.getMap when a non-200 code is reported.
        val methodName = "/api/sendMailCode"
        // runCatching turns an exception thrown by the service call into a failed Result, which
        // the else branch below handles instead of letting it escape the coroutine.
        val response = runCatching {
            LoginApiClient.getService().sendMailCode(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                email,
                "0",
                LanguageUtils.getLang()
            )
        }
        if (response.isSuccess) {
            val baseResponse = response.getOrThrow()
            val len = baseResponse.len
            val res = baseResponse.res
            // Both fields must be present to continue, and if either is null the reply becomes an
            // error with the message "data is null".
            if (len != null && res != null) {
                try {
                    // Passes the res text with len converted to Int, and a null result is reported
                    // with the res text before parsing goes on.
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseResponse.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseResponse")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    // Any exception from here on, such as json not being valid JSON, is caught below
                    // and sent to handleHttpError.
                    val jsonObject = JSONObject(json)
                    // optInt gives 0 when errno is missing or not a number, so such a reply counts
                    // as non-200 and is reported.
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    // optString gives an empty string when data is absent, and the object's JSON
                    // text when data holds a nested object.
                    val dataString = jsonObject.optString("data")
                    var data: String? = dataString
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataString")
                    if (data !is String) {
                        data = if (dataString.isNotBlank() && isJson(dataString)) {
                            Gson().fromJson(dataString, String::class.java)
                        } else {
                            null
                        }
                    }
                    val result = ApiResponse<String>()
                    result.code = code
                    result.message = message
                    result.data = data
                    // Reporting does not stop the flow: a reply with errno 500, for example, is
                    // reported here and still returned through handleHttpOk, so callers must check
                    // code themselves.
                    if (result.code == null || result.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            result.code,
                            result.message,
                            result.data.toString(),
                            AppPrefsUtils.getMap(methodName)
                        )
                    }
                    return handleHttpOk(result)
                } catch (e: Exception) {
                    // The caught exception is wrapped in a new Throwable, which keeps the original
                    // as its cause.
                    return handleHttpError(Throwable(e))
                }
            }
            // Reached only when len or res was null.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            val e = response.exceptionOrNull()
            // A failed Result always carries its exception, and ApiFailedResponse(-1000, "") is
            // the fallback for when there is none.
            return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Uses the same pipeline as sendMailCode against the reset-password SMS endpoint, with no
     * language argument.
     */
    suspend fun sendResetPasswordSms(phone: String): ApiResponse<String> {
        val methodName = "/V201601/Sms/resetpwd"
        val response = runCatching {
            LoginApiClient.getService().sendResetPasswordSms(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                phone,
                "0"
            )
        }
        if (response.isSuccess) {
            val baseResponse = response.getOrThrow()
            val len = baseResponse.len
            val res = baseResponse.res
            if (len != null && res != null) {
                try {
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseResponse.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseResponse")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val dataString = jsonObject.optString("data")
                    var data: String? = dataString
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataString")
                    if (data !is String) {
                        data = if (dataString.isNotBlank() && isJson(dataString)) {
                            Gson().fromJson(dataString, String::class.java)
                        } else {
                            null
                        }
                    }
                    val result = ApiResponse<String>()
                    result.code = code
                    result.message = message
                    result.data = data
                    if (result.code == null || result.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            result.code,
                            result.message,
                            result.data.toString(),
                            AppPrefsUtils.getMap(methodName)
                        )
                    }
                    // As in sendMailCode, this runs whether or not the code was reported above.
                    return handleHttpOk(result)
                } catch (e: Exception) {
                    return handleHttpError(Throwable(e))
                }
            }
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            val e = response.exceptionOrNull()
            return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Unlike the other two methods, this one turns data into an ImageCode and sends only the
     * captcha type, with no app id or session.
     */
    suspend fun getImageCode(type: String): ApiResponse<ImageCode> {
        val methodName = "/account/code/img"
        val response = runCatching {
            LoginApiClient.getService().getImageCode(type)
        }
        if (response.isSuccess) {
            val baseResponse = response.getOrThrow()
            val len = baseResponse.len
            val res = baseResponse.res
            if (len != null && res != null) {
                try {
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseResponse.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseResponse")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.optInt("errno")
                    val message = jsonObject.optString("errinfo")
                    val dataString = jsonObject.optString("data")
                    var data: Any? = dataString
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataString")
                    // data starts as a String, which is never an ImageCode, so this branch always
                    // runs: Gson parses a JSON object in data when isJson accepts it, and an empty
                    // data field gives null.
                    if (data !is ImageCode) {
                        data = if (dataString.isNotBlank() && isJson(dataString)) {
                            Gson().fromJson(dataString, ImageCode::class.java)
                        } else {
                            null
                        }
                    }
                    val result = ApiResponse<ImageCode>()
                    result.code = code
                    result.message = message
                    // The cast holds because data is now either a parsed ImageCode or null.
                    result.data = data as ImageCode?
                    if (result.code == null || result.code != 200) {
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            result.code,
                            result.message,
                            result.data.toString(),
                            AppPrefsUtils.getMap(methodName)
                        )
                    }
                    // A null data, from a blank or rejected data field, is still returned here
                    // with the reply's code and message.
                    return handleHttpOk(result)
                } catch (e: Exception) {
                    return handleHttpError(Throwable(e))
                }
            }
            // As in the other methods, a reply missing len or res ends here.
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            val e = response.exceptionOrNull()
            return if (e != null) handleHttpError(e) else ApiFailedResponse(-1000, "")
        }
    }

    /*
     * Sends three password-recovery requests through LoginApiClient.service and turns each reply into
     * an ApiResponse<String?>: checking a security-question answer, resetting the password with that
     * answer, and resetting it with a phone code. All three methods take the same steps. They call the
     * service with the app id and sid from BaseConstance, and require the reply's len and res. They
     * pass those to LYSDKLayoutTool.d and read errno, errinfo and data from the resulting JSON. A
     * non-200 code is reported through GamerCenterUtils before the result goes to handleHttpOk.
     * Failures along the way go to handleHttpError instead of being thrown.
     */
    /**
     * 验证密保问题答案
     */
    suspend fun verifyQuestionAnswer(
        username: String, answer: String
    ) : ApiResponse<String?> {
        // Passed to AppPrefsUtils.getMap when a non-200 code is reported, so the report is tied to
        // this endpoint's path.
        val path = "/api/verifyQuestionAnswer"

        // The service call has its own try, so a failed request returns through handleHttpError
        // before any field of the reply is read.
        val apiResponse = try {
            val info = LoginApiClient.service.verifyQuestionAnswer(BaseConstance.getAppId()?:"", BaseConstance.getSid(), username, answer)
            info
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        // Both len and res must be present; a missing one returns early with a
        // NullPointerException, and LYSDKLayoutTool.d is never called.
        val data = apiResponse.len ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        val res = apiResponse.res ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            // The JSON text comes from LYSDKLayoutTool.d applied to res and len as an Int;
            // anything thrown from here up to handleHttpOk lands in the catch below.
            val json = LYSDKLayoutTool.d(res,data.toInt())
            if (json == null) {
                // A null result is reported with type 4, code 0 and the raw res, but the method
                // does not return here, so the parse that follows decides the outcome.
                GamerCenterUtils.reportError(true,4,0,"decode error",apiResponse.res,null)
            }

            BaseConstance.getLoggerManager()?.showLoggerI("info=========>$apiResponse")
            BaseConstance.getLoggerManager()?.showLoggerI("b=========>$json")

            val jsonObject = JSONObject(json)
            // optInt and optString do not throw on missing keys: absent errno gives 0 and absent
            // errinfo or data gives an empty string, so a reply without errno counts as a non-200
            // failure.
            val code = jsonObject.optInt("errno")
            val msg = jsonObject.optString("errinfo")
            val orgData = jsonObject.optString("data")
            var data: Any? = orgData
            BaseConstance.getLoggerManager()?.showLoggerI("data=========>$orgData")
            if (data !is String) {
                data = if (orgData.isNotBlank() && orgData.isJson()) {
                    Gson().fromJson(orgData, String::class.java)
                } else {
                    null
                }
            }

            val ret = ApiResponse<String>()
            ret.code = code
            ret.message = msg
            ret.data = data as String?
            if (ret.code != 200) {
                // Any code other than 200 is reported with type 2; for example errno 1001 with no
                // data sends 1001, the errinfo text, an empty data string and this path's map.
                GamerCenterUtils.reportError(true, 2, ret.code, ret.message, "${ret.data}", AppPrefsUtils.getMap(path))
            }
            // Server-reported failures also go through handleHttpOk; only exceptions take
            // handleHttpError.
            handleHttpOk(ret)
        } catch (e: Exception) {
            // Wrapping keeps the caught exception as the cause.
            handleHttpError(Throwable(e))
        }

    }

    /**
     * 通过密保问题重新设置账号密码
     */
    suspend fun resetPwdByQuestion(
        username: String,
        answer: String, password:String
    ) : ApiResponse<String?> {
        // Reports from this method carry the question-based reset path.
        val path = "/api/resetpwdByquestion"

        val apiResponse = try {
            // The answer goes with the new password so the server can check the answer in the same
            // request as the reset.
            val info = LoginApiClient.service.resetPwdByQuestion(BaseConstance.getAppId()?:"", BaseConstance.getSid(), username, answer, password)
            info
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        val data = apiResponse.len ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        val res = apiResponse.res ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            val json = LYSDKLayoutTool.d(res,data.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(true,4,0,"decode error",apiResponse.res,null)
            }

            BaseConstance.getLoggerManager()?.showLoggerI("info=========>$apiResponse")
            BaseConstance.getLoggerManager()?.showLoggerI("b=========>$json")

            val jsonObject = JSONObject(json)
            val code = jsonObject.optInt("errno")
            val msg = jsonObject.optString("errinfo")
            val orgData = jsonObject.optString("data")
            var data: Any? = orgData
            BaseConstance.getLoggerManager()?.showLoggerI("data=========>$orgData")
            if (data !is String) {
                data = if (orgData.isNotBlank() && orgData.isJson()) {
                    Gson().fromJson(orgData, String::class.java)
                } else {
                    null
                }
            }

            val ret = ApiResponse<String>()
            ret.code = code
            ret.message = msg
            ret.data = data as String?
            if (ret.code != 200) {
                // As in verifyQuestionAnswer, errno 0 from a reply without that key is also
                // reported here.
                GamerCenterUtils.reportError(true, 2, ret.code, ret.message, "${ret.data}", AppPrefsUtils.getMap(path))
            }
            handleHttpOk(ret)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }

    }

    /**
     * 重置密码
     */
    suspend fun resetPwd(
        phone: String, code: String, password: String
    ) : ApiResponse<String?> {
        val path = "/V201601/User/resetpwd"

        val apiResponse = try {
            // The code parameter is the phone code; inside the next try a local code read from
            // errno shadows it, so ret.code always holds the server's errno.
            val info = LoginApiClient.service.resetPwd(BaseConstance.getAppId()?:"", BaseConstance.getSid(), phone, code, password)
            info
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        val data = apiResponse.len ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        val res = apiResponse.res ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            val json = LYSDKLayoutTool.d(res,data.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(true,4,0,"decode error",apiResponse.res,null)
            }

            BaseConstance.getLoggerManager()?.showLoggerI("info=========>$apiResponse")
            BaseConstance.getLoggerManager()?.showLoggerI("b=========>$json")

            val jsonObject = JSONObject(json)
            val code = jsonObject.optInt("errno")
            val msg = jsonObject.optString("errinfo")
            val orgData = jsonObject.optString("data")
            var data: Any? = orgData
            BaseConstance.getLoggerManager()?.showLoggerI("data=========>$orgData")
            if (data !is String) {
                data = if (orgData.isNotBlank() && orgData.isJson()) {
                    Gson().fromJson(orgData, String::class.java)
                } else {
                    null
                }
            }

            val ret = ApiResponse<String>()
            ret.code = code
            ret.message = msg
            ret.data = data as String?
            if (ret.code != 200) {
                // Reports from resetPwd are keyed by its own path, so failures of the two reset
                // flows can be told apart.
                GamerCenterUtils.reportError(true, 2, ret.code, ret.message, "${ret.data}", AppPrefsUtils.getMap(path))
            }
            handleHttpOk(ret)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }

    }

    /*
     * Wraps three login endpoints (real-name check, account-cancel info, register email code), and
     * each one runs the same pipeline. The pipeline calls LoginApiClient and takes the len/res pair
     * from the BaseEncryption body. It passes that pair to LYSDKLayoutTool.d to get a JSON string,
     * then reads errno, errinfo and data into a typed ApiResponse. Failed decodes and non-200 errno
     * values are reported through GamerCenterUtils.reportError before the response goes to
     * handleHttpOk, while exceptions and missing fields go to handleHttpError. One shared instance
     * comes from the companion object, and the class holds no state of its own.
     */
    /**
     * The private constructor means getInstance is the only way to obtain the repository.
     */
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
        val result = runCatching {
            // A null appId is sent as an empty string.
            LoginApiClient.getApi().authenticationCheck(
                BaseConstance.appId ?: "", BaseConstance.user_app_token, card, name
            )
        }
        if (result.isSuccess) {
            val baseEncryption: BaseEncryption = result.getOrThrow()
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
            return result.exceptionOrNull()?.let { handleHttpError(it) } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * 注销信息
     */
    suspend fun getAccountCancelInfo(principal: String, type: String): ApiResponse<AccountCancel> {
        // Follows the same decode-and-parse pipeline as checkRealName, with AccountCancel as the
        // payload type and this path as the report key.
        val urlStr = "/account/canceled/info"
        val result = runCatching {
            // Unlike the real-name check, no user token is sent; only appId, principal and type
            // are passed.
            LoginApiClient.getApi().canceledInfo(BaseConstance.appId ?: "", principal, type)
        }
        if (result.isSuccess) {
            val baseEncryption: BaseEncryption = result.getOrThrow()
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
            return result.exceptionOrNull()?.let { handleHttpError(it) } ?: ApiFailedResponse(-1000, "")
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
        val result = runCatching {
            // The call is made with every argument as given, with no appId or token taken from
            // BaseConstance.
            LoginApiClient.getApi().registerEmailCode(
                email, clientId, packKey, isDemo, verifyToken, verifyCode, lang
            )
        }
        if (result.isSuccess) {
            val baseEncryption: BaseEncryption = result.getOrThrow()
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
            return result.exceptionOrNull()?.let { handleHttpError(it) } ?: ApiFailedResponse(-1000, "")
        }
    }

    /*
     * Wraps three login server calls (security question lookup by username, phone reset-password code
     * check and mail code check) as ApiResponse<String> results. Each method runs its call from
     * LoginWebServiceConfig.loginService() inside runCatching, requires the reply's len and res
     * fields, passes them to LYSDKLayoutTool.d, and reads errno, errinfo and data from the returned
     * JSON text. The built response goes to handleHttpOk, while a missing field or any thrown
     * exception ends in handleHttpError. The methods keep no state of their own and read appId, sid
     * and the logger from BaseConstance.
     */
    /**
     * All three methods follow the same steps and differ only in the service call, its arguments and
     * the path key used for error reports.
     */
    //根据用户名获取问题
    suspend fun getQuestionByUsername(username: String): ApiResponse<String> {
        // Used only as the key for AppPrefsUtils.getMap when a non-200 errno is reported.
        val path = "/api/getQuestionByUsername"
        // runCatching turns any exception thrown by the request, including coroutine cancellation,
        // into a failed Result handled in the else branch below.
        val info = runCatching {
            LoginWebServiceConfig.loginService().getQuestionByUsername(
                BaseConstance.appId ?: "", BaseConstance.sid,
                username, LanguageUtils.getLang()
            )
        }

        if (info.isSuccess) {
            info.getOrThrow().let {
                // A null len or res returns early from the whole function, not only from the let
                // block, with a NullPointerException wrapped for handleHttpError.
                val len = it.len ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                val res : String = it.res ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                // Everything from LYSDKLayoutTool.d through response building sits in this try, so
                // a JSON parse failure or any other exception becomes a handleHttpError result
                // instead of propagating.
                return try {
                    val json = LYSDKLayoutTool.d(res, len.toInt())

                    // A null result is reported with type 4 and the raw res, but execution
                    // continues into JSONObject with that null value.
                    if (json == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4, 0, "decode error", it.res, null
                        )
                    }

                    // These log lines print the whole reply and the text from LYSDKLayoutTool.d
                    // through loggerManager, which is skipped when the manager is null.
                    BaseConstance.loggerManager?.showLoggerI("info=========>$it")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    // optInt yields 0 and optString yields an empty string when a key is absent,
                    // so a reply without errno gets code 0 and is reported as non-200.
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")

                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val result: String? = if (data is String) {
                        data
                    } else if (data.isBlank() || !isJson(data)) {
                        null
                    } else {
                        Gson().fromJson(data, String::class.java)
                    }

                    // code, message and data are set before the check below, so the report sees
                    // the final values; for example errno 403 with errinfo "expired" is reported
                    // as type 2, code 403.
                    ApiResponse<String>().apply {
                        this.code = errno
                        this.message = errinfo
                        this.data = result
                        // Only 200 counts as success here; the response still goes to handleHttpOk
                        // whatever the code.
                        if (this.code != 200){
                            GamerCenterUtils.reportError(
                                true,
                                2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(path)
                            )
                        }
                    }.let {
                        handleHttpOk(it)
                    }
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
        } else {
            // When isSuccess is false, exceptionOrNull holds the failure from the service call.
            val exception = info.exceptionOrNull()
            return if (exception != null) {
                handleHttpError(exception)
            } else {
                // Fallback result with code -1000 and an empty message.
                return ApiFailedResponse(-1000, "")
            }
        }
    }
    //验证手机重置密码时的验证码
    suspend fun checkResetPwdCode(phone: String, code: String): ApiResponse<String> {
        // Report key for this call; unlike the other two paths it has no leading slash.
        val path = "V201601/Sms/resetpwdCodeCheck"
        // Sends the phone number and code along with appId (empty when null) and sid, and no
        // language value.
        val info = runCatching {
            LoginWebServiceConfig.loginService().resetPwdCodeCheck(
                BaseConstance.appId ?: "",
                BaseConstance.sid, phone, code
            )
        }

        if (info.isSuccess) {
            info.getOrThrow().let {
                // The same early returns as in getQuestionByUsername apply: missing len or res
                // ends the call through handleHttpError.
                val len = it.len ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                val res : String = it.res ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                return try {
                    // len is converted with toInt() inside the try, so a conversion failure also
                    // ends in handleHttpError.
                    val json = LYSDKLayoutTool.d(res, len.toInt())

                    if (json == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4, 0, "decode error", it.res, null
                        )
                    }

                    BaseConstance.loggerManager?.showLoggerI("info=========>$it")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")

                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val result: String? = if (data is String) {
                        data
                    } else if (data.isBlank() || !isJson(data)) {
                        null
                    } else {
                        Gson().fromJson(data, String::class.java)
                    }

                    ApiResponse<String>().apply {
                        this.code = errno
                        this.message = errinfo
                        this.data = result
                        // A non-200 errno from the code check is reported under the
                        // resetpwdCodeCheck path key.
                        if (this.code != 200){
                            GamerCenterUtils.reportError(
                                true,
                                2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(path)
                            )
                        }
                    }.let {
                        handleHttpOk(it)
                    }
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
        } else {
            // Network or service exceptions take this branch and reach handleHttpError unchanged,
            // without the extra Throwable wrapper used in the try block.
            val exception = info.exceptionOrNull()
            return if (exception != null) {
                handleHttpError(exception)
            } else {
                ApiFailedResponse(-1000, "")
            }
        }
    }

    //验证邮箱的验证码
    suspend fun verifyMailCode(email: String, code: String):ApiResponse<String>{
        // Report key for mail code checks, passed to AppPrefsUtils.getMap only when errno is not
        // 200.
        val path = "/api/verifyMailCode"
        val info = runCatching {
            LoginWebServiceConfig.loginService().verifyMailCode(
                BaseConstance.appId ?: "",
                BaseConstance.sid, email, code
            )
        }

        if (info.isSuccess) {
            info.getOrThrow().let {
                // The reply must carry both len and res; either one being null returns a
                // handleHttpError result before any parsing.
                val len = it.len ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                val res : String = it.res ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                return try {
                    val json = LYSDKLayoutTool.d(res, len.toInt())

                    if (json == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4, 0, "decode error", it.res, null
                        )
                    }

                    BaseConstance.loggerManager?.showLoggerI("info=========>$it")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    // Parsing follows the same errno, errinfo and data layout as the other two
                    // calls, so a change to the reply format must be made in all three methods.
                    val jsonObject = JSONObject(json)
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")

                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val result: String? = if (data is String) {
                        data
                    } else if (data.isBlank() || !isJson(data)) {
                        null
                    } else {
                        Gson().fromJson(data, String::class.java)
                    }

                    ApiResponse<String>().apply {
                        this.code = errno
                        this.message = errinfo
                        this.data = result
                        // this.data.toString() gives the text "null" when result is null, so the
                        // report still receives a string.
                        if (this.code != 200){
                            GamerCenterUtils.reportError(
                                true,
                                2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(path)
                            )
                        }
                    }.let {
                        handleHttpOk(it)
                    }
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
        } else {
            // Mirrors the failure handling of the other two methods: the thrown exception is
            // passed to handleHttpError, otherwise code -1000 is returned.
            val exception = info.exceptionOrNull()
            return if (exception != null) {
                handleHttpError(exception)
            } else {
                ApiFailedResponse(-1000, "")
            }
        }
    }

    /*
     * Three suspend calls hit login endpoints through the service from LoginApiProvider and turn each
     * reply into an ApiResponse. Every call takes the same path: a thrown request error goes straight
     * to handleHttpError. Missing len or res becomes a "data is null" error. Otherwise res and len go
     * through LYSDKLayoutTool.d, and the result is read as JSON with errno, errinfo and data fields,
     * with data mapped to the target type. Any code other than 200 is reported through
     * GamerCenterUtils before handleHttpOk wraps the response. App id, sid, token and logger are read
     * from BaseConstance.
     */
    /**
     * Open so it can be subclassed; all request and response handling helpers come from
     * BaseRepository.
     */
    /**
     *验证注册邮箱验证码.
     */
    suspend fun verifyRegisterMailCode(
        email: String,
        code: String,
    ): ApiResponse<String> {
        // Key passed to AppPrefsUtils.getMap when a non-200 code is reported.
        val path = "/api/verifyRegisterMailCode"
        // A null appId is sent as an empty string rather than failing the call.
        val baseEncryption = try {
            LoginApiProvider.getService().verifyRegisterMailCode(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                email,
                code
            )
        } catch (throwable: Throwable) {
            return handleHttpError(throwable)
        }

        val len = baseEncryption.len
        val res = baseEncryption.res
        // Both fields are required before LYSDKLayoutTool.d can be called; if either is absent,
        // the result is an error response.
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            //处理解密流程
            return try {
                // If this returns null, the null is still passed on to JSONObject below. That
                // throws, and the catch turns it into an error response after the report.
                val decodeObject = LYSDKLayoutTool.d(res, len.toInt())
                if (decodeObject == null) {
                   GamerCenterUtils.reportError(true,4,0,"decode error",baseEncryption.res,null)
                }
                BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                BaseConstance.loggerManager?.showLoggerI("b=========>$decodeObject")
                val dataJson = JSONObject(decodeObject)
                // optInt and optString never throw on missing keys: a reply without errno gives
                // code 0, which is not 200 and is therefore reported as an error.
                val errno = dataJson.optInt("errno")
                val errinfo = dataJson.optString("errinfo")
                val data = dataJson.optString("data")
                BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                // optString always yields a String, so the raw data text is used as the response
                // data.
                val dataObject = if (data is String){
                    data
                }else{
                    if (data.isNotBlank()&&data.isJson()){
                        Gson().fromJson(data, String::class.java)
                    }else null
                }

                val response = ApiResponse<String>().apply {
                    this.code = errno
                    message = errinfo
                    this.data = dataObject
                }
                // Example: errno 401 with errinfo "expired" is reported with code 401 and the
                // path's stored map, and the response is still returned through handleHttpOk.
                if (response.code != 200){
                    GamerCenterUtils.reportError(true,2,response.code,response.message,response.data.toString(),AppPrefsUtils.getMap(path))
                }
                handleHttpOk(response)
            } catch (e: Exception) {
                // Any parse or runtime failure in the block above ends here, wrapped in a new
                // Throwable.
                handleHttpError(Throwable(e))
            }

        }

    }

    /**
     *获取用户详情.
     */
    suspend fun getUserDetail(): ApiResponse<UserDetailInfo> {
        val path = "/Oauth/User/detail"
        val baseEncryption = try {
            // Only the stored user app token is sent; its value at call time decides whose details
            // come back.
            LoginApiProvider.getService().getUserDetail(
                BaseConstance.user_app_token
            )
        } catch (throwable: Throwable) {
            return handleHttpError(throwable)
        }
        val len = baseEncryption.len
        val res = baseEncryption.res
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            //处理解密流程
            return try {
                val decodeObject = LYSDKLayoutTool.d(res,len.toInt())
                if (decodeObject == null) {
                    GamerCenterUtils.reportError(true,4,0,"decode error",baseEncryption.res,null)
                }
                BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                BaseConstance.loggerManager?.showLoggerI("b=========>$decodeObject")
                val dataJson = JSONObject(decodeObject)
                val errno = dataJson.optInt("errno")
                val errinfo = dataJson.optString("errinfo")
                val data = dataJson.optString("data")
                BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                // data came from optString, so this branch is taken only if the type check
                // matches. In practice parsing happens in the else branch, and blank or non-JSON
                // text leaves data null.
                val dataInfo: Any = data
                val dataObject = if (dataInfo is UserDetailInfo){
                    dataInfo
                }else{
                    if (data.isNotBlank()&&data.isJson()){
                        Gson().fromJson(data, UserDetailInfo::class.java)
                    }else null
                }

                val response = ApiResponse<UserDetailInfo>().apply {
                    code = errno
                    message = errinfo
                    this.data = dataObject
                }
                if (response.code != 200){
                    GamerCenterUtils.reportError(true,2,response.code,response.message,response.data.toString(),AppPrefsUtils.getMap(path))
                }
                handleHttpOk(response)
            } catch (e: Exception) {
                handleHttpError(Throwable(e))
            }
        }

    }

    /**
     * 游客登录接口
     */
     suspend fun guestToken(): ApiResponse<UserAuth> {
         val path = "/v2/oauth/token"
        val baseEncryption = try {
            // The same guest id is passed in two argument positions, together with the grant value
            // "guest".
            LoginApiProvider.getService().oauthToken(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                LYSDKUtils.getGuestId(),
                LYSDKUtils.getGuestId(),
                "guest"
            )
        } catch (throwable: Throwable) {
            return handleHttpError(throwable)
        }

        val len = baseEncryption.len
        val res = baseEncryption.res
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        } else {
            //处理解密流程
            return try {
                val decodeObject = LYSDKLayoutTool.d(res, len.toInt())
                //处理解密上报
                if (decodeObject == null) {
                    GamerCenterUtils.reportError(true,4,0,"decode error",baseEncryption.res,null)
                }
                BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                BaseConstance.loggerManager?.showLoggerI("b=========>$decodeObject")
                val dataJson = JSONObject(decodeObject)
                val errno = dataJson.optInt("errno")
                val errinfo = dataJson.optString("errinfo")
                val data = dataJson.optString("data")
                BaseConstance.loggerManager?.showLoggerI("data=========>$data")

                val dataInfo: Any = data
                // As in getUserDetail, the JSON text in data is parsed into UserAuth only when
                // non-blank and accepted by isJson; otherwise the response carries null data with
                // the server's code and message.
                val dataObject = if (dataInfo is UserAuth){
                    dataInfo
                }else{
                    if (data.isNotBlank()&&data.isJson()){
                        Gson().fromJson(data,UserAuth::class.java)
                    }else null
                }
                val response = ApiResponse<UserAuth>().apply {
                    code = errno
                    message = errinfo
                    this.data = dataObject
                }
                // A guest login with a non-200 errno is reported under "/v2/oauth/token" before
                // the response is returned.
                if (response.code != 200){
                    GamerCenterUtils.reportError(true,2,response.code,response.message,response.data.toString(),AppPrefsUtils.getMap(path))
                }
                handleHttpOk(response)
            } catch (e: Exception) {
                handleHttpError(Throwable(e))
            }

        }
    }

    /*
     * Performs three login-related network calls through LoginApiClient.service inside runCatching:
     * password login, the remaining play-time query and the guest email-code check. Each reply carries
     * an encoded body in res with its length in len. The body goes through LYSDKLayoutTool.d, is
     * parsed as JSON into errno, errinfo and data, and is wrapped in an ApiResponse. An errno other
     * than 200 is reported through GamerCenterUtils with the prefs map stored under the request path,
     * but it still goes to handleHttpOk, while thrown exceptions and missing fields go to
     * handleHttpError. Password login hands its response to account callbacks instead of returning it.
     */
    /**
     * Extends BaseRepository, which provides handleHttpOk, handleHttpError and isJson; the class keeps
     * no state of its own, so calls share only the global BaseConstance values.
     */
    /**
     * 登录-账号密码
     */
    suspend fun accountLogin(isRoot: Boolean, account: String, password: String) {
        // Serves only as the key for AppPrefsUtils.getMap when a non-200 errno is reported; the
        // request itself goes through passwordLogin.
        val path = "/v2/oauth/token"
        val result = runCatching {
            var accountType = "user"
            val isMail = VerifyUtils.isMail(account)
            if (isMail) {
                accountType = "email"
            }
            // Any exception thrown by the call is captured by runCatching rather than propagating
            // to the caller.
            LoginApiClient.service.passwordLogin(BaseConstance.appId ?: "", BaseConstance.sid, account, accountType, password)
        }
        // Each branch ends in an ApiResponse expression; inside try the value is the result of
        // handleHttpOk, and inside catch the result of handleHttpError.
        val response: ApiResponse<UserAuth> = if (result.isSuccess) {
            val responseRes = result.getOrThrow()
            if (responseRes.len != null && responseRes.res != null) {
                try {
                    // the body arrives encoded, its length is sent alongside
                    val json = LYSDKLayoutTool.d(responseRes.res, Integer.parseInt(responseRes.len))
                    // A null decode result is only reported and does not stop the flow; any
                    // exception from the JSONObject construction below lands in the catch.
                    if (json == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4,
                            0,
                            "decode error",
                            responseRes.res,
                            null
                        )
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$responseRes")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val obj = JSONObject(json)
                    // optInt yields 0 when errno is absent or not numeric, so code is never null
                    // here, and a missing errno counts as a failure at the 200 check.
                    val code = obj.optInt("errno")
                    val message = obj.optString("errinfo")
                    // optString gives "" when data is absent, and the JSON text when data holds an
                    // object; that text is what Gson parses below.
                    val dataText = obj.optString("data")
                    var data: UserAuth? = dataText as? UserAuth
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataText")
                    if (data == null) {
                        // Only non-blank text that isJson accepts is parsed; for example
                        // {"errno":200,"errinfo":"ok"} yields code 200, message "ok" and data
                        // null.
                        if (dataText.isNotBlank() && isJson(dataText)) {
                            data = Gson().fromJson(dataText, UserAuth::class.java)
                        } else {
                            data = null
                        }
                    }
                    val response = ApiResponse<UserAuth>()
                    response.code = code
                    response.message = message
                    response.data = data
                    // Worked case: errno 401 is reported with the code, message, data text and the
                    // prefs map for path, and the response still proceeds to handleHttpOk.
                    if (response.code == null || response.code != 200) {
                        val map = AppPrefsUtils.getMap(path)
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            response.code,
                            response.message,
                            response.data.toString(),
                            map
                        )

                    }
                    handleHttpOk(response)


                } catch (e: java.lang.Exception) {
                    handleHttpError(Throwable(e))
                }

            } else {
                // Reached when the reply lacks len or res.
                handleHttpError(Throwable(java.lang.NullPointerException("data is null")))
            }
        } else {
            val error = result.exceptionOrNull()
            // -1000 with an empty message is the fallback failure when runCatching failed without
            // an exception object.
            if (error != null) handleHttpError(error) else ApiFailedResponse(-1000, "")
        }
        // A failure goes to AccountSaveCallback(account, password) and a success to
        // AccountSyncCallback, which takes password before account, plus isRoot; nothing is
        // returned, so outcomes are visible only through these callbacks.
        val passwordLoginFailed = AccountSaveCallback(account, password)
        val passwordLoginSuccessfully = AccountSyncCallback(password, account, isRoot)
        response.handleResult(
            onFailed = passwordLoginFailed,
            onSuccess = passwordLoginSuccessfully
        )
    }
    /**
     * 剩余时间查询
     */
    suspend fun getRemainPlayTime(): ApiResponse<ChildPlayTime> {
        // Key for the prefs map attached to error reports only.
        val path = "/account/remain/play"
        val result = runCatching {
            // Sends whatever BaseConstance.user_app_token currently holds; this query passes no
            // app id or sid.
            LoginApiClient.service.remainPlayTime(BaseConstance.user_app_token)
        }
        val response: ApiResponse<ChildPlayTime>
        // Successful decoding returns directly from inside try; only a reply missing len or res
        // falls through to the null-data error below.
        if (result.isSuccess) {
            val responseRes = result.getOrThrow()
            if (responseRes.len != null && responseRes.res != null) {
                try {
                    val json = LYSDKLayoutTool.d(responseRes.res, Integer.parseInt(responseRes.len))
                    if (json == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4,
                            0,
                            "decode error",
                            responseRes.res,
                            null
                        )
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$responseRes")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val obj = JSONObject(json)
                    val code = obj.optInt("errno")
                    val message = obj.optString("errinfo")
                    val dataText = obj.optString("data")
                    // ChildPlayTime is filled only through the Gson branch, when data is non-blank
                    // JSON.
                    var data: ChildPlayTime? = dataText as? ChildPlayTime
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataText")
                    if (data == null) {
                        if (dataText.isNotBlank() && isJson(dataText)) {
                            data = Gson().fromJson(dataText, ChildPlayTime::class.java)
                        } else {
                            data = null
                        }
                    }
                    val apiResponse = ApiResponse<ChildPlayTime>()
                    apiResponse.code = code
                    apiResponse.message = message
                    apiResponse.data = data

                    // Same rule as login: a missing errno reads as 0 and is reported, yet the
                    // response is still returned through handleHttpOk.
                    if (apiResponse.code == null || apiResponse.code != 200) {
                        val map = AppPrefsUtils.getMap(path)
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            map
                        )

                    }
                    return handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    return handleHttpError(Throwable(e))
                }
            }
            response = handleHttpError(Throwable(java.lang.NullPointerException("data is null")))
        } else {
            val error = result.exceptionOrNull()
            // runCatching failures pass their original exception on to handleHttpError.
            response = if (error != null) handleHttpError(error) else ApiFailedResponse(-1000, "")
        }
        return response


    }
    /**
     * 游客校验验证码
     */
    suspend fun checkGuestEmailCode(mail: String, code: String): ApiResponse<String> {
        val path = "/v2/account/guest/email-code/check"
        val result = runCatching {
            // Sends the mail address and code together with the app id and sid from BaseConstance.
            LoginApiClient.service.checkGuestEmailCode(BaseConstance.appId
                ?: "", BaseConstance.sid, mail, code)
        }
        val response: ApiResponse<String>
        if (result.isSuccess) {
            val responseRes = result.getOrThrow()
            if (responseRes.len != null && responseRes.res != null) {
                try {
                    val json = LYSDKLayoutTool.d(responseRes.res, Integer.parseInt(responseRes.len))
                    if (json == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4,
                            0,
                            "decode error",
                            responseRes.res,
                            null
                        )
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$responseRes")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")
                    val obj = JSONObject(json)
                    val code = obj.optInt("errno")
                    val message = obj.optString("errinfo")
                    val dataText = obj.optString("data")
                    // dataText is already a String, so data holds the raw data text, which is empty when
                    // the field is absent.
                    var data: String? = dataText as? String
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataText")
                    if (data == null) {
                        if (dataText.isNotBlank() && isJson(dataText)) {
                            data = Gson().fromJson(dataText, String::class.java)
                        } else {
                            data = null
                        }
                    }
                    val apiResponse = ApiResponse<String>()
                    apiResponse.code = code
                    apiResponse.message = message
                    apiResponse.data = data

                    // Any errno other than 200, including the 0 that optInt gives for a missing
                    // field, triggers a report with the stored map for path before returning.
                    if (apiResponse.code == null || apiResponse.code != 200) {
                        val map = AppPrefsUtils.getMap(path)
                        GamerCenterUtils.reportError(
                            true,
                            2,
                            apiResponse.code,
                            apiResponse.message,
                            apiResponse.data.toString(),
                            map
                        )

                    }
                    return handleHttpOk(apiResponse)
                } catch (e: Exception) {
                    return handleHttpError(Throwable(e))
                }
            }
            // Only a reply lacking len or res reaches this assignment.
            response = handleHttpError(Throwable(java.lang.NullPointerException("data is null")))
        } else {
            val error = result.exceptionOrNull()
            response = if (error != null) handleHttpError(error) else ApiFailedResponse(-1000, "")
        }
        return response
    }

    /*
     * Wraps three login endpoints (account recovery, OAuth SMS code sending and bind-phone SMS code
     * sending) as suspend calls that return ApiResponse. Each method takes the same path: it calls
     * LoginApiClient inside runCatching and requires both len and res on the result. It then decodes
     * res with LYSDKLayoutTool.d, parses the JSON envelope and hands the filled response to
     * handleHttpOk from BaseRepository. Transport exceptions, a missing len or res, and any exception
     * while decoding or parsing all go to handleHttpError instead. Callers share the lazily created
     * instance in the companion object.
     */
    // Responses arrive encrypted: each request decodes the payload and maps errno/errinfo/data
    // onto an ApiResponse, reporting decode failures and non-200 codes.
    /**
     * Requests recovery of the account with the given uid for the current app; a null
     * BaseConstance.appId is sent as an empty string.
     */
    suspend fun recoverAccount(uid:String):ApiResponse<Recover>{
        // Serves only as the key for AppPrefsUtils.getMap when a non-200 errno is reported; the
        // request itself does not use it.
        val path  = "/account/recover"
        // runCatching turns any exception from the client call into a failed Result, which is
        // routed to handleHttpError at the end of the method.
        val result = runCatching {
            LoginApiClient.instance().recover(uid,BaseConstance.appId?:"")
        }
        if (result.isSuccess) {
            val info = result.getOrThrow()
            // Decoding needs both fields; if either is null, the call fails with a
            // NullPointerException whose message is "data is null".
            if (info.len != null && info.res != null) {
                val response= ApiResponse<Recover>()
                try {
                    // Decodes res with len as the length argument. A null result is reported
                    // together with the raw res, but execution still continues into parsing, and
                    // any exception there is caught below.
                    val json = LYSDKLayoutTool.d(info.res!!, info.len!!.toInt())
                    if(json==null){
                        GamerCenterUtils.reportError(true,4,0,"decode error",info.res,null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val base = JSONObject(json)
                    // optInt and optString fall back to 0 and an empty string when a key is
                    // missing. So a missing errno gives code 0, which counts as non-200 and is
                    // reported below.
                    response.code = base.optInt("errno")
                    response.message = base.optString("errinfo")
                    val dataStr = base.optString("data")
                    var data: Recover? = null
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataStr")
                    // Gson parses data only when it is non-blank and isJson accepts it. For
                    // example, data of "" or plain text leaves response.data null instead of
                    // failing the call.
                    if (!dataStr.isBlank()) {
                        if(isJson(dataStr)){
                            data = Gson().fromJson(dataStr, Recover::class.java)
                        }
                    }
                    response.data = data
                    // Only errno decides whether to report, and 200 is the only code treated as
                    // success. Even so, a non-200 response is still passed to handleHttpOk, not
                    // handleHttpError.
                    if(response.code!=200){
                        GamerCenterUtils.reportError(true,2,
                            response.code,response.message,response.data.toString(),AppPrefsUtils.getMap(path)
                        )
                    }
                    return handleHttpOk(response)
                }catch (e:Exception){
                    // The caught exception is wrapped in a new Throwable, so handleHttpError
                    // receives it as the cause rather than as its original type.
                    return handleHttpError(Throwable(e))
                }
            }
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        val error = result.exceptionOrNull()
        return if (error != null) handleHttpError(error) else ApiFailedResponse<Recover>(-1000, "")
    }
   /**
    * Sends an OAuth SMS code to phone, passing appId and sid with empty-string fallbacks and a
    * fixed "0" as the last argument. The envelope is parsed into UserAuth the same way
    * recoverAccount parses Recover.
    */
   suspend fun SmsCodeSend(phone:String):ApiResponse<UserAuth>{
       val path  = "/api/oauth/sms_code_send"
       val result = runCatching {
           LoginApiClient.instance().SmsCodeSend(phone,BaseConstance.appId?:"",BaseConstance.sid?:"","0")
       }
       if (result.isSuccess) {
           val info = result.getOrThrow()
           if (info.len != null && info.res != null) {
               val response= ApiResponse<UserAuth>()
               try {
                   val json = LYSDKLayoutTool.d(info.res!!, info.len!!.toInt())
                   if(json==null){
                       GamerCenterUtils.reportError(true,4,0,"decode error",info.res,null)
                   }
                   BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                   BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                   val base = JSONObject(json)
                   response.code = base.optInt("errno")
                   response.message = base.optString("errinfo")
                   val dataStr = base.optString("data")
                   var data: UserAuth? = null
                   BaseConstance.loggerManager?.showLoggerI("data=========>$dataStr")
                   if (!dataStr.isBlank()) {
                       if(isJson(dataStr)){
                           data = Gson().fromJson(dataStr, UserAuth::class.java)
                       }
                   }
                   response.data = data
                   if(response.code!=200){
                       GamerCenterUtils.reportError(true,2,
                           response.code,response.message,response.data.toString(),AppPrefsUtils.getMap(path)
                       )
                   }
                   return handleHttpOk(response)
               }catch (e:Exception){
                   return handleHttpError(Throwable(e))
               }
           }
           return handleHttpError(Throwable(NullPointerException("data is null")))
       }
       val error = result.exceptionOrNull()
       return if (error != null) handleHttpError(error) else ApiFailedResponse<UserAuth>(-1000, "")
    }
    /**
     * Requests an SMS code with the fixed purpose "BIND_PHONE", passing
     * BaseConstance.user_app_token with the request.
     */
    suspend fun sendBindPhoneCode(phone: String):ApiResponse<String>{
        val path  = "/account/code/sms"

        val result = runCatching {
            LoginApiClient.instance().sendBindPhoneCode( phone,"BIND_PHONE",0,BaseConstance.user_app_token)
        }
        if (result.isSuccess) {
            val info = result.getOrThrow()
            if (info.len != null && info.res != null) {
                val response= ApiResponse<String>()
                try {
                    val json = LYSDKLayoutTool.d(info.res!!, info.len!!.toInt())
                    if(json==null){
                        GamerCenterUtils.reportError(true,4,0,"decode error",info.res,null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val base = JSONObject(json)
                    response.code = base.optInt("errno")
                    response.message = base.optString("errinfo")
                    val dataStr = base.optString("data")
                    // Unlike the other two methods, data is kept as the raw string with no isJson
                    // check. A missing data key therefore yields an empty string, not null, and
                    // that string is what a non-200 report sends.
                    val data: String? = dataStr
                    BaseConstance.loggerManager?.showLoggerI("data=========>$dataStr")
                    response.data = data
                    if(response.code!=200){
                        GamerCenterUtils.reportError(true,2,
                            response.code,response.message,response.data.toString(),AppPrefsUtils.getMap(path)
                        )
                    }
                    return handleHttpOk(response)
                }catch (e:Exception){
                    return handleHttpError(Throwable(e))
                }
            }
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        val error = result.exceptionOrNull()
        return if (error != null) handleHttpError(error) else ApiFailedResponse<String>(-1000, "")
    }

    /*
     * Wraps login-related network calls and converts each raw reply into a typed ApiResponse. Every
     * method follows the same path: call LoginApiClient, stop with handleHttpError if the call throws
     * or the reply lacks len or res, turn res and len into a string with LYSDKLayoutTool.d, read
     * errno, errinfo and data from that JSON, and parse data with Gson. Any code other than 200 is
     * sent to GamerCenterUtils.reportError before the response goes to handleHttpOk, and any exception
     * during parsing goes to handleHttpError.
     */
    /**
     * Inherits handleHttpError, handleHttpOk, isJson and instanceLazy from BaseRepository, and every
     * method depends on them for its result.
     */
    /**
     * Redeems a transfer code for a UserAuth, tying the transfer to this device's guest identity.
     */
    suspend fun transferLogin(
        transferId: String,
        code: String
    ): ApiResponse<UserAuth> {
        // The path is not used for the request. It only serves as the key for AppPrefsUtils.getMap
        // when an error code is reported.
        val url = "/v2/oauth/token"
        val info = try {
            // The code is sent joined to the guest id with a '#', so code "123" with guest id "g1"
            // becomes "123#g1". A null appId is sent as an empty string.
            LoginApiClient.api().loginByTransferCode(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                transferId,
                code + "#" + LYSDKUtils.getGuestId(),
                "TRANSFER_CODE",
            )
        } catch (e: Throwable) {
            // Exceptions from the network call return early here, so the parsing below only ever
            // sees a reply that arrived.
            return handleHttpError(e)
        }
        // Both len and res must be present, because the decode step needs res together with len as
        // an Int.
        if (info.len == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        if (info.res == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            // A null result is reported with the raw res but does not stop here. The decode!!
            // below then throws, and the catch turns that into an error response.
            val decode = LYSDKLayoutTool.d(info.res, info.len!!.toInt())
            if (decode == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    info.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$decode")
            val jsonObject = JSONObject(decode!!)
            // optInt gives 0 when errno is missing, so a reply without errno yields code 0 and is
            // reported as a failure below.
            val errno = jsonObject.optInt("errno")
            val errInfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            var dataInfo: Any? = data
            BaseConstance.loggerManager?.showLoggerI("data=========>$data")
            if (dataInfo !is UserAuth) {
                // Gson only runs when data is non-blank and isJson accepts it. Otherwise the
                // response carries null data alongside the code and message.
                dataInfo = if (!data.isNullOrBlank() && isJson(data)) {
                    Gson().fromJson(data, UserAuth::class.java)
                } else {
                    null
                }
            }
            val response = ApiResponse<UserAuth>()
            response.code = errno
            response.message = errInfo
            response.data = dataInfo as UserAuth?
            if (response.code == null || response.code != 200) {
                // This runs for every code except 200, but the response is still passed to
                // handleHttpOk. Callers must check code themselves and not rely on the error path.
                GamerCenterUtils.reportError(
                    true,
                    2,
                    response.code,
                    response.message,
                    response.data.toString(),
                    AppPrefsUtils.getMap(url)
                )
            }
            handleHttpOk(response)
        } catch (e: Exception) {
            // Catches JSON errors, Gson failures and the null decode, wrapping each one so callers
            // always get an ApiResponse and never an exception.
            handleHttpError(Throwable(e))
        }
    }

    /**
     * Fetches the remaining guest play time for the given token. It uses the same decode, parse
     * and report steps, with GuestPlayTime as the data type.
     */
    suspend fun guestPlayTime(token: String): ApiResponse<GuestPlayTime> {
        val url = "/account/remain/play/guest"
        val info = try {
            LoginApiClient.api().guestPlayTime(token)
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        // Like the other methods, a missing len or res is treated as a failed request before any
        // decoding is attempted.
        if (info.len == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        if (info.res == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            val decode = LYSDKLayoutTool.d(info.res, info.len!!.toInt())
            if (decode == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    info.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$decode")
            // When the decode fails, this line throws and the error lands in the catch at the end
            // of the method.
            val jsonObject = JSONObject(decode!!)
            val errno = jsonObject.optInt("errno")
            val errInfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            var dataInfo: Any? = data
            BaseConstance.loggerManager?.showLoggerI("data=========>$data")
            if (dataInfo !is GuestPlayTime) {
                dataInfo = if (!data.isNullOrBlank() && isJson(data)) {
                    Gson().fromJson(data, GuestPlayTime::class.java)
                } else {
                    null
                }
            }
            val response = ApiResponse<GuestPlayTime>()
            response.code = errno
            response.message = errInfo
            response.data = dataInfo as GuestPlayTime?
            if (response.code == null || response.code != 200) {
                GamerCenterUtils.reportError(
                    true,
                    2,
                    response.code,
                    response.message,
                    response.data.toString(),
                    AppPrefsUtils.getMap(url)
                )
            }
            handleHttpOk(response)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }
    }

    /**
     * Binds a phone number to the current account, using the stored user_app_token, and returns
     * the resulting UserAuth.
     */
    suspend fun bindPhone(
        phone: String,
        code: String,
        sign: String
    ): ApiResponse<UserAuth> {
        val url = "/api/user/bindPhone"
        val info = try {
            // The argument order must match the bindPhone signature on the API: phone, token,
            // verification code, app id, sign.
            LoginApiClient.api().bindPhone(
                phone,
                BaseConstance.user_app_token,
                code,
                BaseConstance.appId ?: "",
                sign
            )
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        if (info.len == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        if (info.res == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            // This decodes the same way as transferLogin, so any change to the reply format must
            // be made in all three methods.
            val decode = LYSDKLayoutTool.d(info.res, info.len!!.toInt())
            if (decode == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    info.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$info")
            BaseConstance.loggerManager?.showLoggerI("b=========>$decode")
            val jsonObject = JSONObject(decode!!)
            val errno = jsonObject.optInt("errno")
            val errInfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            var dataInfo: Any? = data
            BaseConstance.loggerManager?.showLoggerI("data=========>$data")
            if (dataInfo !is UserAuth) {
                dataInfo = if (!data.isNullOrBlank() && isJson(data)) {
                    Gson().fromJson(data, UserAuth::class.java)
                } else {
                    null
                }
            }
            val response = ApiResponse<UserAuth>()
            response.code = errno
            response.message = errInfo
            response.data = dataInfo as UserAuth?
            if (response.code == null || response.code != 200) {
                // The reported details include this path's saved map from AppPrefsUtils and the
                // string form of data, which reads "null" when parsing gave nothing.
                GamerCenterUtils.reportError(
                    true,
                    2,
                    response.code,
                    response.message,
                    response.data.toString(),
                    AppPrefsUtils.getMap(url)
                )
            }
            handleHttpOk(response)
        } catch (e: Exception) {
            // Every failure after the reply arrives comes out as an error response, so the method
            // never throws to its caller.
            handleHttpError(Throwable(e))
        }
    }

    /*
     * Runs the phone login, guest play-time sync and guest quick-registration requests and turns each
     * reply into an ApiResponse. Every method takes the same path: call the LoginApiFactory service,
     * return handleHttpError if that call throws or the reply lacks len or res, pass res and len to
     * LYSDKLayoutTool.d, read errno, errinfo and data from the resulting JSON, and hand the wrapped
     * ApiResponse to handleHttpOk. Any code other than 200 is reported through GamerCenterUtils along
     * with the map stored for that endpoint path. One shared instance is reached through instance().
     */
     /**
      * Sends phone and code with the stored user_app_token and returns the reply's data field as a
      * plain string.
      */
     suspend fun loginWithPhone(
        phone: String,
        code: String
    ): ApiResponse<String> {
        // Request failures are caught here and returned at once, so the later catch only covers
        // decoding and parsing.
        val baseEncryption =
            try {
                LoginApiFactory.service().phoneLogin(
                    phone,
                    code,
                    BaseConstance.user_app_token
                )
            } catch (throwable: Throwable) {
                return handleHttpError(throwable)
            }
        val len = baseEncryption.len
        val res = baseEncryption.res
        // The decoding step needs both fields; if either is missing the method stops with a "data
        // is null" error before any parsing.
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // The payload is encrypted; decode it with the length the server sent
            var json: String? = LYSDKLayoutTool.d(res, len.toInt())
            // Only a report is made here and execution goes on; JSONObject then throws on the null
            // text, and the catch below turns that into an error response.
            if (json == null) {
                GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                //解密失败 也是没法走下去
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
            BaseConstance.loggerManager?.showLoggerI("b=========>$json")
            val logApiResponse = JSONObject(json)
            // optInt gives 0 when errno is missing or not numeric, so such a reply fails the 200
            // check below.
            val errno = logApiResponse.optInt("errno")
            val message = logApiResponse.optString("errinfo")
            // optString gives "" when data is missing; because the value is already a String, the
            // first branch below returns it unchanged. Example:
            // {"errno":200,"errinfo":"ok","data":"abc"} gives code 200, message "ok" and data
            // "abc".
            val data = logApiResponse.optString("data")
            val logData: Any? = data
            BaseConstance.loggerManager?.showLoggerI("data=========>$data")
            val dataTran = if (logData is String) {
                logData
            } else if (!data.isBlank() && isJson(data)) {
                Gson().fromJson(data, String::class.java)
            } else null
            val apiResponse = ApiResponse<String>().apply {
                this.code = errno
                this.message = message
                this.data = dataTran
            }
            // Any code other than 200, including 0 from a missing errno, is reported with the map
            // stored under "/account/phone"; apiResponse.data.toString() yields "null" for null
            // data. The response still goes to handleHttpOk afterwards.
            if (apiResponse.code == null || apiResponse.code != 200) {
                GamerCenterUtils.reportError(
                    true, 2, apiResponse.code, apiResponse.message, apiResponse.data.toString(),
                    AppPrefsUtils.getMap("/account/phone")
                )
            }
            handleHttpOk(apiResponse)
        } catch (e: Exception) {
            // Wraps decode and parse exceptions so that every failure leaves through
            // handleHttpError.
            handleHttpError(Throwable(e))
        }
    }

    /**
     * Sends the token and remaining time, and parses the data field into a SyncTimeModel.
     */
    suspend fun syncGuestPlayTime(token: String, leftTime: Long): ApiResponse<SyncTimeModel> {
        val baseEncryption =
            try {
                LoginApiFactory.service().syncGuestPlayTime(
                    token,
                    leftTime)
            } catch (throwable: Throwable) {
                return handleHttpError(throwable)
            }
        val len = baseEncryption.len
        val res = baseEncryption.res
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            var json: String? = LYSDKLayoutTool.d(res, len.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                //解密失败 也是没法走下去
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
            BaseConstance.loggerManager?.showLoggerI("b=========>$json")
            val logApiResponse = JSONObject(json)
            val code = logApiResponse.optInt("errno")
            val message = logApiResponse.optString("errinfo")
            val data = logApiResponse.optString("data")
            val logData: Any? = data
            BaseConstance.loggerManager?.showLoggerI("data=========>$data")
            // Because data arrives as a String, the model is built by the Gson branch, which needs
            // non-blank text that isJson accepts; an empty data field gives a response with null
            // data but the same code and message.
            val dataTran = if (logData is SyncTimeModel) {
                logData
            } else if (!data.isBlank() && isJson(data)) {
                Gson().fromJson(data, SyncTimeModel::class.java)
            } else null
            val apiResponse = ApiResponse<SyncTimeModel>().apply {
                this.code = code
                this.message = message
                this.data = dataTran
            }
            // Reported the same way as login failures, keyed by "/account/sync/play/guest".
            if (apiResponse.code == null || apiResponse.code != 200) {
                GamerCenterUtils.reportError(
                    true, 2, apiResponse.code, apiResponse.message, apiResponse.data.toString(),
                    AppPrefsUtils.getMap("/account/sync/play/guest")
                )
            }
            handleHttpOk(apiResponse)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }
    }

    /**
     * Takes no arguments: appId (empty string when null), sid and the guest id are read from
     * shared state, so they must be set before this is called.
     */
    suspend fun quickRegister(): ApiResponse<CheckGuest> {
        val baseEncryption =
            try {
                LoginApiFactory.service().guestQuickRegister(
                    BaseConstance.appId ?: "",
                    BaseConstance.sid,
                    LYSDKUtils.getGuestId(),
                    "201512"
                )
            } catch (throwable: Throwable) {
                return handleHttpError(throwable)
            }
        val len = baseEncryption.len
        val res = baseEncryption.res
        if (len == null || res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            var json: String? = LYSDKLayoutTool.d(res, len.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                //解密失败 也是没法走下去
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
            BaseConstance.loggerManager?.showLoggerI("b=========>$json")
            val logApiResponse = JSONObject(json)
            val code = logApiResponse.optInt("errno")
            val message = logApiResponse.optString("errinfo")
            val data = logApiResponse.optString("data")
            val logData: Any? = data
            BaseConstance.loggerManager?.showLoggerI("data=========>$data")
            // Non-blank JSON in data is parsed into CheckGuest; blank or non-JSON text leaves data
            // null while code and message are kept.
            val dataTran = if (logData is CheckGuest) {
                logData
            } else if (!data.isBlank() && isJson(data)) {
                Gson().fromJson(data, CheckGuest::class.java)
            } else null
            val apiResponse = ApiResponse<CheckGuest>().apply {
                this.code = code
                this.message = message
                this.data = dataTran
            }
            // Failures are reported with the map stored under "/api/user/newquickReg".
            if (apiResponse.code == null || apiResponse.code != 200) {
                GamerCenterUtils.reportError(
                    true, 2, apiResponse.code, apiResponse.message, apiResponse.data.toString(),
                    AppPrefsUtils.getMap("/api/user/newquickReg")
                )
            }
            handleHttpOk(apiResponse)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }
    }

    /*
     * Sends three account requests (a guest email code, a play-time sync and a guest email binding)
     * through LoginApiClient.service and turns each encrypted reply into a typed ApiResponse. Every
     * method follows the same path: runCatching around the call, a check that len and res are present,
     * decoding res with LYSDKLayoutTool.d, reading errno, errinfo and data from the decoded JSON, and
     * converting data to the target type. A non-200 errno is reported through GamerCenterUtils before
     * the result goes to handleHttpOk from BaseRepository. Transport failures, missing fields and
     * parse exceptions all end in handleHttpError. Shared values such as appId, sid, user_app_token
     * and loggerManager are read from BaseConstance at call time.
     */
    /**
     * Null verifyToken, verifyCode and BaseConstance.appId are sent as empty strings, so the
     * service always receives non-null values; the fourth argument is always "0".
     */
    suspend fun sendGuestEmailCode(
        mail: String,
        verifyToken: String?,
        verifyCode: String?
    ): ApiResponse<String> {
        // Never sent to the server; it is only the key passed to AppPrefsUtils.getMap when a
        // non-200 reply is reported.
        val interfaceUrl = "/v2/account/guest/email-code"
        // Any exception from the suspending call ends up in the Result, so this method returns a
        // failure response instead of throwing.
        val response = runCatching {
            LoginApiClient.service.requestGuestEmailCode(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                mail,
                "0",
                LanguageUtils.getLang(),
                verifyToken ?: "",
                verifyCode ?: ""
            )
        }

        return if (response.isSuccess)    {
            val baseEncryption: BaseEncryption = response.getOrThrow()
            val len = baseEncryption.len
            val res = baseEncryption.res
            // Both len and res must be present; if either is missing, the reply goes straight to
            // handleHttpError without any decoding.
            if (len != null && res != null) {
                try {
                    // The response body is encrypted and has to be decoded before parsing
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    // A null decode result is only reported with type 4 and execution goes on. The
                    // JSONObject constructor then throws on the null, and the catch below turns
                    // that into handleHttpError.
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    // The opt getters never throw on missing keys. A missing errno becomes 0, and
                    // missing errinfo or data become "". For example,
                    // {"errno":200,"errinfo":"ok","data":"abc"} gives code 200, message "ok" and
                    // data "abc".
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    var dataEntity: Any? = data

                    BaseConstance.loggerManager?.showLoggerI("data=========>${data}")

                    // optString always returns a String, so this branch never runs here. The raw
                    // data text, including "", becomes the payload.
                    if(dataEntity !is String){
                        dataEntity = if(!data.isNullOrBlank() && isJson(data)){
                            Gson().fromJson(data, String::class.java)
                        }else{
                            null
                        }
                    }

                    val baseReturn = ApiResponse<String>().apply {
                        code = errno
                        message = errinfo
                        this.data = dataEntity as String?
                    }

                    // Only errno 200 skips the report. Any other value, such as 403 or the 0 from
                    // a missing errno, is sent with type 2 along with the stored request map. The
                    // response is still passed to handleHttpOk in both cases.
                    if(baseReturn.code == null || baseReturn.code != 200){
                        GamerCenterUtils.reportError(true, 2, baseReturn.code, baseReturn.message, baseReturn.data.toString(),
                            AppPrefsUtils.getMap(interfaceUrl)
                        )
                    }

                    handleHttpOk(baseReturn)

                }catch (e: Exception){
                    // Decoding, JSON parsing, Gson conversion and the cast all fail into this one
                    // handler.
                    handleHttpError(Throwable(e))
                }
            } else {
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            val exceptionOrNull = response.exceptionOrNull()
            // When the call failed, its exception is handed to handleHttpError; the elvis fallback
            // produces ApiFailedResponse with code -1000 and an empty message only if no exception
            // is present.
            exceptionOrNull?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse<String>(-1000, "")
        }

    }

    /**
     * Sends only the caller's token and leftTime and uses no BaseConstance values; the reply's
     * data is parsed as a SyncTimeModel.
     */
    suspend fun syncPlayTime(
        token: String,
        leftTime: Long,
    ): ApiResponse<SyncTimeModel> {
        val interfaceUrl = "/account/sync/play"
        val response = runCatching {
            LoginApiClient.service.postSyncPlay(
                token,
                leftTime
            )
        }

        return if (response.isSuccess)    {
            val baseEncryption: BaseEncryption = response.getOrThrow()
            val len = baseEncryption.len
            val res = baseEncryption.res
            if (len != null && res != null) {
                try {
                    // The response body is encrypted and has to be decoded before parsing
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    var dataEntity: Any? = data

                    BaseConstance.loggerManager?.showLoggerI("data=========>${data}")

                    // data is never a SyncTimeModel at this point, so Gson always decides. A blank
                    // data, or text that isJson rejects, gives a null payload, while a JSON object
                    // string is mapped onto SyncTimeModel.
                    if(dataEntity !is SyncTimeModel){
                        dataEntity = if(!data.isNullOrBlank() && isJson(data)){
                            Gson().fromJson(data, SyncTimeModel::class.java)
                        }else{
                            null
                        }
                    }

                    val baseReturn = ApiResponse<SyncTimeModel>().apply {
                        code = errno
                        message = errinfo
                        this.data = dataEntity as SyncTimeModel?
                    }

                    // When the payload is null, baseReturn.data.toString() produces the text
                    // "null" in the report rather than throwing.
                    if(baseReturn.code == null || baseReturn.code != 200){
                        GamerCenterUtils.reportError(true, 2, baseReturn.code, baseReturn.message, baseReturn.data.toString(),
                            AppPrefsUtils.getMap(interfaceUrl)
                        )
                    }

                    handleHttpOk(baseReturn)

                }catch (e: Exception){
                    handleHttpError(Throwable(e))
                }
            } else {
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            val exceptionOrNull = response.exceptionOrNull()
            exceptionOrNull?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse<SyncTimeModel>(-1000, "")
        }

    }

    /**
     * Unlike sendGuestEmailCode, verifyToken and verifyCode are passed on unchanged, so they may
     * reach the service as null. sid and user_app_token are read from BaseConstance when the call
     * is made.
     */
    suspend fun bindGuestEmail(
        email: String,
        code: String,
        password: String,
        verifyToken: String?,
        verifyCode: String?
    ): ApiResponse<UserAuth> {
        val interfaceUrl = "/account/guest/email"
        val response = runCatching {
            LoginApiClient.service.postGuestEmail(
                email,
                BaseConstance.sid,
                BaseConstance.user_app_token,
                code,
                password,
                verifyToken,
                verifyCode
            )
        }

        return if (response.isSuccess)    {
            val baseEncryption: BaseEncryption = response.getOrThrow()
            val len = baseEncryption.len
            val res = baseEncryption.res
            if (len != null && res != null) {
                try {
                    // The response body is encrypted and has to be decoded before parsing
                    val json = LYSDKLayoutTool.d(res, len.toInt())
                    if (json == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$json")

                    val jsonObject = JSONObject(json)
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")
                    var dataEntity: Any? = data

                    BaseConstance.loggerManager?.showLoggerI("data=========>${data}")

                    // As in syncPlayTime, the UserAuth payload is null unless data is non-blank
                    // and passes isJson.
                    if(dataEntity !is UserAuth){
                        dataEntity = if(!data.isNullOrBlank() && isJson(data)){
                            Gson().fromJson(data, UserAuth::class.java)
                        }else{
                            null
                        }
                    }

                    val baseReturn = ApiResponse<UserAuth>().apply {
                        this.code = errno
                        message = errinfo
                        this.data = dataEntity as UserAuth?
                    }

                    // The same errno rule applies here: only 200 avoids the type 2 report keyed by
                    // "/account/guest/email".
                    if(baseReturn.code == null || baseReturn.code != 200){
                        GamerCenterUtils.reportError(true, 2, baseReturn.code, baseReturn.message, baseReturn.data.toString(),
                            AppPrefsUtils.getMap(interfaceUrl)
                        )
                    }

                    handleHttpOk(baseReturn)

                }catch (e: Exception){
                    handleHttpError(Throwable(e))
                }
            } else {
                // A reply with no len or res is treated as a failure by wrapping a
                // NullPointerException with "data is null" for handleHttpError.
                handleHttpError(Throwable(NullPointerException("data is null")))
            }
        } else {
            val exceptionOrNull = response.exceptionOrNull()
            exceptionOrNull?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse<UserAuth>(-1000, "")
        }

    }

    /**
     * SYNCHRONIZED lazy creation means concurrent first calls to instance still build exactly one
     * LoginRepository. Every accessor spelling the callers use hands out this one repository.
     */
    companion object {
        /**
         * These constants are used only as keys for AppPrefsUtils.getMap when a non-200 reply is
         * reported.
         */
        private const val PATH_OAUTH_TOKEN = "/v2/oauth/token"
        private const val PATH_REGISTER_EMAIL = "/register/email"
        private const val PATH_VERIFY_USERNAME = "/api/verifyUsername"

        private val repository: Lazy<LoginRepository> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LoginRepository()
        }

        val instance: LoginRepository by repository

        fun instanceLazy(): Lazy<LoginRepository> = repository

        fun instance() = repository.value

        @JvmName("getInstanceCompat")
        fun getInstance(): LoginRepository {
            return repository.value
        }
    }
}

/**
 * Failure of the password login (accountLogin): the loading dialog closes, and the account and
 * password stay in the login state for the page.
 */
internal class AccountSaveCallback(private val account: String, private val password: String) :
    suspend (Int, String?) -> Unit {
    override suspend fun invoke(code: Int, message: String?) {
        UiUtils.dialog.dismiss()
        LoginState.accountName = account
        LoginState.accountToken = password
    }
}

/**
 * Success of the password login: the tokens are kept, the account, its password and login type
 * (3 e-mail, 1 account) go to the login state, then the account's details finish the login.
 */
internal class AccountSyncCallback(private val password: String, private val account: String, isRoot: Boolean) :
    suspend (UserAuth) -> Unit {
    override suspend fun invoke(auth: UserAuth) {
        BaseConstance.user_app_token = auth.access_token
        BaseConstance.user_app_session = auth.app_session
        LoginState.accountName = account
        LoginState.accountToken = password
        LoginState.loginType = if (VerifyUtils.isMail(account)) 3 else 1
        LoginManager.getUserDetailInfo(UserType.TYPE_USER_NORMAL)
    }
}
