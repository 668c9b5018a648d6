/*
 * Retrofit client for login calls: it uses ProviderConstant.BASE_URL, adds no OkHttp configuration
 * and turns encryption off.
 */
package com.obrelin.login.business.net

import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.provider.common.ProviderConstant
import okhttp3.OkHttpClient

object LoginClient : BaseRetrofitClient() {

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }

    override fun getEncryption(): Boolean = false

    override fun getBaseUrl() = baseUrl

    private val baseUrl = ProviderConstant.BASE_URL
    /**
     * The service is built on first access; SYNCHRONIZED mode gives concurrent first callers one
     * shared instance.
     */
    private val serviceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getService(LoginService::class.java) }

    val service: LoginService get() = serviceLazy.value
}
