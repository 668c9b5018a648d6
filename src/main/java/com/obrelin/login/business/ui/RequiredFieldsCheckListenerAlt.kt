/*
 * Re-evaluates the required-input rule whenever a compound button toggles. It reads the current
 * state of every input rather than the buttonView or isChecked arguments.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

/**
 * Enables [enableView] when every EditText is non-blank and every CheckBox is checked,
 * otherwise disables [disableView]. Other views are ignored.
 */
class RequiredFieldsCheckListenerAlt(
    private val inputs: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // An EditText containing only whitespace fails. Views of other types do not affect the
        // result.
        val allCheck = inputs.mapNotNull {
            return@mapNotNull if (it is EditText) {
                it.text.trim().toString().trim().isNotBlank()
            } else if (it is CheckBox) {
                return@mapNotNull it.isChecked
            } else {
                return@mapNotNull null
            }
        }.all { it }
        // Only a passing check writes to enableView and only a failing one writes to disableView.
        if (allCheck) {
            enableView.isEnabled = true
        } else {
            disableView.isEnabled = false
        }
    }
}
