/*
 * Turns an ApiResponse into callbacks. successResponse receives only non-null data. finished, if
 * given, receives one status per call: 0 on success, -21 for the logout codes, 1103 passed
 * through, -1 for other failures, or -2 when the response is neither success nor failure.
 */
package com.obrelin.model.center.network

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

/**
 * 返回值处理
 *
 * @param finished              请求完成回调
 * @param successResponse   请求成功，data不能为空
 */
suspend fun <T> ApiResponse<T>.handleResponse(finished: (suspend (Int) -> Unit)? = null, successResponse: (suspend (data: T) -> Unit)? = null) {
    if (this is ApiSuccessResponse) {
        // A success with null data skips successResponse but still reports 0 to finished.
        this.data?.let {
            successResponse?.invoke(it)
        }
        finished?.invoke(0)
        return
    }
    if (this is ApiFailedResponse) {
        when (this.code) {
            // For example, a failure with code 307 calls logout(1203), shows any server message,
            // and then reports -21.
            303, 304, 307, 308, 309, 310 -> {
                // 需要退出重登陆
                (CallBack.sdkCallback)?.logout(1203)
                this.message?.let {
                    ToastUtils.showShortMain(it)
                }
                finished?.invoke(-21)
                return
            }
            1103 -> {
                // Code 1103 shows no toast here and reaches finished unchanged.
                finished?.invoke(1103)
                return
            }
            -1000, -1001, -1002 -> {
                // 网络可用时提示数据错误
                if (LYSDKUtils.isNetWorkAvailable(BaseConstance.activity)) {
                    ToastUtils.showShortMain(FormatUtils.dataErrorToast)
                }
                // The toast depends on connectivity, but finished gets -1 either way.
                finished?.invoke(-1)
                return
            }
            109 -> {
                // 更新本地时间
                ProviderConstant.innerCallBack?.updateTime()
                this.message?.apply { ToastUtils.showShortMain(this) }
                // No return here; control reaches the shared return after the when.
                finished?.invoke(-1)
            }
            else -> {
                // 其他错误码
                this.message?.let {
                    ToastUtils.showShortMain(it)
                }
                finished?.invoke(-1)
            }
        }
        return
    }

    // 最后的兜底
    finished?.invoke(-2)
}
