/*
 * Recomputes, on each text change, whether all required inputs are filled. EditTexts must hold
 * non-whitespace text and CheckBoxes must be checked. A passing result only ever sets enableView
 * to enabled, and a failing one only ever sets disableView to disabled. Neither view is set the
 * other way here.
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
internal class RequiredFieldsTextWatcher(
    private val inputs: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Each EditText or CheckBox becomes a Boolean, and other views become null and are
        // dropped. An array with neither type gives an empty list, and all returns true for it.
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
