/*
 * A TextWatcher that re-evaluates a fixed set of form views on every edit: each EditText must hold
 * non-blank text and each CheckBox must be checked. beforeTextChanged and afterTextChanged are
 * empty, so only onTextChanged does any work.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class ly_ds_login12_ly_ds_login2(
    private val views: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // True when every input is non-blank and every box is checked
        val isEnabled = views.copyOf().flatMap {
            return@flatMap when (it) {
                is EditText -> listOf(it.text.trim().trim().isNotBlank())
                is CheckBox -> listOf(it.isChecked)
                else -> listOf()
            }
        }.all { it }

        // Only one view changes per call: enableView is enabled when the check passes, and
        // disableView is disabled when it fails. Passing the same view for both makes that view
        // follow the check.
        if (isEnabled) enableView.isEnabled = true else disableView.isEnabled = false
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
