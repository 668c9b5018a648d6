package com.obrelin.base.net

import com.obrelin.base.utils.AppPrefsUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Base of the Retrofit clients. Each request's url and parameters are kept under its path, where
 * the error reports of that path read them (AppPrefsUtils.getMap(path)).
 */
abstract class BaseRetrofitClient {
    /** Whether the server answers this client in the encrypted {len, res} envelope. */
    open val encryption: Boolean = false

    abstract val baseUrl: String

    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val form = request.body as? FormBody
                val param = form?.let { (0 until it.size).joinToString("&") { i -> "${it.name(i)}=${it.value(i)}" } }
                AppPrefsUtils.putMap(request.url.encodedPath, hashMapOf("url" to request.url.toString(), "param" to (param ?: "")))
                chain.proceed(request)
            }.also { handleBuilder(it) }.build()
    }

    /**
     * A service on the client's current base URL.
     */
    fun <S> getService(serviceClass: Class<S>): S = Retrofit.Builder().baseUrl(baseUrl).client(client)
        .addConverterFactory(GsonConverterFactory.create()).build().create(serviceClass)
}
