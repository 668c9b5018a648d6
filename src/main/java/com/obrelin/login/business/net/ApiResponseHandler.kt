/*
 * Turns an ApiResponse into caller callbacks. On success, non-null data goes to successResponse.
 * On failure, code-specific side effects run, a toast is shown and the code is reported. finished
 * runs last in both cases, unless failures are skipped.
 */
package com.obrelin.login.business.net

import com.obrelin.base.common.DialogManager
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.business.common.LoginHelper
import com.obrelin.login.business.login.LoginManager
import com.obrelin.provider.common.ProviderConstant

/**
 *
 *@description KT语法糖 用于处理网络请求数据分发
 */
public suspend fun <T> ApiResponse<T>.handleResponse(
    isSkipFailed: Boolean = false,
    finished: (suspend () -> Unit)? = null,
    failedResponse: (suspend (code: Int, message: String?) -> Unit)? = null,
    successResponse: (suspend (data: T & Any) -> Unit)? = null
) {
    when (this) {
        is ApiSuccessResponse -> data?.let { successResponse?.invoke(it) }
        is ApiFailedResponse -> {
            // With isSkipFailed set, a failure returns here, so neither failedResponse nor
            // finished runs.
            if (isSkipFailed) {
                return
            }

            // Code 109 only updates the shared inner callback; 701 closes every dialog and logs
            // out when the login state is 0.
            when (code) {
                109 -> {
                    val innerCallBack = ProviderConstant.innerCallBack
                    innerCallBack?.updateTime()
                }
                701 -> {
                    DialogManager.getInstance().finishAllDialog()
                    if (LoginHelper.getLoginState() == 0) {
                        LoginManager.logout()
                    }
                }
            }

            // -1000 和 -1001 不弹出提示
            if (code != -1001 && code != -1000) {
                message?.let { ToastUtils.showShortMain(it) }
            }
            // A null code is reported as -1002.
            failedResponse?.invoke(
                code ?: -1002,
                message
            )
        }
        // 其他类型的响应不回调 finished
        else -> return
    }
    // Also reached on success with null data; then only finished runs.
    finished?.invoke()
}

/**
 * onError gets the failure's code, onFailed its code and message, onSuccess the data.
 */
suspend fun <T> ApiResponse<T>.handleResult(
    onError: (suspend (Int) -> Unit)? = null,
    onFailed: (suspend (Int, String?) -> Unit)? = null,
    onSuccess: (suspend (T & Any) -> Unit)? = null
) = handleResponse(failedResponse = { code, message ->
    onError?.invoke(code)
    onFailed?.invoke(code, message)
}, successResponse = onSuccess)

/**
 * ok runs on success, field on failure.
 */
suspend fun <T> ApiResponse<T>.requestNetHelper(ok: suspend (T?) -> Unit, field: suspend (Int) -> Unit) =
    handleResponse(failedResponse = { code, _ -> field(code) }, successResponse = { ok(it) })

/**
 * Runs block with the data of a success only.
 */
suspend fun <T> ApiResponse<T>.onSuspendSuccess(block: suspend (T?) -> Unit) {
    if (this is ApiSuccessResponse) block(data)
}
