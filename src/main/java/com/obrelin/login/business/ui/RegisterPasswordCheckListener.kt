/*
 * A checked-change listener that runs the same all-inputs check as the TextWatcher variant, so
 * toggling a CheckBox re-evaluates every view in the array, including the text fields.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class RegisterPasswordCheckListener(
    private val views: Array<View>,
    private val enabledView: AppCompatTextView,
    private val disabledView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // 监听Checkbox
        val states = ArrayList<Boolean>().apply {
            for (child in views) {
                when (child) {
                    is EditText -> {
                        add(child.text.trim().toString().trim().isNotBlank())
                    }
                    is CheckBox -> {
                        add(child.isChecked)
                    }
                }
            }
        }
        when {
            // Example: with a checked box and an EditText holding only spaces, states is [true,
            // false], so disabledView is disabled and enabledView keeps its current state.
            states.all { it } -> {
                enabledView.isEnabled = true
            }
            else -> {
                disabledView.isEnabled = false
            }
        }
        states.clear()
    }
}
