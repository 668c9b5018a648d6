/*
 * The one client of the account API. The repository reaches it under several spellings
 * (LoginApiClient.apiService, .service, .api and their function forms, LoginWebServiceConfig,
 * LoginApiProvider, LoginApiFactory): all hand out the same AccountApi, on the current base URL.
 */
package com.obrelin.login.business.net

import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.provider.common.ProviderConstant
import okhttp3.OkHttpClient

internal object LoginApiClient : BaseRetrofitClient() {
    override val encryption = true

    override val baseUrl get() = ProviderConstant.BASE_URL

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }

    val apiService: AccountApi get() = createAccountApi()
    val service get() = apiService
    val api get() = apiService

    fun apiService() = apiService
    fun api() = apiService
    fun instance() = apiService

    @JvmName("serviceOf")
    fun getService() = apiService

    @JvmName("apiOf")
    fun getApi() = apiService
}

internal object LoginWebServiceConfig {
    fun loginService() = LoginApiClient.apiService
}

internal object LoginApiProvider {
    fun getService() = LoginApiClient.apiService
}

internal object LoginApiFactory {
    fun service() = LoginApiClient.apiService
}

internal fun BaseRetrofitClient.createAccountApi(): AccountApi = getService(AccountApi::class.java)
