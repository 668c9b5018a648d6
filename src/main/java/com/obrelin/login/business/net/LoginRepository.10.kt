/*
 * Wraps three login server calls (security question lookup by username, phone reset-password code
 * check and mail code check) as ApiResponse<String> results. Each method runs its call from
 * LoginWebServiceConfig.loginService() inside runCatching, requires the reply's len and res
 * fields, passes them to LYSDKLayoutTool.d, and reads errno, errinfo and data from the returned
 * JSON text. The built response goes to handleHttpOk, while a missing field or any thrown
 * exception ends in handleHttpError. The methods keep no state of their own and read appId, sid
 * and the logger from BaseConstance.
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
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * All three methods follow the same steps and differ only in the service call, its arguments and
 * the path key used for error reports.
 */
class LoginRepository : BaseRepository() {

    companion object {
        /**
         * Shared instance created on first access; Kotlin's default lazy mode makes that creation
         * synchronized, though the public constructor still allows other instances.
         */
        val instance: LoginRepository by lazy { LoginRepository() }
    }

    //根据用户名获取问题
    suspend fun getQuestionByUsername(username: String): ApiResponse<String> {
        // Used only as the key for AppPrefsUtils.getMap when a non-200 errno is reported.
        val path = "/api/getQuestionByUsername"
        // runCatching turns any exception thrown by the request, including coroutine cancellation,
        // into a failed Result handled in the else branch below.
        val info = runCatching {
            LoginWebServiceConfig.loginService().getQuestionByUsername(
                BaseConstance.appId ?: "", BaseConstance.sid,
                username, LanguageUtils.getLang()
            )
        }

        if (info.isSuccess) {
            info.getOrThrow().let {
                // A null len or res returns early from the whole function, not only from the let
                // block, with a NullPointerException wrapped for handleHttpError.
                val len = it.len ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                val res : String = it.res ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                // Everything from LYSDKLayoutTool.d through response building sits in this try, so
                // a JSON parse failure or any other exception becomes a handleHttpError result
                // instead of propagating.
                return try {
                    val b = LYSDKLayoutTool.d(res, len.toInt())

                    // A null result is reported with type 4 and the raw res, but execution
                    // continues into JSONObject with that null value.
                    if (b == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4, 0, "decode error", it.res, null
                        )
                    }

                    // These log lines print the whole reply and the text from LYSDKLayoutTool.d
                    // through loggerManager, which is skipped when the manager is null.
                    BaseConstance.loggerManager?.showLoggerI("info=========>$it")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jsonObject = JSONObject(b)
                    // optInt yields 0 and optString yields an empty string when a key is absent,
                    // so a reply without errno gets code 0 and is reported as non-200.
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")

                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val result: String? = if (data is String) {
                        data
                    } else if (data.isBlank() || !isJson(data)) {
                        null
                    } else {
                        Gson().fromJson(data, String::class.java)
                    }

                    // code, message and data are set before the check below, so the report sees
                    // the final values; for example errno 403 with errinfo "expired" is reported
                    // as type 2, code 403.
                    ApiResponse<String>().apply {
                        this.code = errno
                        this.message = errinfo
                        this.data = result
                        // Only 200 counts as success here; the response still goes to handleHttpOk
                        // whatever the code.
                        if (this.code != 200){
                            GamerCenterUtils.reportError(
                                true,
                                2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(path)
                            )
                        }
                    }.let {
                        handleHttpOk(it)
                    }
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
        } else {
            // When isSuccess is false, exceptionOrNull holds the failure from the service call.
            val exception = info.exceptionOrNull()
            return if (exception != null) {
                handleHttpError(exception)
            } else {
                // Fallback result with code -1000 and an empty message.
                return ApiFailedResponse(-1000, "")
            }
        }
    }
    //验证手机重置密码时的验证码
    suspend fun checkResetPwdCode(phone: String, code: String): ApiResponse<String> {
        // Report key for this call; unlike the other two paths it has no leading slash.
        val path = "V201601/Sms/resetpwdCodeCheck"
        // Sends the phone number and code along with appId (empty when null) and sid, and no
        // language value.
        val info = runCatching {
            LoginWebServiceConfig.loginService().resetPwdCodeCheck(
                BaseConstance.appId ?: "",
                BaseConstance.sid, phone, code
            )
        }

        if (info.isSuccess) {
            info.getOrThrow().let {
                // The same early returns as in getQuestionByUsername apply: missing len or res
                // ends the call through handleHttpError.
                val len = it.len ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                val res : String = it.res ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                return try {
                    // len is converted with toInt() inside the try, so a conversion failure also
                    // ends in handleHttpError.
                    val b = LYSDKLayoutTool.d(res, len.toInt())

                    if (b == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4, 0, "decode error", it.res, null
                        )
                    }

                    BaseConstance.loggerManager?.showLoggerI("info=========>$it")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    val jsonObject = JSONObject(b)
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")

                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val result: String? = if (data is String) {
                        data
                    } else if (data.isBlank() || !isJson(data)) {
                        null
                    } else {
                        Gson().fromJson(data, String::class.java)
                    }

                    ApiResponse<String>().apply {
                        this.code = errno
                        this.message = errinfo
                        this.data = result
                        // A non-200 errno from the code check is reported under the
                        // resetpwdCodeCheck path key.
                        if (this.code != 200){
                            GamerCenterUtils.reportError(
                                true,
                                2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(path)
                            )
                        }
                    }.let {
                        handleHttpOk(it)
                    }
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
        } else {
            // Network or service exceptions take this branch and reach handleHttpError unchanged,
            // without the extra Throwable wrapper used in the try block.
            val exception = info.exceptionOrNull()
            return if (exception != null) {
                handleHttpError(exception)
            } else {
                ApiFailedResponse(-1000, "")
            }
        }
    }

    //验证邮箱的验证码
    suspend fun verifyMailCode(email: String, code: String):ApiResponse<String>{
        // Report key for mail code checks, passed to AppPrefsUtils.getMap only when errno is not
        // 200.
        val path = "/api/verifyMailCode"
        val info = runCatching {
            LoginWebServiceConfig.loginService().verifyMailCode(
                BaseConstance.appId ?: "",
                BaseConstance.sid, email, code
            )
        }

        if (info.isSuccess) {
            info.getOrThrow().let {
                // The reply must carry both len and res; either one being null returns a
                // handleHttpError result before any parsing.
                val len = it.len ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                val res : String = it.res ?: return handleHttpError(
                    Throwable(
                        NullPointerException("data is null")
                    )
                )
                return try {
                    val b = LYSDKLayoutTool.d(res, len.toInt())

                    if (b == null) {
                        GamerCenterUtils.reportError(
                            true,
                            4, 0, "decode error", it.res, null
                        )
                    }

                    BaseConstance.loggerManager?.showLoggerI("info=========>$it")
                    BaseConstance.loggerManager?.showLoggerI("b=========>$b")

                    // Parsing follows the same errno, errinfo and data layout as the other two
                    // calls, so a change to the reply format must be made in all three methods.
                    val jsonObject = JSONObject(b)
                    val errno = jsonObject.optInt("errno")
                    val errinfo = jsonObject.optString("errinfo")
                    val data = jsonObject.optString("data")

                    BaseConstance.loggerManager?.showLoggerI("data=========>$data")
                    val result: String? = if (data is String) {
                        data
                    } else if (data.isBlank() || !isJson(data)) {
                        null
                    } else {
                        Gson().fromJson(data, String::class.java)
                    }

                    ApiResponse<String>().apply {
                        this.code = errno
                        this.message = errinfo
                        this.data = result
                        // this.data.toString() gives the text "null" when result is null, so the
                        // report still receives a string.
                        if (this.code != 200){
                            GamerCenterUtils.reportError(
                                true,
                                2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(path)
                            )
                        }
                    }.let {
                        handleHttpOk(it)
                    }
                } catch (e: Exception) {
                    handleHttpError(Throwable(e))
                }
            }
        } else {
            // Mirrors the failure handling of the other two methods: the thrown exception is
            // passed to handleHttpError, otherwise code -1000 is returned.
            val exception = info.exceptionOrNull()
            return if (exception != null) {
                handleHttpError(exception)
            } else {
                ApiFailedResponse(-1000, "")
            }
        }
    }
}
