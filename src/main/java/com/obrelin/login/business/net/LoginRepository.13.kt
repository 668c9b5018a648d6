/*
 * Wraps three login endpoints (account recovery, OAuth SMS code sending and bind-phone SMS code
 * sending) as suspend calls that return ApiResponse. Each method takes the same path: it calls
 * LoginApiClient inside runCatching and requires both len and res on the result. It then decodes
 * res with LYSDKLayoutTool.d, parses the JSON envelope and hands the filled response to
 * handleHttpOk from BaseRepository. Transport exceptions, a missing len or res, and any exception
 * while decoding or parsing all go to handleHttpError instead. Callers share the lazily created
 * instance in the companion object.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.login.business.bean.Recover
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

// Responses arrive encrypted: each request decodes the payload and maps errno/errinfo/data
// onto an ApiResponse, reporting decode failures and non-200 codes.
open class LoginRepository : BaseRepository() {
    companion object{
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first callers still get the same
         * single instance.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }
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

}
