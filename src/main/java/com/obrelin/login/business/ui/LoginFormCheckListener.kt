/*
 * Runs the same fill check as LoginFormTextWatcher whenever a checkbox toggles. It ignores which
 * box changed and its new value, and instead rereads every view: EditTexts pass when their trimmed
 * text is non-blank, CheckBoxes when checked. When all pass, enabledView is enabled; otherwise
 * disabledView is disabled.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class LoginFormCheckListener(
    private val views: Array<View?>,
    private val enabledView: AppCompatTextView,
    private val disabledView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val checkViewList = arrayListOf<Boolean>()

        views.forEach { view ->
            when (view) {
                is EditText -> {
                    checkViewList.add(
                        !view.text.trim().trim().toString().isNullOrBlank()
                    )
                }

                is CheckBox -> {
                    checkViewList.add(view.isChecked)
                }
            }
        }

        // e.g. a filled field with an unchecked box gives [true, false], so only disabledView
        // changes.
        if (checkViewList.all { it }) {
            enabledView.isEnabled = true
        } else {
            disabledView.isEnabled = false
        }

        checkViewList.clear()
    }
}
