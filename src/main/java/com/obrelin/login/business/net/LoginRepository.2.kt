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
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.login.business.bean.LYReportModel
import com.obrelin.login.business.bean.TimeEntity
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Holds no state of its own; app id, sid, tokens and user type are read from BaseConstance and
 * ProviderConstant on every call.
 */
open class LoginRepository : BaseRepository() {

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
        val error = info.len
        val data = info.res
        // Both fields are required, so a reply missing either counts as an error even though the
        // HTTP call itself returned.
        if (error == null || data == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // 解密响应内容
            val b = LYSDKLayoutTool.d(data, error.toInt())
            // A null result is reported with kind 4 and the raw res, but processing goes on, so
            // the JSON step below decides the outcome and any exception it throws is handled by
            // the catch block.
            if (b == null) {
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
            BaseConstance.loggerManager?.showLoggerI("b=========>$b")
            val jsonObject = JSONObject(b)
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
            val data2 = ApiResponse<LoginSucceedData>()
            data2.code = errno
            data2.message = errinfo
            data2.data = data as? LoginSucceedData
            // Any code other than 200 is reported with kind 2, including a missing errno read as
            // 0; the response is still returned afterwards.
            if (data2.code != 200) {
                GamerCenterUtils.reportError(
                    true,
                    2,
                    data2.code,
                    data2.message,
                    data2.data.toString(),
                    AppPrefsUtils.getMap(path)
                )
            }
            // Success and non-200 codes both leave through handleHttpOk, so callers must check the
            // code rather than rely on the response type.
            handleHttpOk(data2)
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
        val error = info.len
        val data = info.res
        if (error == null || data == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // 解密响应内容
            val b = LYSDKLayoutTool.d(data, error.toInt())
            if (b == null) {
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
            BaseConstance.loggerManager?.showLoggerI("b=========>$b")
            val jsonObject = JSONObject(b)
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
            val data2 = ApiResponse<LoginSucceedData>()
            data2.code = errno
            data2.message = errinfo
            data2.data = data as? LoginSucceedData
            if (data2.code != 200) {
                GamerCenterUtils.reportError(
                    true,
                    2,
                    data2.code,
                    data2.message,
                    data2.data.toString(),
                    AppPrefsUtils.getMap(path)
                )
            }
            handleHttpOk(data2)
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
        val error = info.len
        val data = info.res
        if (error == null || data == null) {
            return handleHttpError(Throwable(NullPointerException("data is null")))
        }
        return try {
            // 解密响应内容
            val b = LYSDKLayoutTool.d(data, error.toInt())
            if (b == null) {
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
            BaseConstance.loggerManager?.showLoggerI("b=========>$b")
            val jsonObject = JSONObject(b)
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
            val data2 = ApiResponse<LYReportModel>()
            data2.code = errno
            data2.message = errinfo
            data2.data = data as? LYReportModel
            if (data2.code != 200) {
                GamerCenterUtils.reportError(
                    true,
                    2,
                    data2.code,
                    data2.message,
                    data2.data.toString(),
                    AppPrefsUtils.getMap(path)
                )
            }
            handleHttpOk(data2)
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

    companion object {
        /**
         * 单例
         */
        val instance: LoginRepository by lazy {
            // Built on first access; lazy's default synchronized mode gives concurrent first
            // callers the same instance.
            LoginRepository()
        }
    }

}
