/*
 * Calls the login API for Facebook and WeChat OAuth tokens and for a client dictionary, then turns
 * each encrypted reply into an ApiResponse. Every method takes the same path: fetch a
 * BaseEncryption through LoginApiClient, reject it if len or res is null, decode res with
 * LYSDKLayoutTool.d, read errno, errinfo and data from the JSON, and map data with Gson into the
 * target bean. Results pass through handleHttpOk and failures through handleHttpError, both
 * inherited from BaseRepository. Non-200 codes and failed decodes are also sent to
 * GamerCenterUtils.reportError.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.bean.LanguageConfigNew
import com.obrelin.base.bean.LoginSucceedData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

/**
 * Open for subclassing; the companion holds a lazily built shared instance, while the public
 * constructor still allows separate ones.
 */
open class LoginRepository : BaseRepository() {

    // Shared instance, created on first use
    companion object { val instance: LoginRepository by lazy { LoginRepository() } }

    /**
     * Sends the access token held by ProviderConstant.fbLoginManager with provider "facebook",
     * using an empty string when the manager or its token is missing, and an empty appId likewise.
     */
    suspend fun facebookLogin(): ApiResponse<LoginSucceedData> {
        var encryption: BaseEncryption
        val subUrl = "/v2/oauth/token"
        try {
            encryption = LoginApiClient.apiService()
                .oauthToken(BaseConstance.appId ?: "", BaseConstance.sid, "facebook",
                    ProviderConstant.fbLoginManager?.accessToken ?: "")
        } catch (e: Throwable) {
            // Any failure of the network call itself returns here, before any decode work.
            return handleHttpError(e) }
        // Both len and res must be present because the decode below reads them with !!; either one
        // missing yields a handled null-data error.
        if (encryption.len == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        if (encryption.res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        return try {
            // Decode the encrypted response body
            val b = LYSDKLayoutTool.d(encryption.res!!, encryption.len!!.toInt())
            // A null decode result is only reported here; parsing goes on, and whatever JSONObject
            // throws for it lands in the catch below.
            if (b == null) GamerCenterUtils.reportError(true,4,0,"decode error",encryption.res,null)
            BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${b}")
            val jsonObject = JSONObject(b)
            // optInt and optString give 0 and "" for absent keys, so a reply without errno yields
            // code 0, which counts as not 200.
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            // data becomes a bean only if it is non-blank and isJson accepts it; otherwise data
            // stays null while code and message are still filled in.
            val info = if (data.isNullOrBlank()) null
            else if (isJson(data)) Gson().fromJson(data, LoginSucceedData::class.java) else null
            ApiResponse<LoginSucceedData>().apply {
                this.code = errno
                this.message = errinfo
                this.data = info
                // Any code other than 200, such as 401 or a missing errno read as 0, is reported
                // with the message, the data text and the stored map for subUrl before
                // handleHttpOk runs.
                if (this.code != 200) { GamerCenterUtils
                    .reportError(true,2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(subUrl)) }
            }.let { handleHttpOk(it) }
        } catch (e: java.lang.Exception) { return handleHttpError(Throwable(e)) }
    }

    /**
     * 获取字典表
     */
    suspend fun dictClient(version: Int):ApiResponse<LanguageConfigNew> {
        // version goes straight to the dict endpoint; the rest mirrors facebookLogin but maps data
        // to LanguageConfigNew and reports under "/dict/client".
        var encryption: BaseEncryption
        val subUrl = "/dict/client"
        try { encryption = LoginApiClient.apiService().dictClient(version) } catch (e: Throwable) { return handleHttpError(e) }
        if (encryption.len == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        if (encryption.res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        return try {
            // Decode the encrypted response body
            val b = LYSDKLayoutTool.d(encryption.res!!, encryption.len!!.toInt())
            if (b == null) GamerCenterUtils
                .reportError(true,4,0,"decode error",encryption.res,null)
            BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${b}")
            val jsonObject = JSONObject(b)
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            val info = if (data.isNullOrBlank()) null
            else if (isJson(data)) Gson().fromJson(data, LanguageConfigNew::class.java) else null
            ApiResponse<LanguageConfigNew>().apply {
                this.code = errno
                this.message = errinfo
                this.data = info
                if (this.code != 200) {
                    GamerCenterUtils.reportError(true,2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(subUrl)) }
            }.let { handleHttpOk(it) }
        } catch (e: java.lang.Exception) {
            // Only Exception subclasses are caught here, unlike the Throwable catch around the
            // network call.
            return handleHttpError(Throwable(e)) }
    }

    /**
     * 微信登录流程
     * @param aToken 微信生成的token
     */
    suspend fun wxLogin(aToken:String): ApiResponse<LoginSucceedData> {
        // aToken is sent as-is with provider "wx"; the response path matches facebookLogin and
        // reports under the same "/v2/oauth/token" key.
        var encryption: BaseEncryption
        val subUrl = "/v2/oauth/token"
        try {
            encryption = LoginApiClient.apiService()
                .oauthToken(BaseConstance.appId ?: "", BaseConstance.sid, "wx", aToken)
        } catch (e: Throwable) { return handleHttpError(e) }
        if (encryption.len == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        if (encryption.res == null) {
            return handleHttpError(Throwable(NullPointerException("data is null"))) }
        return try {
            // Decode the encrypted response body
            val b = LYSDKLayoutTool.d(encryption.res!!, encryption.len!!.toInt())
            if (b == null) GamerCenterUtils
                .reportError(true,4,0,"decode error",encryption.res,null)
            BaseConstance.loggerManager?.showLoggerI("info=========>${encryption}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${b}")
            val jsonObject = JSONObject(b)
            val errno = jsonObject.optInt("errno")
            val errinfo = jsonObject.optString("errinfo")
            val data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            val info = if (data.isNullOrBlank()) null
            else if (isJson(data)) Gson().fromJson(data, LoginSucceedData::class.java) else null
            ApiResponse<LoginSucceedData>().apply {
                this.code = errno
                this.message = errinfo
                this.data = info
                if (this.code != 200) {
                    // this.data.toString() gives "null" when no bean was built, so the report
                    // still carries a value.
                    GamerCenterUtils.reportError(true,2, this.code, this.message, this.data.toString(), AppPrefsUtils.getMap(subUrl)) }
            }.let { handleHttpOk(it) }
        } catch (e: java.lang.Exception) {
            return handleHttpError(Throwable(e)) }
    }

}
