/*
 * Recomputes a form button's state after each text change: each EditText in views counts as filled
 * when its trimmed text is non-blank, and each CheckBox counts when checked. If every entry
 * passes, enabledView is enabled; otherwise disabledView is disabled, and the other view is left
 * as it was. Null entries and other view types add nothing to the check.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class LoginFormTextWatcher(
    private val views: Array<View?>,
    private val enabledView: AppCompatTextView,
    private val disabledView:  AppCompatTextView
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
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
        // With an empty views array, or only null entries, all() returns true, so enabledView is
        // enabled.
        if (checkViewList.all { it }) {
            enabledView.isEnabled = true
        } else {
            disabledView.isEnabled = false
        }
        checkViewList.clear()
    }

    override fun afterTextChanged(s: Editable?) {}
}
