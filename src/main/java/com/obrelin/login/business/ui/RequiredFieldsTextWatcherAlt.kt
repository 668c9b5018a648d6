/*
 * Applies the required-field rule on every text edit. Each EditText needs non-whitespace text and
 * each CheckBox must be checked. When all pass, enableView is enabled. When any fails, disableView
 * is disabled, and the other view keeps its state.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

/**
 * Enables [enableView] when every EditText is non-blank and every CheckBox is checked,
 * otherwise disables [disableView]. Other views are ignored.
 */
class RequiredFieldsTextWatcherAlt(
    private val inputs: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Non-EditText and non-CheckBox views map to null and are removed before the check. With
        // no qualifying inputs, all over the empty list yields true.
        val allCheck = inputs.mapNotNull {
            return@mapNotNull if (it is EditText) {
                it.text.trim().toString().trim().isNotBlank()
            } else if (it is CheckBox) {
                return@mapNotNull it.isChecked
            } else {
                return@mapNotNull null
            }
        }.all { it }
        if (allCheck) {
            enableView.isEnabled = true
        } else {
            disableView.isEnabled = false
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
