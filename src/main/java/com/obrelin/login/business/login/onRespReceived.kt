/*
 * Handles a received RespModel: it notifies any SDK callback, stores the model in BaseConstance
 * and runs the login it was asked for (dispatchLogin). Finally it lets an inner callback that is a SdkManagerApi
 * consume its pending login.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.LoginState
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

/**
 * 处理RespModel回调
 *
 * @param model RespModel
 * @param loginType Int
 * @param extra Any?
 */
internal suspend fun onRespReceived(
    model: RespModel,
    loginType: Int,
    extra: Any?,
) {
    CallBack.sdkCallback?.initSuccess(null, null)
    BaseConstance.respModel = model
    // The init result is stored first, then the logging flag.
    LoginState.loginResult = 0
    LoginState.setLogging(false)
    LoginManager.dispatchLogin(loginType, extra)
    (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
}
