/*
 * A TextWatcher shared across a set of views: on each text change it checks every EditText for
 * non-blank trimmed text and every CheckBox for being checked, then updates the button views
 * passed in.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

class RegisterPasswordTextWatcher(
    private val views: Array<View>,
    private val enabledView: AppCompatTextView,
    private val disabledView: AppCompatTextView
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // 监听编辑框的输入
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
            // Enabling and disabling go to two separate views. When all checks pass, only
            // enabledView is enabled; otherwise only disabledView is disabled, and the other view
            // is left unchanged. An empty views array passes, since all() over no items is true.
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
