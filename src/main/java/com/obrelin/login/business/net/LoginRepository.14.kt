/*
 * Wraps login-related network calls and converts each raw reply into a typed ApiResponse. Every
 * method follows the same path: call LoginApiClient, stop with handleHttpError if the call throws
 * or the reply lacks len or res, turn res and len into a string with LYSDKLayoutTool.d, read
 * errno, errinfo and data from that JSON, and parse data with Gson. Any code other than 200 is
 * sent to GamerCenterUtils.reportError before the response goes to handleHttpOk, and any exception
 * during parsing goes to handleHttpError.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.bean.GuestPlayTime
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Inherits handleHttpError, handleHttpOk, isJson and instanceLazy from BaseRepository, and every
 * method depends on them for its result.
 */
class LoginRepository : BaseRepository() {

    companion object {
        // Shared repository instance, created lazily.
        fun instance(): LoginRepository {
            // Every caller gets the same object, because the lazy holder builds it on the first
            // call and returns it afterwards.
            return instanceLazy().value
        }
    }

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
}
