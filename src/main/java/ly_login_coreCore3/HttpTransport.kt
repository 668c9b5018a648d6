/*
 * The union server's HTTP transport, on OkHttp. Each call blocks its (pool) thread until the
 * reply, then hands the body to the callback on the main thread. A reply other than 2xx fails
 * with its body as the message.
 */
package ly_login_coreCore3

import android.os.Handler
import android.os.Looper
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.innerCall.HttpCodeCallback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class HttpTransport {
    class HttpException(val code: Int, message: String) : IOException(message)

    companion object {
        private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS).build()
        private val main = Handler(Looper.getMainLooper())

        /** GET with the params as query. */
        fun get(url: String, params: Map<String, String>, callback: HttpCallback) =
            send(getRequest(url, params), callback::onSuccess) { _, e -> callback.onFail(e) }

        /** GET whose reply carries its own result code. */
        fun getResult(url: String, params: Map<String, String>, callback: HttpCallback) =
            get(url, params, callback)

        /** POST form whose reply carries its own result code. */
        fun postResult(url: String, params: Map<String, String>, callback: HttpCallback) =
            postForm(url, params, callback)

        /** POST form; params is a Map of strings. */
        fun postForm(url: String, params: Any, callback: HttpCallback) {
            val form = FormBody.Builder()
            (params as Map<*, *>).forEach { (k, v) -> form.add(k.toString(), v?.toString() ?: "") }
            send(Request.Builder().url(url).post(form.build()).build(), callback::onSuccess) { _, e -> callback.onFail(e) }
        }

        /** POST JSON. */
        fun postJson(url: String, params: JSONObject, callback: HttpCallback) =
            send(json(url, params), callback::onSuccess) { _, e -> callback.onFail(e) }

        /** POST JSON; a failure carries the HTTP status, or -1 when no reply came. */
        fun postJson(url: String, params: JSONObject, callback: HttpCodeCallback) =
            send(json(url, params), callback::onSuccess, callback::onFail)

        private fun getRequest(url: String, params: Map<String, String>): Request {
            val builder = url.toHttpUrl().newBuilder()
            params.forEach { (k, v) -> builder.addQueryParameter(k, v) }
            return Request.Builder().url(builder.build()).get().build()
        }

        private fun json(url: String, params: JSONObject) = Request.Builder().url(url)
            .post(params.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()

        private fun send(request: Request, success: (String) -> Unit, fail: (Int, Throwable) -> Unit) {
            try {
                client.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (response.isSuccessful) {
                        main.post { success(body) }
                    } else {
                        main.post { fail(response.code, HttpException(response.code, body)) }
                    }
                }
            } catch (e: Exception) {
                main.post { fail(-1, e) }
            }
        }
    }
}
