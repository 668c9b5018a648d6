/*
 * Reacts to a local service failure by showing a short data-error toast, then reporting login
 * failure code 1001 with a localized message to the SDK callback when one is set.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getSdkString

internal class LocalServiceFailedHandler {
    suspend operator fun invoke(code: Int, message: String) {
        ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
        CallBack.sdkCallback?.loginFail(1001, getSdkString(R.string.ds_sdk_local_service_failed))
    }
}
