/*
 * Performs three login-related network calls through LoginApiClient.service inside runCatching:
 * password login, the remaining play-time query and the guest email-code check. Each reply carries
 * an encoded body in res with its length in len. The body goes through LYSDKLayoutTool.d, is
 * parsed as JSON into errno, errinfo and data, and is wrapped in an ApiResponse. An errno other
 * than 200 is reported through GamerCenterUtils with the prefs map stored under the request path,
 * but it still goes to handleHttpOk, while thrown exceptions and missing fields go to
 * handleHttpError. Password login hands its response to account callbacks instead of returning it.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.bean.ChildPlayTime
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Extends BaseRepository, which provides handleHttpOk, handleHttpError and isJson; the class keeps
 * no state of its own, so calls share only the global BaseConstance values.
 */
class LoginRepository : BaseRepository() {

    companion object {
        /**
         * by lazy builds the single repository on first access, using Kotlin's default
         * synchronized initialisation so that concurrent first calls still get one instance.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }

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
                    val b = LYSDKLayoutTool.d(responseRes.res, Integer.parseInt(responseRes.len))
                    // A null decode result is only reported and does not stop the flow; any
                    // exception from the JSONObject construction below lands in the catch.
                    if (b == null) {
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
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val obj = JSONObject(b)
                    // optInt yields 0 when errno is absent or not numeric, so code is never null
                    // here, and a missing errno counts as a failure at the 200 check.
                    val code = obj.optInt("errno")
                    val message = obj.optString("errinfo")
                    // optString gives "" when data is absent, and the JSON text when data holds an
                    // object; that text is what Gson parses below.
                    val s = obj.optString("data")
                    var data: UserAuth? = s as? UserAuth
                    BaseConstance.loggerManager?.showLoggerI("data=========>$s")
                    if (data == null) {
                        // Only non-blank text that isJson accepts is parsed; for example
                        // {"errno":200,"errinfo":"ok"} yields code 200, message "ok" and data
                        // null.
                        if (s.isNotBlank() && isJson(s)) {
                            data = Gson().fromJson(s, UserAuth::class.java)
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
                    val b = LYSDKLayoutTool.d(responseRes.res, Integer.parseInt(responseRes.len))
                    if (b == null) {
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
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val obj = JSONObject(b)
                    val code = obj.optInt("errno")
                    val message = obj.optString("errinfo")
                    val s = obj.optString("data")
                    // ChildPlayTime is filled only through the Gson branch, when data is non-blank
                    // JSON.
                    var data: ChildPlayTime? = s as? ChildPlayTime
                    BaseConstance.loggerManager?.showLoggerI("data=========>$s")
                    if (data == null) {
                        if (s.isNotBlank() && isJson(s)) {
                            data = Gson().fromJson(s, ChildPlayTime::class.java)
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
                    val b = LYSDKLayoutTool.d(responseRes.res, Integer.parseInt(responseRes.len))
                    if (b == null) {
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
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val obj = JSONObject(b)
                    val code = obj.optInt("errno")
                    val message = obj.optString("errinfo")
                    val s = obj.optString("data")
                    // s is already a String, so data holds the raw data text, which is empty when
                    // the field is absent.
                    var data: String? = s as? String
                    BaseConstance.loggerManager?.showLoggerI("data=========>$s")
                    if (data == null) {
                        if (s.isNotBlank() && isJson(s)) {
                            data = Gson().fromJson(s, String::class.java)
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
}
