package com.obrelin.login.business.ui

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse

//游客升级
internal suspend fun verifyCodeAndUpgrade(email: String, code: String, dialog: ly_ds_login21) {
    // On a failed email or code check, no progress dialog is shown and no request is sent.
    if (!VerifyUtils.verifyMailCode(
            email,
            code
        )
    ) return
    UiUtils.dialog.show()

    // Picks one of two request forms; this one sends appId, sid, 0 and the language.
    if(!dialog.ly_ds_login8()) {

        // Null appId or ly_ds_login7() is sent as an empty string.
        LoginRepository.instance.sendRegisterEmailCode(
            email,
            BaseConstance.appId ?: "",
            BaseConstance.sid,
            0,
            dialog.ly_ds_login7() ?: "",
            code,
            LanguageUtils.getLang()
        )
            .handleResponse(
                failedResponse = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login5(),
                successResponse = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login6(dialog),
                finished = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login7(dialog, code)
            )

    }else{
        // Here ly_ds_login7() is passed with no empty-string fallback.
        LoginRepository.instance
            .sendGuestEmailCode(email, dialog.ly_ds_login7(),code)
            .handleResponse(
                failedResponse =   ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login2(),
                successResponse = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login3(dialog),
                finished =  ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login4(dialog, code)
            )

    }
}
