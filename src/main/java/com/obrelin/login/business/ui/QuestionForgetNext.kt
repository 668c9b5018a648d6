/*
 * Looks up the security question for the trimmed user name while a loading dialog shows, and opens
 * the answer dialog with that name only when the lookup succeeds.
 */
package com.obrelin.login.business.ui

import android.widget.EditText
import androidx.core.os.bundleOf
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import kotlinx.coroutines.CoroutineScope

/**
 * 密保找回第一步：用户名有密保问题时进入答题
 */
internal class QuestionForgetNext(private val accountEt: EditText) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val userName = accountEt.text.toString().trim()
        // Shown before the request and dismissed after handleResponse whether or not the request
        // succeeded.
        UiUtils.dialog.show()
        val response = LoginRepository.instance.getQuestionByUsername(userName)
        response.handleResponse()
        UiUtils.dialog.dismiss()
        if (response is ApiSuccessResponse) LoginForgetQuestionDialog.show(bundleOf("USER_NAME" to userName))
    }
}
