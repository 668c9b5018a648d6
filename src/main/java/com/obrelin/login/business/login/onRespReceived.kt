/*
 * Handles a received RespModel: it notifies any SDK callback, stores the model in BaseConstance
 * and runs the ly_ds_login steps. Finally it lets an inner callback that is a SdkManagerApi
 * consume its pending login.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.ly_ds_login4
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
    // ly_ds_login2 is called first with an Int and then with a Boolean, so these two lines resolve
    // to separate overloads.
    ly_ds_login4.ly_ds_login2(0)
    ly_ds_login4.ly_ds_login2(false)
    ly_ds_login3.ly_ds_login2(loginType, extra)
    (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
}
