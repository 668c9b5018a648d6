/*
 * Describes the account service's HTTP endpoints for Retrofit: server time, config and keys, OAuth
 * token and session, SMS and email codes, password reset, guest email upgrade, phone binding,
 * play-time sync and real-name checks. Each suspend method sends one request and, under Retrofit's
 * suspend support, returns the converted body or throws on a non-2xx response. Apart from the two
 * /server/ts calls, every method returns BaseEncryption and leaves decoding to the caller. Many
 * paths are declared twice under different names, and nine methods post to /v2/oauth/token with
 * various form fields.
 */
package com.obrelin.login.business.net

import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.net.ApiResponseAuxiliary
import com.obrelin.login.business.bean.TimeEntity

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation from these annotations. LoginRetrofitClient.accountApi()
 * hands out the single instance built for that client, so that is how callers reach these
 * endpoints.
 */
@Suppress("unused")
internal interface AccountApi {

    /**
     * This is one of only two methods typed as ApiResponseAuxiliary<TimeEntity> instead of
     * BaseEncryption. serverTime further down maps the same GET.
     */
    @GET("/server/ts")
    suspend fun getServerTime(): ApiResponseAuxiliary<TimeEntity>

    /**
     * All four values go into the query string in parameter order, as
     * ?version=...&client_id=...&pack_key=...&os=...; fetchConfig declares the same request again.
     */
    @GET("/v2/config")
    suspend fun getConfig(
        @Query("version") version: String,
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("os") os: String,
    ): BaseEncryption

    /**
     * The key is spelled clientId here, while getConfig sends client_id. The server receives
     * exactly the name written in each annotation, so a caller cannot swap the two spellings.
     */
    @GET("/keys/v3")
    suspend fun getKeys(@Query("clientId") clientId: String): BaseEncryption

    /**
     * The token travels as a query parameter on this GET. getUserDetail further down maps the same
     * request with the same parameter.
     */
    @GET("/Oauth/User/detail")
    suspend fun userDetail(
        @Query("access_token") accessToken: String,
    ): BaseEncryption

    /**
     * isDemo is an Int written with toString, so 1 is posted as isDemo=1. verifyToken and
     * verifyCode are non-null Strings, so both fields are present in every request.
     */
    @FormUrlEncoded
    @POST("/v2/register/email-code")
    suspend fun registerEmailCode(
        @Field("email") email: String,
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("isDemo") isDemo: Int,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String,
        @Field("lang") lang: String,
    ): BaseEncryption

    /**
     * Unlike registerEmailCode, is_demo is a String here, so the caller supplies its exact text.
     * requestGuestEmailCode posts the same seven fields in the same order.
     */
    @FormUrlEncoded
    @POST("/v2/account/guest/email-code")
    suspend fun guestEmailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("is_demo") isDemo: String,
        @Field("lang") lang: String,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/v2/account/guest/email-code/check")
    suspend fun guestEmailCodeCheck(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") emailCode: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/dict/client")
    suspend fun dictClient(
        @Field("version") version: Int,
    ): BaseEncryption

    /**
     * Kotlin tells the three oauthToken overloads apart by parameter count: four Strings here, six
     * values with a Boolean further on, and five Strings at the guest login. Fields are posted in
     * parameter order, so username goes out as principal and pwd as identity.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthToken(
        @Field("clientId") clientId: String,
        @Field("principal") username: String,
        @Field("type") type: String,
        @Field("identity") pwd: String,
    ): BaseEncryption

    /**
     * This posts the same three fields in the same order as oauthTokenByIdentity, so for equal
     * arguments the two build identical requests.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthTokenByType(
        @Field("clientId") clientId: String,
        @Field("type") type: String,
        @Field("identity") identity: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthTokenByIdentity(
        @Field("clientId") clientId: String,
        @Field("type") type: String,
        @Field("identity") identity: String,
    ): BaseEncryption

    /**
     * autoRegister is a Boolean written with toString, so true is posted as autoRegister=true. No
     * packKey field is sent, unlike the six-value oauthToken overload that follows.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthTokenAutoRegister(
        @Field("principal") principal: String,
        @Field("clientId") clientId: String,
        @Field("type") type: String,
        @Field("autoRegister") autoRegister: Boolean,
        @Field("identity") identity: String,
    ): BaseEncryption

    /**
     * The six-value overload sends the same fields as oauthTokenAutoRegister plus packKey, and
     * puts principal first and clientId second in the body.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthToken(
        @Field("principal") principal: String,
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("type") type: String,
        @Field("autoRegister") autoRegister: Boolean,
        @Field("identity") identity: String,
    ): BaseEncryption

    /**
     * This sends the same four fields as the four-String oauthToken overload, except that type
     * comes after identity, because form order follows the parameter list.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthTokenWithIdentity(
        @Field("clientId") clientId: String,
        @Field("principal") username: String,
        @Field("identity") identity: String,
        @Field("type") type: String,
    ): BaseEncryption

    /**
     * The access token is exchanged through a form POST. createSession further down posts the same
     * two fields under the same names.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/session")
    suspend fun oauthSession(
        @Field("clientId") clientId: String,
        @Field("access_token") token: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/canceled/info")
    suspend fun canceledInfo(
        @Field("clientId") clientId: String,
        @Field("principal") username: String,
        @Field("type") type: String,
    ): BaseEncryption

    /**
     * This is a GET, so all four inputs go in the query string. is_demo is text here, while
     * sendSmsCheckPass takes an Int. SmsCodeSend maps the same request.
     */
    @GET("/api/oauth/sms_code_send")
    suspend fun oauthSmsCode(
        @Query("phone") mobile: String,
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("is_demo") isDemo: String,
    ): BaseEncryption

    /**
     * is_demo is an Int posted as decimal text, so 0 becomes is_demo=0. sendBindPhoneCode declares
     * the identical request.
     */
    @FormUrlEncoded
    @POST("/account/code/sms")
    suspend fun sendSmsCheckPass(
        @Field("phone") phoneNumber: String,
        @Field("purpose") purpose: String,
        @Field("is_demo") isDemo: Int,
        @Field("access_token") accessToken: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/recover")
    suspend fun recover(
        @Field("uid") uid: String,
        @Field("clientId") clientId: String,
    ): BaseEncryption

    /**
     * This is a GET whose five values all go in the query string in this order. The five-argument
     * bindPhone further down repeats it exactly.
     */
    @GET("/api/user/bindPhone")
    suspend fun bindPhoneCheckSms(
        @Query("phone") mobile: String,
        @Query("access_token") accessToken: String,
        @Query("code") code: String,
        @Query("client_id") clientId: String,
        @Query("sign") sign: String,
    ): BaseEncryption

    /**
     * leftTime is a Long posted as decimal text, so 3600 becomes leftTime=3600. syncPlayGuest
     * posts the same two fields to the /guest path.
     */
    @FormUrlEncoded
    @POST("/account/sync/play")
    suspend fun syncPlay(
        @Field("access_token") accessToken: String,
        @Field("leftTime") leftTime: Long,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/sync/play/guest")
    suspend fun syncPlayGuest(
        @Field("access_token") accessToken: String,
        @Field("leftTime") leftTime: Long,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/remain/play")
    suspend fun remainPlay(
        @Field("access_token") accessToken: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/remain/play/guest")
    suspend fun remainPlayGuest(
        @Field("access_token") accessToken: String,
    ): BaseEncryption

    /**
     * No pack_key field is sent here, unlike loginBySms, which posts to the same path with it.
     * mobile_check is a Boolean, sent as true or false.
     */
    @FormUrlEncoded
    @POST("/V201601/Sms/login")
    suspend fun smsLogin(
        @Field("mobile") phone: String,
        @Field("client_id") clientId: String,
        @Field("mobile_check") check: Boolean,
    ): BaseEncryption

    @FormUrlEncoded
    @PATCH("/nppa/idle")
    suspend fun nppaIdle(
        @Field("clientId") clientId: String,
        @Field("accessToken") accessToken: String,
        @Field("guest") guest: Int,
    ): BaseEncryption

    /**
     * The name parameter is posted as realName. authenticationCheck further down sends the same
     * PATCH with the same fields.
     */
    @FormUrlEncoded
    @PATCH("/nppa/authentication/check")
    suspend fun checkAuthentication(
        @Field("clientId") clientId: String,
        @Field("accessToken") accessToken: String,
        @Field("idCard") idCard: String,
        @Field("realName") name: String,
    ): BaseEncryption

    /**
     * All six fields are non-null, so verifyToken and verifyCode are always posted. postGuestEmail
     * targets the same PATCH path, adds packKey and lets those two fields be omitted.
     */
    @FormUrlEncoded
    @PATCH("/account/guest/email")
    suspend fun patchGuestEmail(
        @Field("email") email: String,
        @Field("access_token") accessToken: String,
        @Field("code") emailCode: String,
        @Field("password") password: String,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String
    ): BaseEncryption

    /**
     * This posts password and code together in one form to /register/email, a different path from
     * the /v2/register/email-code request.
     */
    @FormUrlEncoded
    @POST("/register/email")
    suspend fun registerEmail(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("lang") lang: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/phone")
    suspend fun bindPhone(
        @Field("phone") mobile: String,
        @Field("code") code: String,
        @Field("access_token") accessToken: String,
    ): BaseEncryption

    /**
     * This posts to /api/sendMailCode. sendMailCode further down declares the same path with the
     * same fields in the same order.
     */
    @FormUrlEncoded
    @POST("/api/sendMailCode")
    suspend fun emailLogin(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("is_demo") isDemo: String,
        @Field("lang") lang: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/verifyMailCode")
    suspend fun verifyMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/verifyRegisterMailCode")
    suspend fun verifyRegisterMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/getQuestionByUsername")
    suspend fun getQuestionByUsername(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
        @Field("lang") lang: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/verifyQuestionAnswer")
    suspend fun verifyQuestionAnswer(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
        @Field("answer") answer: String,
    ): BaseEncryption

    /**
     * The value passed as confirmPassword is posted under the field name password, so the server
     * sees only that one password field.
     */
    @FormUrlEncoded
    @POST("/api/resetpwdByquestion")
    suspend fun resetPwdByQuestion(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
        @Field("answer") answer: String,
        @Field("password") confirmPassword: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/V201601/Sms/resetpwd")
    suspend fun smsCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("is_demo") isDemo: String,
    ): BaseEncryption

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's own path,
     * while paths starting with / replace that path. resetPwdCodeCheck repeats this form.
     */
    @FormUrlEncoded
    @POST("V201601/Sms/resetpwdCodeCheck")
    suspend fun resetpwdsmsCodeCheck(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("code") code: String,
    ): BaseEncryption

    /**
     * confirmPassword again goes out as password, posted together with mobile and code in one
     * form.
     */
    @FormUrlEncoded
    @POST("/V201601/User/resetpwd")
    suspend fun resetPwd(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("password") confirmPassword: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/resetpwdByEmail")
    suspend fun resetPwdByEmail(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String,
        @Field("password") pwd: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/verifyUsername")
    suspend fun verifyUsername(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
    ): BaseEncryption

    /**
     * This is a GET with four query parameters. guestQuickRegister at the end of the interface
     * maps the identical request.
     */
    @GET("/api/user/newquickReg")
    suspend fun newquickReg(
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("pid") pid: String,
        @Query("version") version: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/code/img")
    suspend fun accountCodeImg(
        @Field("purpose") purpose: String,
    ): BaseEncryption

    // The names the repository calls these endpoints by; "+ pack key" ones also send the pack key.

    @GET("/server/ts")
    suspend fun serverTime(): ApiResponseAuxiliary<TimeEntity>

    /**
     * Both values travel in the query string under the camel-case names accessToken and clientId,
     * not the snake-case forms used elsewhere.
     */
    @GET("/nppa/authentication/query")
    suspend fun authenticationQuery(@Query("accessToken") accessToken: String, @Query("clientId") clientId: String): BaseEncryption

    @GET("/v2/config")
    suspend fun fetchConfig(
        @Query("version") version: String,
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("os") os: String,
    ): BaseEncryption

    @GET("/keys/v3")
    suspend fun fetchKeys(@Query("clientId") clientId: String): BaseEncryption

    @GET("/Oauth/User/detail")
    suspend fun getUserDetail(@Query("access_token") accessToken: String): BaseEncryption

    /**
     * This is the pack-key form of smsLogin. Fields post in the order mobile, client_id, pack_key,
     * mobile_check, with the Boolean as true or false.
     */
    @FormUrlEncoded
    @POST("/V201601/Sms/login")
    suspend fun loginBySms(
        @Field("mobile") phone: String,
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile_check") check: Boolean,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/v2/oauth/session")
    suspend fun createSession(@Field("clientId") clientId: String, @Field("access_token") token: String): BaseEncryption

    /** The guest login: principal and identity are both the guest id. */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun oauthToken(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("principal") principal: String,
        @Field("identity") identity: String,
        @Field("type") type: String,
    ): BaseEncryption

    /** The account name goes out as "principal", the password as "identity". */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun passwordLogin(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("principal") principal: String,
        @Field("type") type: String,
        @Field("identity") password: String,
    ): BaseEncryption

    /** The transfer id goes out as "principal", "code#guestId" as "identity". */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun loginByTransferCode(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("principal") transferId: String,
        @Field("identity") identity: String,
        @Field("type") type: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/api/sendMailCode")
    suspend fun sendMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("is_demo") isDemo: String,
        @Field("lang") lang: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/V201601/Sms/resetpwd")
    suspend fun sendResetPasswordSms(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("is_demo") isDemo: String,
    ): BaseEncryption

    /**
     * The path and fields match resetpwdsmsCodeCheck exactly, including the missing leading slash,
     * so it resolves against the base URL in the same way.
     */
    @FormUrlEncoded
    @POST("V201601/Sms/resetpwdCodeCheck")
    suspend fun resetPwdCodeCheck(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("code") code: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/code/img")
    suspend fun getImageCode(@Field("purpose") purpose: String): BaseEncryption

    @FormUrlEncoded
    @PATCH("/nppa/authentication/check")
    suspend fun authenticationCheck(
        @Field("clientId") clientId: String,
        @Field("accessToken") accessToken: String,
        @Field("idCard") idCard: String,
        @Field("realName") name: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/remain/play")
    suspend fun remainPlayTime(@Field("access_token") accessToken: String): BaseEncryption

    @FormUrlEncoded
    @POST("/account/remain/play/guest")
    suspend fun guestPlayTime(@Field("access_token") accessToken: String): BaseEncryption

    @FormUrlEncoded
    @POST("/account/sync/play")
    suspend fun postSyncPlay(@Field("access_token") accessToken: String, @Field("leftTime") leftTime: Long): BaseEncryption

    /**
     * As with the other play-time syncs, leftTime is a Long posted as decimal text, so 120 becomes
     * leftTime=120.
     */
    @FormUrlEncoded
    @POST("/account/sync/play/guest")
    suspend fun syncGuestPlayTime(@Field("access_token") accessToken: String, @Field("leftTime") leftTime: Long): BaseEncryption

    @FormUrlEncoded
    @POST("/v2/account/guest/email-code/check")
    suspend fun checkGuestEmailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String,
    ): BaseEncryption

    /**
     * This has the same fields and order as guestEmailCode. Both verify fields are non-null here,
     * so unlike postGuestEmail they are never left out.
     */
    @FormUrlEncoded
    @POST("/v2/account/guest/email-code")
    suspend fun requestGuestEmailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("is_demo") isDemo: String,
        @Field("lang") lang: String,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String,
    ): BaseEncryption

    /** verifyToken and verifyCode are left out when null. */
    @FormUrlEncoded
    @PATCH("/account/guest/email")
    suspend fun postGuestEmail(
        @Field("email") email: String,
        @Field("packKey") packKey: String,
        @Field("access_token") accessToken: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("verifyToken") verifyToken: String?,
        @Field("verifyCode") verifyCode: String?,
    ): BaseEncryption

    /**
     * This maps the same GET as oauthSmsCode, with phone, client_id, pack_key and is_demo all in
     * the query string.
     */
    @GET("/api/oauth/sms_code_send")
    suspend fun SmsCodeSend(
        @Query("phone") phone: String,
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("is_demo") isDemo: String,
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/code/sms")
    suspend fun sendBindPhoneCode(
        @Field("phone") phone: String,
        @Field("purpose") purpose: String,
        @Field("is_demo") isDemo: Int,
        @Field("access_token") accessToken: String,
    ): BaseEncryption

    /**
     * This overloads the three-field bindPhone. Kotlin picks this GET for five arguments and the
     * form POST to /account/phone for three. It repeats bindPhoneCheckSms.
     */
    @GET("/api/user/bindPhone")
    suspend fun bindPhone(
        @Query("phone") phone: String,
        @Query("access_token") accessToken: String,
        @Query("code") code: String,
        @Query("client_id") clientId: String,
        @Query("sign") sign: String,
    ): BaseEncryption

    /**
     * This posts the same three fields to /account/phone as the three-argument bindPhone, with the
     * access token carried in the form body.
     */
    @FormUrlEncoded
    @POST("/account/phone")
    suspend fun phoneLogin(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("access_token") accessToken: String,
    ): BaseEncryption

    /**
     * This repeats newquickReg: client_id, pack_key, pid and version go in the query string in
     * that order.
     */
    @GET("/api/user/newquickReg")
    suspend fun guestQuickRegister(
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("pid") pid: String,
        @Query("version") version: String,
    ): BaseEncryption
}
