/*
 * Runs the login network calls on LoginApiClient.api, each wrapped in runCatching so transport
 * failures become values instead of thrown exceptions. Every response carries a res payload and a
 * len, and both must be present before LYSDKLayoutTool is called on them. smsLogin and
 * oauthSession read errno, errinfo and data from the resulting JSON into an ApiResponse. They
 * report any non-200 code through GamerCenterUtils and pass the result to BaseRepository's
 * handleHttpOk or handleHttpError. checkKeys instead returns the Boolean from LYSDKLayoutTool.a,
 * or false on any gap or failure.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.Base64
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

open class LoginRepository : BaseRepository(){
    companion object{
        /**
         * Built on first access and reused afterwards, though the constructor stays public.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }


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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    // A null result is reported with type 4, but parsing still goes ahead.
                    // Whatever JSONObject throws is caught below and becomes handleHttpError.
                    if (b == null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jb = JSONObject(b)
                    val code = jb.optInt("errno")
                    val message = jb.optString("errinfo")
                    val data = jb.optString("data")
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
                    val b = LYSDKLayoutTool.d(res, len.toInt())
                    if (b==null) {
                        GamerCenterUtils.reportError(true, 4, 0, "decode error", info.res, null)
                    }
                    BaseConstance.loggerManager?.showLoggerI("info=========>$info")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jb = JSONObject(b)
                    val code = jb.optInt("errno")
                    val message = jb.optString("errinfo")
                    val data = jb.optString("data")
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

        // The response is processed with empty ok and field handlers, and nothing is returned to
        // the caller.
        response.requestNetHelper(
            ok = {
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
}
