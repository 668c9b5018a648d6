/*
 * Runs the phone login, guest play-time sync and guest quick-registration requests and turns each
 * reply into an ApiResponse. Every method takes the same path: call the LoginApiFactory service,
 * return handleHttpError if that call throws or the reply lacks len or res, pass res and len to
 * LYSDKLayoutTool.d, read errno, errinfo and data from the resulting JSON, and hand the wrapped
 * ApiResponse to handleHttpOk. Any code other than 200 is reported through GamerCenterUtils along
 * with the map stored for that endpoint path. One shared instance is reached through instance().
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.bean.CheckGuest
import com.obrelin.login.business.bean.SyncTimeModel
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

class LoginRepository :
    BaseRepository() {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls to instance() still
         * build a single LoginRepository.
         */
        private val repository: Lazy<LoginRepository> = lazy {
            LoginRepository()
        }

        fun instance() = repository.value
    }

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
            var s: String? = LYSDKLayoutTool.d(res, len.toInt())
            // Only a report is made here and execution goes on; JSONObject then throws on the null
            // text, and the catch below turns that into an error response.
            if (s == null) {
                GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                //解密失败 也是没法走下去
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
            BaseConstance.loggerManager?.showLoggerI("b=========>$s")
            val logApiResponse = JSONObject(s)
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
    suspend fun syncPlayTime(token: String, leftTime: Long): ApiResponse<SyncTimeModel> {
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
            var s: String? = LYSDKLayoutTool.d(res, len.toInt())
            if (s == null) {
                GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                //解密失败 也是没法走下去
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
            BaseConstance.loggerManager?.showLoggerI("b=========>$s")
            val logApiResponse = JSONObject(s)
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
                    LYSDKUtils.guestId,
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
            var s: String? = LYSDKLayoutTool.d(res, len.toInt())
            if (s == null) {
                GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                //解密失败 也是没法走下去
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
            BaseConstance.loggerManager?.showLoggerI("b=========>$s")
            val logApiResponse = JSONObject(s)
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

}
