/*
 * A checked-change listener paired with QuestionForgetTextWatcher in QuestionForgetFragment. On any toggle
 * it recomputes whether every EditText is non-blank and every CheckBox is checked.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class QuestionForgetCheckListener(
    private val views: Array<View>,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // True when every input is non-blank and every box is checked
        val isEnabled = views.copyOf().flatMap {
            return@flatMap when (it) {
                is EditText -> listOf(it.text.trim().trim().isNotBlank())
                is CheckBox -> listOf(it.isChecked)
                else -> listOf()
            }
        }.all { it }

        // If the test passes, only enableView is enabled; if it fails, only disableView is
        // disabled. A view passed in just one role is therefore never changed in the other
        // direction.
        if (isEnabled) enableView.isEnabled = true else disableView.isEnabled = false
    }
}
