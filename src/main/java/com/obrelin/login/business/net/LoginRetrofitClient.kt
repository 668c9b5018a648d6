/*
 * Holds the login module's Retrofit client. It uses ProviderConstant.BASE_URL with encryption set
 * to true and adds nothing to the OkHttp builder. It builds one AccountApi through
 * createAccountApi, lazily and under a lock, on the first accountApi() call.
 */
package com.obrelin.login.business.net

import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.provider.common.ProviderConstant

import kotlin.LazyThreadSafetyMode

import okhttp3.OkHttpClient

@Suppress("unused")

internal object LoginRetrofitClient : BaseRetrofitClient() {
    override val encryption: Boolean = true
    override val baseUrl: String = ProviderConstant.BASE_URL

    private val api: AccountApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createAccountApi()
    }

    fun accountApi(): AccountApi = api

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }
}
