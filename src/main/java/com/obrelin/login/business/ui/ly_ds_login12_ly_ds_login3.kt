/*
 * A checked-change listener that runs the same all-inputs-filled test whenever the CompoundButton
 * it is attached to toggles, then updates the two target views from the result.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class ly_ds_login12_ly_ds_login3(
    private val views: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // True when every input is non-blank and every box is checked
        val isEnabled = views.copyOf().flatMap {
            // Views that are neither EditText nor CheckBox yield an empty list, so they never
            // block the result. With an empty array, all() returns true.
            return@flatMap when (it) {
                is EditText -> listOf(it.text.trim().trim().isNotBlank())
                is CheckBox -> listOf(it.isChecked)
                else -> listOf()
            }
        }.all { it }

        if (isEnabled) enableView.isEnabled = true else disableView.isEnabled = false
    }
}
