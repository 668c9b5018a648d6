/*
 * Sends an email verification code once the email and image code pass validation, choosing the
 * request by dialog.isGuestUpgrade(). Non-guest dialogs call sendRegisterEmailCode, and
 * guest-upgrade dialogs call sendGuestEmailCode. Each result goes through handleResponse with
 * failed, sent and finished steps built from EmailImageCodeDialog for that path.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse

//游客升级
internal suspend fun verifyCodeAndUpgrade(email: String, code: String, dialog: EmailImageCodeDialog) {
    // Failing validation returns before the loading dialog appears, so nothing is left showing.
    if (!VerifyUtils.verifyMailCode(
            email,
            code
        )
    ) return
    // Shown before either request.
    UiUtils.dialog.show()

    // The register path also sends appId, sid, a 0 argument and the current language.
    if(!dialog.isGuestUpgrade()) {

        // Null appId or imageCodeKey() is sent as an empty string.
        LoginRepository.instance.sendRegisterEmailCode(
            email,
            BaseConstance.appId ?: "",
            BaseConstance.sid,
            0,
            dialog.imageCodeKey() ?: "",
            code,
            LanguageUtils.getLang()
        )
            .handleResponse(
                failedResponse = EmailImageCodeDialog.CodeRequest.Steps.registerFailed(),
                successResponse = EmailImageCodeDialog.CodeRequest.Steps.registerSent(dialog),
                finished = EmailImageCodeDialog.CodeRequest.Steps.registerFinished(dialog, code)
            )

    }else{
        // Here imageCodeKey() is passed with no empty-string fallback.
        LoginRepository.instance
            .sendGuestEmailCode(email, dialog.imageCodeKey(),code)
            .handleResponse(
                failedResponse =   EmailImageCodeDialog.CodeRequest.Steps.upgradeFailed(),
                successResponse = EmailImageCodeDialog.CodeRequest.Steps.upgradeSent(dialog),
                finished =  EmailImageCodeDialog.CodeRequest.Steps.upgradeFinished(dialog, code)
            )

    }
}
