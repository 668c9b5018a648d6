/*
 * Runs each HTTP request off the caller's thread. Every method queues a task on the shared
 * ThreadPoolUtils pool and returns at once, and that task passes the url, params and the caller's
 * callback to HttpTransport. Results reach the caller only through that callback. If the pool
 * refuses the task, ThreadPoolUtils logs it and HttpTransport is never called, so that request
 * produces no callback.
 */
package com.talletra.sdk.common.net

import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.innerCall.HttpCodeCallback

import ly_login_coreCore3.HttpTransport

import org.json.JSONObject

class HttpClient {

    companion object {
        /**
         * Built once on first access, and SYNCHRONIZED makes concurrent first calls share one
         * instance.
         */
        val instance: HttpClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HttpClient() }
    }

    fun doGet(url: String, params: Map<String, String>, httpCallback: HttpCallback) {
        ThreadPoolUtils.instance.execute {
            HttpTransport.get(url, params, httpCallback)
        }
    }

    fun doGetResult(url: String, params: Map<String, String>, httpCallback: HttpCallback) {
        ThreadPoolUtils.instance.execute {
            HttpTransport.getResult(url, params, httpCallback)
        }
    }

    fun doPostResult(url: String, params: Map<String, String>, httpCallback: HttpCallback) {
        ThreadPoolUtils.instance.execute {
            HttpTransport.postResult(url, params, httpCallback)
        }
    }

    fun doPost(url: String, params: Map<String, String>, httpCallback: HttpCallback) {
        ThreadPoolUtils.instance.execute {
            HttpTransport.postForm(url, params, httpCallback)
        }
    }

    /**
     * This overload is chosen by the params type: a Map goes to postForm and a JSONObject to
     * postJson.
     */
    fun doPost(url: String, params: JSONObject, httpCallback: HttpCallback) {
        ThreadPoolUtils.instance.execute {
            HttpTransport.postJson(url, params, httpCallback)
        }
    }

    /**
     * 返回错误码
     */
    fun doPostCode(url: String, params: JSONObject, httpCallback: HttpCodeCallback) {
        ThreadPoolUtils.instance.execute {
            HttpTransport.postJson(url, params, httpCallback)
        }
    }
}
