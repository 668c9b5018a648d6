/*
 * Wraps each account-center request of AccountClient.api in one shared pipeline that yields an
 * ApiResponse<CenterResultModel>. A method runs its call inside runCatching, rejects a reply
 * lacking len or res, passes both to LYSDKLayoutTool.d, then logs the returned string and parses
 * it as JSON. Status and message are read with errno/code and errinfo/msg fallbacks. The data
 * field is kept as text in a new CenterResultModel, and any status other than 200 is reported
 * through GamerCenterUtils.reportError under a per-endpoint key. Thrown failures go to
 * handleHttpError from BaseRepository, and inputs such as the token, appId and sid are read from
 * BaseConstance on each call.
 */
package com.obrelin.model.center.network

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.model.center.model.CenterResultModel
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Holds no mutable state: every request reads its inputs from BaseConstance at call time, so a
 * token set after this object exists is used by the next call. Every method returns
 * ApiSuccessResponse carrying the CenterResultModel when the parsed reply passes isSuccess, and
 * ApiFailedResponse with the server's code and message when it does not. When a step throws or the
 * reply lacks len or res, the method returns whatever handleHttpError builds. The class is open
 * and its constructor public, besides the shared instance in the companion.
 */
open class AccountRepository : BaseRepository() {

    /**
     * Fixed value passed as the last argument of every sendPhoneCode and sendEmailCode request;
     * being a private val it is identical for all of them.
     */
    private val sessionId = "0"
    /**
     * A function rather than a stored value, so BaseConstance.user_app_token is read again on
     * every request; if the token is replaced later, the next call already sends the new one.
     */
    private fun userAppToken() = BaseConstance.user_app_token
    /**
     * Requests the account-center home with the user token alone. Parsed replies with a status
     * other than 200 are reported under the key /account-center/home.
     */
    suspend fun fetchHome(): ApiResponse<CenterResultModel> {
        // runCatching turns anything the API call throws into a failed Result instead of letting
        // it propagate from here; the else branch at the end converts that failure.
        val responseCall = runCatching { AccountClient.api.getHome(userAppToken()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            // Both fields are needed by the next step. A reply missing either becomes a synthetic
            // NullPointerException with the message data is null, sent to handleHttpError; because
            // this check sits before the try, such replies are not passed to reportError.
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                // The string that LYSDKLayoutTool.d returns for res and len is the JSON text
                // parsed below. The length is converted with toInt inside the try, so a conversion
                // failure, like a failure of d itself, ends in the catch.
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                // Logging happens before JSONObject is built, so a reply that then fails to parse
                // still appears in the log; with no loggerManager set this step is skipped.
                BaseConstance.loggerManager?.showLoggerI(reply)
                // Throws JSONException when the text is not a JSON object, which the catch below
                // hands to handleHttpError.
                val json = JSONObject(reply)
                // The status key is chosen per reply: errno when present and not JSON null,
                // otherwise code. Example: {"errno":0,"code":200} gives 0;
                // {"errno":null,"code":200} gives 200; a reply with neither key gives optInt's
                // default 0.
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                // Same fallback for the message: errinfo unless absent or null, then msg; when
                // both are missing optString yields an empty string.
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                // The model is built by reflection, so CenterResultModel needs an accessible
                // no-argument constructor; otherwise newInstance throws and the catch below
                // returns an error.
                val entity = CenterResultModel::class.java.newInstance()
                // optString returns the field as text, so a nested object or array is kept as its
                // JSON text for the caller to parse; an absent field gives an empty string, and
                // then entity.data keeps whatever the new instance holds.
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                // This wrapper only gathers code, message and entity so that reportError and
                // isSuccess can read them; it is not itself returned.
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                // Reporting compares with 200 exactly and is separate from the success test in the
                // return below, which uses ApiResponse.isSuccess. A reply with no status fields
                // has code 0 and is therefore reported.
                if (resultModel.code != 200) {
                    // reportError runs before the return and inside the try: if it throws, the
                    // already parsed reply is discarded and the caller gets handleHttpError's
                    // result instead. The last argument is the map AppPrefsUtils.getMap returns
                    // for this endpoint's key.
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/home")
                    )
                }
                // On failure only the code and message reach the caller; the entity built above,
                // including its data text, is dropped.
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                // Catches everything thrown from the length conversion through reportError,
                // including the reflective construction, and wraps it in a new Throwable whose
                // cause is the original exception.
                return handleHttpError(Throwable(e))
            }
        } else {
            // Failure branch of runCatching: the captured exception goes to handleHttpError. The
            // -1000 response with an empty message is returned only when this chain yields null.
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Lists the user's orders; besides the token it sends BaseConstance.appId, replaced by an
     * empty string when null. Non-200 replies are reported under /account-center/orders.
     */
    suspend fun fetchOrders(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            // Both BaseConstance values are read inside runCatching, so anything thrown while
            // evaluating them is also captured as a failed Result.
            AccountClient.api.getOrders(userAppToken(), BaseConstance.appId ?: "")
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            // An absent len or res yields the same data is null failure as in every other method
            // here; the server's code and message are not available in that case.
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                // A fresh CenterResultModel is created on each call, so every returned result
                // carries its own entity.
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/orders")
                    )
                }
                // Example: {"code":200,"msg":"ok","data":[...]} has no errno or errinfo, so status
                // 200 and message ok are used, nothing is reported, and isSuccess on that status
                // decides whether ApiSuccessResponse is returned.
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Fetches the mobile number information for the token's user; the report key is
     * /account-center/mobile. The returned entity carries the data field only as text.
     */
    suspend fun fetchMobile(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching { AccountClient.api.getMobile(userAppToken()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                // Only res and len are read from the reply object, and both are passed to
                // LYSDKLayoutTool.d together.
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/mobile")
                    )
                }
                // The entity given to ApiSuccessResponse is the same object stored in the wrapper
                // above.
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Fetches the bound email information with the token only; non-200 replies are reported under
     * /account-center/email.
     */
    suspend fun fetchEmail(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching { AccountClient.api.getEmail(userAppToken()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                // optInt converts a numeric string, so {"errno":"403"} gives 403; a value that is
                // not a number falls back to 0, which is then reported as a non-200 status.
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/email")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Fetches the real-name verification state with the token; the report key is
     * /account-center/real-name. Parsing is the same as in the other methods; only the call and
     * key differ.
     */
    suspend fun fetchRealName(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching { AccountClient.api.getRealName(userAppToken()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                // The report carries resultModel.data.toString(), meaning whatever
                // CenterResultModel's toString produces for the entity, not the raw data string.
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/real-name")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Loads linked channels using the token only. It reports with the same key, /channel/links, as
     * fetchChannelLinksByApp.
     */
    suspend fun fetchChannelLinks(): ApiResponse<CenterResultModel> {
        // Calls the one-argument form of getChannelLinks; fetchChannelLinksByApp uses a
        // two-argument form with appId first.
        val responseCall = runCatching { AccountClient.api.getChannelLinks(userAppToken()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/channel/links")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Fetches the security page data for the token's user; the report key is
     * /account-center/security-home.
     */
    suspend fun fetchSecurityHome(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching { AccountClient.api.getSecurityHome(userAppToken()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/security-home")
                    )
                }
                // Both outcomes return from inside the try, so the else branch below is reached
                // only when the API call itself threw.
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Same endpoint family as fetchChannelLinks but also identifies the app: appId, an empty
     * string when null, goes first, then the token.
     */
    suspend fun fetchChannelLinksByApp(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            // Reads BaseConstance.user_app_token directly instead of through userAppToken; both
            // read the same field at call time.
            AccountClient.api.getChannelLinks(
                BaseConstance.appId ?: "",
                BaseConstance.user_app_token
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/channel/links")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Asks whether the user's password has been reset, sending only the token. The answer stays in
     * entity.data as text for the caller to read; the report key is
     * /account-center/is-password-reset.
     */
    suspend fun isPasswordReset(): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            AccountClient.api.isPasswordReset(
                userAppToken()
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                // A present errno wins even when code is also set: {"errno":5,"code":200} is
                // treated as status 5 and is therefore reported.
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/is-password-reset")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Sends pwd unchanged along with the token; no check for empty input is made here, so an empty
     * string reaches the server as is. The report key is /account-center/verification-password.
     */
    suspend fun verifyPassword(pwd: String): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            AccountClient.api.verifyPassword(
                userAppToken(),
                pwd
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                // The report holds the server status, message and entity text plus the route map;
                // pwd is not among its arguments.
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/verification-password")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Submits pwd as the new password with the token, in the same shape as verifyPassword; the
     * report key is /account-center/password.
     */
    suspend fun changePassword(pwd: String): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            AccountClient.api.changePassword(
                userAppToken(),
                pwd
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/password")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                // Any failure while handling the reply to a password change reaches the caller
                // through handleHttpError, the same way as a failure of the network call itself.
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Asks the server to send a code to mobile with purpose BIND_PHONE and the fixed sessionId.
     * The report key /account/code/sms is shared with sendUnbindPhoneCode and unbindPhone.
     */
    suspend fun sendBindPhoneCode(mobile: String): ApiResponse<CenterResultModel> {
        val responseCall =
            runCatching { AccountClient.api.sendPhoneCode(userAppToken(), mobile, "BIND_PHONE", sessionId) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/code/sms")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Binds mobile using the code the user entered; the report key is /account/phone.
     */
    suspend fun bindPhone(mobile: String, code: String): ApiResponse<CenterResultModel> {
        // The parameter code is used only here. Inside the try a local val also named code shadows
        // it and holds the server's status, so from that line on code means the status.
        val responseCall = runCatching { AccountClient.api.bindPhone(userAppToken(), mobile, code) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/phone")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Same request as sendBindPhoneCode except for the purpose string UNBIND_PHONE.
     */
    suspend fun sendUnbindPhoneCode(mobile: String): ApiResponse<CenterResultModel> {
        val responseCall =
            runCatching { AccountClient.api.sendPhoneCode(userAppToken(), mobile, "UNBIND_PHONE", sessionId) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/code/sms")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Sends the code and mobile, in that argument order, to verifyPhoneCode with purpose
     * UNBIND_PHONE, the same purpose sendUnbindPhoneCode uses. Unlike the other phone methods, no
     * token is passed.
     */
    suspend fun unbindPhone(mobile: String, code: String): ApiResponse<CenterResultModel> {
        val responseCall =
            runCatching { AccountClient.api.verifyPhoneCode(code, mobile, "UNBIND_PHONE") }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                // From here on the local status shadows the parameter code, as in bindPhone.
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/code/sms")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Requests an email code for mail with purpose BIND_EMAIL, the current language from
     * LanguageUtils.getLang and the fixed sessionId; the report key is /account/code/email.
     */
    suspend fun sendBindEmailCode(mail: String): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            AccountClient.api.sendEmailCode(
                userAppToken(),
                mail,
                LanguageUtils.getLang(),
                "BIND_EMAIL",
                sessionId
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/code/email")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Binds mail with the entered code; the report key is /account/email. As in bindPhone, the
     * parameter code is shadowed inside the try by the server status.
     */
    suspend fun bindEmail(mail: String, code: String): ApiResponse<CenterResultModel> {
        val responseCall = runCatching { AccountClient.api.bindEmail(userAppToken(), mail, code) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/email")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Identical to sendBindEmailCode except for the purpose UNBIND_EMAIL. The language is read at
     * call time, so a language switch applies to the next code sent.
     */
    suspend fun sendUnbindEmailCode(mail: String): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            AccountClient.api.sendEmailCode(
                userAppToken(),
                mail,
                LanguageUtils.getLang(),
                "UNBIND_EMAIL",
                sessionId
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/code/email")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Unlike unbindPhone, this sends the token together with mail, code and purpose UNBIND_EMAIL,
     * the purpose used by sendUnbindEmailCode. Non-200 replies are reported under
     * /account/code/email.
     */
    suspend fun unbindEmail(mail: String, code: String): ApiResponse<CenterResultModel> {
        val responseCall =
            runCatching { AccountClient.api.unbindEmail(userAppToken(), mail, code, "UNBIND_EMAIL") }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account/code/email")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Loads one order by orderId without sending the token. The report key is the literal template
     * /account-center/orders/{outTradeNo}, so the same map is looked up whatever orderId is.
     */
    suspend fun fetchOrderDetail(orderId: String): ApiResponse<CenterResultModel> {
        // orderId is passed unchanged; this method does not check it for emptiness.
        val responseCall = runCatching { AccountClient.api.getOrderDetail(orderId) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/account-center/orders/{outTradeNo}")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Lists devices with the token, the fixed number 10 and the current language; the report key
     * is /device/list.
     */
    suspend fun fetchDeviceList(): ApiResponse<CenterResultModel> {
        val responseCall =
            runCatching { AccountClient.api.getDeviceList(userAppToken(), 10, LanguageUtils.getLang()) }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/device/list")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    /**
     * Links channel with identity for the current user. The API receives, in order, appId (an
     * empty string when null), BaseConstance.sid, the token, channel and identity. The report key
     * /channel/link is singular, distinct from /channel/links.
     */
    suspend fun linkChannel(
        channel: String,
        identity: String
    ): ApiResponse<CenterResultModel> {
        val responseCall = runCatching {
            AccountClient.api.linkChannel(
                BaseConstance.appId ?: "",
                BaseConstance.sid,
                userAppToken(),
                channel,
                identity
            )
        }
        if (responseCall.isSuccess) {
            val response = responseCall.getOrThrow()
            if (response.len == null || response.res == null) {
                return handleHttpError(Throwable(NullPointerException("data is null")))
            }
            try {
                val reply = LYSDKLayoutTool.d(response.res, response.len.toInt())
                BaseConstance.loggerManager?.showLoggerI(reply)
                val json = JSONObject(reply)
                val code = json.optInt(if (json.isNull("errno")) "code" else "errno")
                val message = json.optString(if (json.isNull("errinfo")) "msg" else "errinfo")
                val entity = CenterResultModel::class.java.newInstance()
                val dataStr = json.optString("data")
                if (dataStr.isNotEmpty()) {
                    entity.data = dataStr
                }
                val resultModel = ApiResponse<CenterResultModel>().apply {
                    this.code = code
                    this.message = message
                    this.data = entity
                }
                if (resultModel.code != 200) {
                    GamerCenterUtils.reportError(
                        true, 1, resultModel.code, resultModel.message, resultModel.data.toString(),
                        AppPrefsUtils.getMap("/channel/link")
                    )
                }
                return if (resultModel.isSuccess) ApiSuccessResponse(entity) else ApiFailedResponse(
                    resultModel.code, resultModel.message
                )
            } catch (e: Exception) {
                return handleHttpError(Throwable(e))
            }
        } else {
            return responseCall.exceptionOrNull()?.let {
                handleHttpError(it)
            } ?: ApiFailedResponse(-1000, "")
        }
    }

    companion object {
        /**
         * Created on first access to instance and reused afterwards; SYNCHRONIZED makes concurrent
         * first accesses build only one object. Because the class is open with a public
         * constructor, other instances can still exist, and they behave alike since the only field
         * is the fixed sessionId.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountRepository() }
    }
}
