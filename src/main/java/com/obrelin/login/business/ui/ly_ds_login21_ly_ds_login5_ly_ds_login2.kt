package com.obrelin.login.business.ui

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.net.ly_ds_login2
import com.obrelin.login.business.net.ly_ds_login4

//游客升级
private suspend fun verifyCodeAndUpgrade(email: String, code: String, dialog: ly_ds_login21) {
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
        ly_ds_login4.ly_ds_login2_3.ly_ds_login2().ly_ds_login2(
            email,
            BaseConstance.appId ?: "",
            BaseConstance.sid,
            0,
            dialog.ly_ds_login7() ?: "",
            code,
            LanguageUtils.lang
        )
            .ly_ds_login2(
                onError = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login5(),
                onSuccess = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login6(dialog),
                onFinish = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login7(dialog, code)
            )

    }else{
        // Here ly_ds_login7() is passed with no empty-string fallback.
        ly_ds_login4.ly_ds_login2_3.ly_ds_login2()
            .ly_ds_login2(email, dialog.ly_ds_login7(),code)
            .ly_ds_login2(
                onError =   ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login2(),
                onSuccess = ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login3(dialog),
                onFinish =  ly_ds_login21.ly_ds_login5.ly_ds_login2.ly_ds_login4(dialog, code)
            )

    }
}
