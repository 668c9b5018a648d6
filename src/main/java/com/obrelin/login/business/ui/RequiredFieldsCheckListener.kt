/*
 * Runs the same required-input check as the text watcher, but is triggered when a compound button
 * changes state. It ignores which button fired and its new value, and rereads every input.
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
class RequiredFieldsCheckListener(
    private val inputs: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Text made only of spaces, such as "  ", counts as blank and yields false. Views that are
        // neither EditText nor CheckBox are skipped.
        val allCheck = inputs.mapNotNull {
            return@mapNotNull if (it is EditText) {
                it.text.trim().toString().trim().isNotBlank()
            } else if (it is CheckBox) {
                return@mapNotNull it.isChecked
            } else {
                return@mapNotNull null
            }
        }.all { it }
        // A true result touches only enableView and a false one touches only disableView.
        if (allCheck) {
            enableView.isEnabled = true
        } else {
            disableView.isEnabled = false
        }
    }
}
