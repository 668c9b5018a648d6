/*
 * Runs three login-service calls (real-name query, config fetch and password reset by email) and
 * turns each raw reply into an ApiResponse. Each method follows the same path. It makes the
 * network call, checks that the reply has both len and res, and passes them to LYSDKLayoutTool.d.
 * It then parses the result as JSON with errno, errinfo and data fields. Thrown exceptions end in
 * handleHttpError. Parsed replies end in handleHttpOk, and any code other than 200 is first
 * reported through GamerCenterUtils with the endpoint's map from AppPrefsUtils.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.bean.RealName
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

// A repository that runs the login-service requests and turns their encrypted
// replies into ApiResponse values.
open class LoginRepository : BaseRepository() {

    companion object {
        /**
         * One shared repository, built on first access; Kotlin's default lazy makes that first
         * construction synchronized.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }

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
}
