/*
 * Three suspend calls hit login endpoints through the service from LoginApiProvider and turn each
 * reply into an ApiResponse. Every call takes the same path: a thrown request error goes straight
 * to handleHttpError. Missing len or res becomes a "data is null" error. Otherwise res and len go
 * through LYSDKLayoutTool.d, and the result is read as JSON with errno, errinfo and data fields,
 * with data mapped to the target type. Any code other than 200 is reported through
 * GamerCenterUtils before handleHttpOk wraps the response. App id, sid, token and logger are read
 * from BaseConstance.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Open so it can be subclassed; all request and response handling helpers come from
 * BaseRepository.
 */
open class LoginRepository : BaseRepository() {

    companion object {
        /**
         * Returns the value of the lazy holder from BaseRepository's instanceLazy(), so callers
         * share that instance instead of constructing their own.
         */
        fun instance(): LoginRepository = instanceLazy().value
    }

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

}
