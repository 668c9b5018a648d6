/*
 * Declares the Retrofit suspend endpoints for verification codes, phone and email binding,
 * account-center pages, devices, recharge orders and linked third-party channels. Each method maps
 * its arguments onto form fields, query parameters or a path segment, then suspends until the
 * reply is parsed into BaseEncryption. AccountClient.api supplies the implementation.
 */
package com.obrelin.model.center.network

import com.obrelin.base.bean.BaseEncryption

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method returns the reply's BaseEncryption, which callers check for len and res and decode
 * before use. The token's wire name differs by endpoint. The /account form posts send
 * access_token, while /account-center, /device and DELETE /account/code/email send accessToken.
 * verifyPhoneCode and getOrderDetail send no token at all. Renaming a parameter annotation changes
 * what the server receives.
 */
interface AccountApi {

    /**
     * Form post whose body carries access_token, email, lang, purpose and is_demo. Unlike
     * sendPhoneCode, it also sends lang, and unbindEmail calls the same path with DELETE.
     */
    @POST("/account/code/email")
    @FormUrlEncoded
    suspend fun sendEmailCode(
            @Field("access_token") accessToken: String?,
            @Field("email") email: String?,
            @Field("lang") lang: String?,
            @Field("purpose") purpose: String?,
            @Field("is_demo") isDemo: String?
    ): BaseEncryption

    /**
     * A DELETE carries no body, so the token, email, code and purpose all travel in the URL query
     * string. Only the method distinguishes it from sendEmailCode.
     */
    @DELETE("/account/code/email")
    suspend fun unbindEmail(
            @Query("accessToken") accessToken: String?,
            @Query("email") email: String?,
            @Query("code") code: String?,
            @Query("purpose") purpose: String?
    ): BaseEncryption

    /**
     * Same form shape as sendEmailCode minus lang. verifyPhoneCode calls this same path with
     * DELETE.
     */
    @POST("/account/code/sms")
    @FormUrlEncoded
    suspend fun sendPhoneCode(
            @Field("access_token") accessToken: String?,
            @Field("phone") phone: String?,
            @Field("purpose") purpose: String?,
            @Field("is_demo") isDemo: String?
    ): BaseEncryption

    /**
     * Posts the phone and a code as form fields next to access_token. bindEmail below has the same
     * shape for email.
     */
    @POST("/account/phone")
    @FormUrlEncoded
    suspend fun bindPhone(
            @Field("access_token") accessToken: String?,
            @Field("phone") phone: String?,
            @Field("code") code: String?
    ): BaseEncryption

    @POST("/account/email")
    @FormUrlEncoded
    suspend fun bindEmail(
            @Field("access_token") accessToken: String?,
            @Field("email") email: String?,
            @Field("code") code: String?
    ): BaseEncryption

    /**
     * Sends no token. Phone, code and purpose go in the query string of a DELETE on the SMS code
     * path.
     */
    @DELETE("/account/code/sms")
    suspend fun verifyPhoneCode(
            @Query("code") code: String?,
            @Query("phone") phone: String?,
            @Query("purpose") purpose: String?
    ): BaseEncryption

    /**  Model-Center  **/

    /**
     * 账号中心 -> 设备列表
     */
    @GET("/device/list")
    suspend fun getDeviceList(
            @Query("accessToken") accessToken: String?,
            @Query("limit") limit: Int,
            @Query("lang") lang: String?
    ): BaseEncryption

    /**
     * This and getEmail send only the token, as the query parameter accessToken.
     */
    @GET("/account-center/mobile")
    suspend fun getMobile(@Query("accessToken") accessToken: String?): BaseEncryption

    @GET("/account-center/email")
    suspend fun getEmail(@Query("accessToken") accessToken: String?): BaseEncryption

    /**
     * Password goes in the form body rather than the URL. It sits next to the camel-case token
     * field, and changePassword repeats this shape.
     */
    @POST("/account-center/verification-password")
    @FormUrlEncoded
    suspend fun verifyPassword(
            @Field("accessToken") accessToken: String?,
            @Field("password") password: String?
    ): BaseEncryption

    @POST("/account-center/password")
    @FormUrlEncoded
    suspend fun changePassword(
            @Field("accessToken") accessToken: String?,
            @Field("password") password: String?
    ): BaseEncryption


    @GET("/account-center/is-password-reset")
    suspend fun isPasswordReset(@Query("accessToken") accessToken: String?): BaseEncryption


    /**
     * 查询充值订单信息
     */
    @GET("/account-center/orders")
    suspend fun getOrders(
            @Query("accessToken") accessToken: String?,
            @Query("appId") appId: String?
    ): BaseEncryption

    /**
     * 查询实名信息
     */
    @GET("/account-center/real-name")
    suspend fun getRealName(@Query("accessToken") accessToken: String?): BaseEncryption

    @GET("/account-center/home")
    suspend fun getHome(
            @Query("accessToken") accessToken: String?
    ): BaseEncryption

    @GET("/account-center/security-home")
    suspend fun getSecurityHome(@Query("accessToken") accessToken: String?): BaseEncryption

    /**
     * 查询某笔充值订单信息
     *
     * @param orderId  查询的订单号标识
     */
    @GET("/account-center/orders/{outTradeNo}")
    suspend fun getOrderDetail(@Path("outTradeNo") orderId: String?): BaseEncryption

    /**
     * 已关联的三方账号
     */
    @GET("/channel/links")
    suspend fun getChannelLinks(@Query("accessToken") accessToken: String?): BaseEncryption

    /**
     * Overload on the same path that also sends appId, chosen by argument count. Retrofit leaves
     * out a query parameter whose value is null, so passing a null appId sends the same request as
     * the one-argument version.
     */
    @GET("/channel/links")
    suspend fun getChannelLinks(
            @Query("appId") appId: String?,
            @Query("accessToken") accessToken: String?
    ): BaseEncryption

    /**
     * 关联三方账号
     */
    @POST("/channel/link")
    @FormUrlEncoded
    suspend fun linkChannel(
            @Field("appId") appId: String?,
            @Field("sid") sid: String?,
            @Field("accessToken") accessToken: String?,
            @Field("channel") channel: String?,
            @Field("identity") identity: String?
    ): BaseEncryption
}
