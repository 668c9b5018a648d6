/*
 * Runs the same readiness check as ButtonEnableWatcher, triggered by checked changes and so
 * registered on the CheckBoxes. It reads the current state of every view instead of using the
 * isChecked argument.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView

/**
 *
 *@description 监听所有checkBox改变 如果全部选中且EditText全部不为空 则启用按钮 否则禁用
 *
 */
class ButtonEnableCheckedListener(
    private vararg val views: View,
    private val enableView: AppCompatTextView,
    private val disableView: AppCompatTextView
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton?, isChecked: Boolean
    ) {
        val states = views.map {
            when (it) {
                is EditText -> {
                    return@map it.text.trim().toString().trim().isNotBlank()
                }
                is CheckBox -> return@map it.isChecked
                else -> return@map true
            }

        }
        // Example: one unchecked box among filled fields makes all() false, so enableView and
        // disableView are disabled.
        if (states.all { it }) {
            enableView.isEnabled = true
        } else {
            enableView.isEnabled = false
            disableView.isEnabled = false
        }
    }
}
