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
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.business.bean.SyncTimeModel
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

open class LoginRepository : BaseRepository() {

    companion object {
        /**
         * Built lazily on first access and then reused, so every caller shares one
         * LoginRepository.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }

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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    // A null decode result is only reported with type 4 and execution goes on. The
                    // JSONObject constructor then throws on the null, and the catch below turns
                    // that into handleHttpError.
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jsonObject = JSONObject(b)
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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jsonObject = JSONObject(b)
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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", baseEncryption.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$baseEncryption")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jsonObject = JSONObject(b)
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
}
