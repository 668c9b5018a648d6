/*
 * Rechecks the button on every text change. Each watched view counts as ready when it is an
 * EditText with non-blank text, a checked CheckBox, or any other view. The combined result updates
 * the two target views. Register it on every EditText in views so that an edit in any field
 * triggers the check.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView

/**
 *
 *@description 监听所有EditText改变 如果全部不为空且CheckBox全部选中 则启用按钮 否则禁用
 *
 */
class ButtonEnableWatcher(
    private vararg val views: View,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) :
    TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
        // do nothing.
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        val states = views.map {
            when (it) {
                is EditText -> {
                    // Whitespace-only input counts as empty.
                    return@map it.text.trim().toString().trim().isNotBlank()
                }
                is CheckBox -> return@map it.isChecked
                else -> return@map true
            }
        }
        // If every state is true, enableView is enabled; otherwise enableView and disableView are
        // disabled. An empty views list makes all() true.
        if (states.all { it }) {
            enableView.isEnabled = true
        } else {
            enableView.isEnabled = false
            disableView.isEnabled = false
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // do nothing.
    }
}
