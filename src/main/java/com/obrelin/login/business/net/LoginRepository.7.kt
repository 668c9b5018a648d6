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
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

// Login requests: each call asks the remote API, decrypts the encrypted reply
// and turns it into an ApiResponse.
class LoginRepository : BaseRepository() {

    companion object {
        /**
         * The lazy delegate creates the repository on first access and is synchronized by default,
         * so all callers share one instance.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }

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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseResponse.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseResponse")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    // Any exception from here on, such as b not being valid JSON, is caught below
                    // and sent to handleHttpError.
                    val j = JSONObject(b)
                    // optInt gives 0 when errno is missing or not a number, so such a reply counts
                    // as non-200 and is reported.
                    val code = j.optInt("errno")
                    val message = j.optString("errinfo")
                    // optString gives an empty string when data is absent, and the object's JSON
                    // text when data holds a nested object.
                    val dataString = j.optString("data")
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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseResponse.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseResponse")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val j = JSONObject(b)
                    val code = j.optInt("errno")
                    val message = j.optString("errinfo")
                    val dataString = j.optString("data")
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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseResponse.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseResponse")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")
                    val j = JSONObject(b)
                    val code = j.optInt("errno")
                    val message = j.optString("errinfo")
                    val dataString = j.optString("data")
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

}
