/*
 * Sends three password-recovery requests through LoginApiClient.service and turns each reply into
 * an ApiResponse<String?>: checking a security-question answer, resetting the password with that
 * answer, and resetting it with a phone code. All three methods take the same steps. They call the
 * service with the app id and sid from BaseConstance, and require the reply's len and res. They
 * pass those to LYSDKLayoutTool.d and read errno, errinfo and data from the resulting JSON. A
 * non-200 code is reported through GamerCenterUtils before the result goes to handleHttpOk.
 * Failures along the way go to handleHttpError instead of being thrown.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

open class LoginRepository : BaseRepository() {
    companion object {
        /**
         * Created on first access; Kotlin's lazy is synchronized by default, so concurrent first
         * callers share one repository.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }

    /**
     * 验证密保问题答案
     */
    suspend fun verifyQuestionAnswer(
        username: String, answer: String
    ) : ApiResponse<String?> {
        // Passed to AppPrefsUtils.getMap when a non-200 code is reported, so the report is tied to
        // this endpoint's path.
        val path = "/api/verifyQuestionAnswer"

        // The service call has its own try, so a failed request returns through handleHttpError
        // before any field of the reply is read.
        val apiResponse = try {
            val info = LoginApiClient.service.verifyQuestionAnswer(BaseConstance.getAppId()?:"", BaseConstance.getSid(), username, answer)
            info
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        // Both len and res must be present; a missing one returns early with a
        // NullPointerException, and LYSDKLayoutTool.d is never called.
        val data = apiResponse.len ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        val res = apiResponse.res ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            // The JSON text comes from LYSDKLayoutTool.d applied to res and len as an Int;
            // anything thrown from here up to handleHttpOk lands in the catch below.
            val json = LYSDKLayoutTool.d(res,data.toInt())
            if (json == null) {
                // A null result is reported with type 4, code 0 and the raw res, but the method
                // does not return here, so the parse that follows decides the outcome.
                GamerCenterUtils.reportError(true,4,0,"decode error",apiResponse.res,null)
            }

            BaseConstance.getLoggerManager()?.showLoggerI("info=========>$apiResponse")
            BaseConstance.getLoggerManager()?.showLoggerI("b=========>$json")

            val jsonObject = JSONObject(json)
            // optInt and optString do not throw on missing keys: absent errno gives 0 and absent
            // errinfo or data gives an empty string, so a reply without errno counts as a non-200
            // failure.
            val code = jsonObject.optInt("errno")
            val msg = jsonObject.optString("errinfo")
            val orgData = jsonObject.optString("data")
            var data: Any? = orgData
            BaseConstance.getLoggerManager()?.showLoggerI("data=========>$orgData")
            if (data !is String) {
                data = if (orgData.isNotBlank() && orgData.isJson()) {
                    Gson().fromJson(orgData, String::class.java)
                } else {
                    null
                }
            }

            val ret = ApiResponse<String>()
            ret.code = code
            ret.message = msg
            ret.data = data as String?
            if (ret.code != 200) {
                // Any code other than 200 is reported with type 2; for example errno 1001 with no
                // data sends 1001, the errinfo text, an empty data string and this path's map.
                GamerCenterUtils.reportError(true, 2, ret.code, ret.message, "${ret.data}", AppPrefsUtils.getMap(path))
            }
            // Server-reported failures also go through handleHttpOk; only exceptions take
            // handleHttpError.
            handleHttpOk(ret)
        } catch (e: Exception) {
            // Wrapping keeps the caught exception as the cause.
            handleHttpError(Throwable(e))
        }

    }

    /**
     * 通过密保问题重新设置账号密码
     */
    suspend fun resetPwdByQuestion(
        username: String,
        answer: String, password:String
    ) : ApiResponse<String?> {
        // Reports from this method carry the question-based reset path.
        val path = "/api/resetpwdByquestion"

        val apiResponse = try {
            // The answer goes with the new password so the server can check the answer in the same
            // request as the reset.
            val info = LoginApiClient.service.resetPwdByQuestion(BaseConstance.getAppId()?:"", BaseConstance.getSid(), username, answer, password)
            info
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        val data = apiResponse.len ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        val res = apiResponse.res ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            val json = LYSDKLayoutTool.d(res,data.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(true,4,0,"decode error",apiResponse.res,null)
            }

            BaseConstance.getLoggerManager()?.showLoggerI("info=========>$apiResponse")
            BaseConstance.getLoggerManager()?.showLoggerI("b=========>$json")

            val jsonObject = JSONObject(json)
            val code = jsonObject.optInt("errno")
            val msg = jsonObject.optString("errinfo")
            val orgData = jsonObject.optString("data")
            var data: Any? = orgData
            BaseConstance.getLoggerManager()?.showLoggerI("data=========>$orgData")
            if (data !is String) {
                data = if (orgData.isNotBlank() && orgData.isJson()) {
                    Gson().fromJson(orgData, String::class.java)
                } else {
                    null
                }
            }

            val ret = ApiResponse<String>()
            ret.code = code
            ret.message = msg
            ret.data = data as String?
            if (ret.code != 200) {
                // As in verifyQuestionAnswer, errno 0 from a reply without that key is also
                // reported here.
                GamerCenterUtils.reportError(true, 2, ret.code, ret.message, "${ret.data}", AppPrefsUtils.getMap(path))
            }
            handleHttpOk(ret)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }

    }

    /**
     * 重置密码
     */
    suspend fun resetPwd(
        phone: String, code: String, password: String
    ) : ApiResponse<String?> {
        val path = "/V201601/User/resetpwd"

        val apiResponse = try {
            // The code parameter is the phone code; inside the next try a local code read from
            // errno shadows it, so ret.code always holds the server's errno.
            val info = LoginApiClient.service.resetPwd(BaseConstance.getAppId()?:"", BaseConstance.getSid(), phone, code, password)
            info
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        val data = apiResponse.len ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        val res = apiResponse.res ?: return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            val json = LYSDKLayoutTool.d(res,data.toInt())
            if (json == null) {
                GamerCenterUtils.reportError(true,4,0,"decode error",apiResponse.res,null)
            }

            BaseConstance.getLoggerManager()?.showLoggerI("info=========>$apiResponse")
            BaseConstance.getLoggerManager()?.showLoggerI("b=========>$json")

            val jsonObject = JSONObject(json)
            val code = jsonObject.optInt("errno")
            val msg = jsonObject.optString("errinfo")
            val orgData = jsonObject.optString("data")
            var data: Any? = orgData
            BaseConstance.getLoggerManager()?.showLoggerI("data=========>$orgData")
            if (data !is String) {
                data = if (orgData.isNotBlank() && orgData.isJson()) {
                    Gson().fromJson(orgData, String::class.java)
                } else {
                    null
                }
            }

            val ret = ApiResponse<String>()
            ret.code = code
            ret.message = msg
            ret.data = data as String?
            if (ret.code != 200) {
                // Reports from resetPwd are keyed by its own path, so failures of the two reset
                // flows can be told apart.
                GamerCenterUtils.reportError(true, 2, ret.code, ret.message, "${ret.data}", AppPrefsUtils.getMap(path))
            }
            handleHttpOk(ret)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }

    }
}
