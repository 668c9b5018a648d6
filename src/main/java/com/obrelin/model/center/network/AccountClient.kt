package com.obrelin.model.center.network

import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.provider.common.ProviderConstant

import okhttp3.OkHttpClient

object AccountClient : BaseRetrofitClient() {

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }

    override val encryption: Boolean
        get() = true

    // 在初始化时读取一次
    override val baseUrl: String = ProviderConstant.BASE_URL

    /**
     * Created on first use of api; SYNCHRONIZED stops concurrent first callers from building two
     * services.
     */
    private val apiLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getService(AccountApi::class.java) }

    val api: AccountApi
        get() = apiLazy
}
