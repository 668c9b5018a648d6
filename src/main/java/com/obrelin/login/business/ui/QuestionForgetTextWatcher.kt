/*
 * A text watcher that QuestionForgetFragment uses to gate its next button. Each onTextChanged call checks
 * that every EditText in views is non-blank after trimming and that every CheckBox is checked. The
 * other two callbacks are empty.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class QuestionForgetTextWatcher(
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

        if (isEnabled) enableView.isEnabled = true else disableView.isEnabled = false
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
