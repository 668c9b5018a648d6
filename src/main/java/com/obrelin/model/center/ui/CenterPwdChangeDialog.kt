/*
 * Reuses CenterFormDialog with two password inputs and no send-code button: confirm chains two
 * server calls, checking the old password before changing it, and stores the new password for the
 * token only once the change succeeds.
 */
package com.obrelin.model.center.ui

import android.text.InputType
import android.view.View
import android.widget.EditText
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.model.center.R
import com.obrelin.model.center.network.AccountRepository
import com.obrelin.provider.common.updatePasswordForToken

/**
 * Changes the password: the current one is checked by the server first, then the new one (6-16
 * characters) is set and kept in the login history in place of the old.
 */
class CenterPwdChangeDialog : CenterFormDialog() {

    override fun title() = FormatUtils.formatShowString("SDK_GLOBLE_CHANGEPWD", R.string.ds_center_change_password)

    override fun hints() = getString(R.string.ds_center_old_password) to getString(R.string.ds_center_new_password)

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Hidden because this form does not override sendCode, whose default returns null.
        view.findViewById<View>(R.id.ds_center_form_code_tv).visibility = View.GONE
        for (id in intArrayOf(R.id.ds_center_form_first_et, R.id.ds_center_form_second_et)) {
            view.findViewById<EditText>(id).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    /**
     * A new password failing VerifyUtils gives null and no request; a failed old-password check is
     * returned unchanged, so the base form shows its message and changePassword is never called.
     */
    override suspend fun confirm(first: String, second: String) =
        if (!VerifyUtils.verifyPassword(second)) null
        else AccountRepository.instance.verifyPassword(first).let { verified ->
            if (verified !is ApiSuccessResponse) verified
            else AccountRepository.instance.changePassword(second).also {
                if (it is ApiSuccessResponse) updatePasswordForToken(second)
            }
        }
}
