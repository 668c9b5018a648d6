/*
 * Singleton Retrofit client for AccountApi with encryption on, no extra OkHttp setup, and a base
 * address re-read from ProviderConstant on each access.
 */
package com.obrelin.model.center.network

import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.provider.common.ProviderConstant

import okhttp3.OkHttpClient

object AccountClient : BaseRetrofitClient() {

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }

    override val encryption: Boolean
        get() = true

    // 每次请求时读取，服务器地址变了也跟着变
    override val baseUrl: String
        get() = ProviderConstant.BASE_URL

    val api: AccountApi
        get() = getService(AccountApi::class.java)
}
