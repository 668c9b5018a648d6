/*
 * Builds a real-name verification dialog with name and ID fields, shown through the companion's
 * launcher with an optional Bundle. initView fills the texts from language config and attaches a
 * listener to each input. Each listener rechecks whether every field is non-blank and enables or
 * disables the confirm button to match. Confirm clicks go to a RealNameConfirm handler, which
 * receives both fields, this dialog and the isSession flag read from the arguments.
 */
package com.obrelin.login.business.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkDialogFragment
import com.obrelin.provider.common.click

/**
 * 游戏实名认证对话框
 */
class LoginRealNameDialog :  SdkDialogFragment() {

    override fun getLayout(): Int = R.layout.login_layout_real_name

    override fun initView(view: View) {
        // Null when the dialog was shown without arguments, and false when the Bundle lacks the
        // key; the value is handed unchanged to the confirm handler.
        val isSession: Boolean? = arguments?.getBoolean("isSession", false)
        val descTv = view.findViewById<TextView>(R.id.lySDKRealName_descTv)
        val nameEt = view.findViewById<EditText>(R.id.lySDKRealName_nameEt)
        val closeIv = view.findViewById<ImageView>(R.id.iv_close)
        val idEt = view.findViewById<EditText>(R.id.lySDKRealName_IDEt)
        val confirmTv = view.findViewById<AppCompatTextView>(R.id.lySDKRealName_confirmTv)
        // If the config has no entry for this key, the description keeps the text from the layout.
        getLanguageConfigInfo("SDK_POPUP_CERTIFICATION_NOTICE")?.let {
            descTv.text = it
        }
        // If the layout has no iv_close view, the safe call skips wiring the close action.
        // Closing ends the login as cancelled.
        closeIv?.click {
            exitLogin()
        }
        nameEt.apply {
            hint = FormatUtils.formatShowString("SDK_REALNAME_INPUTNAME", R.string.login_real_name_input_hint)
        }
        idEt.apply {
            hint = FormatUtils.formatShowString("SDK_REALNAME_INPUTID", R.string.login_real_id_input_hint)
        }

        // These fields gate the confirm button: each entry gets a listener that matches its type
        // below, and every listener rechecks all of them, not just the one that changed.
        val views = arrayOf<View>(nameEt,idEt)
        for (item in views) {
            when (item) {
                is EditText -> {
                    item.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        // Runs on every edit and builds one Boolean per view: trimmed text is
                        // non-blank for EditTexts, and the checked state for CheckBoxes. Confirm
                        // is enabled only if all are true. For example, name "Li" and ID "   "
                        // give [true, false], so the button is disabled, because whitespace alone
                        // never counts as input.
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
                            // 所有输入都不为空时才启用确认按钮
                            when {
                                states.all { it } -> {
                                    confirmTv.isEnabled = true
                                }
                                else -> {
                                    confirmTv.isEnabled = false
                                }
                            }
                            states.clear()
                        }
                    })
                }
                is CheckBox -> {
                    item.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        // Uses the same all-fields check as the text listener, so toggling a box
                        // also re-evaluates the typed fields.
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
                                states.all { it } -> {
                                    confirmTv.isEnabled = true
                                }
                                else -> {
                                    confirmTv.isEnabled = false
                                }
                            }
                            states.clear()
                        }
                    })
                }
            }
        }

        /* 点击确认 */
        confirmTv.click(RealNameConfirm(nameEt, idEt,this@LoginRealNameDialog
        , isSession))
    }

    /**
     * The companion's function creates a fresh dialog, attaches the given Bundle as its
     * arguments and shows it on BaseConstance.activity's fragment manager with an empty tag. When
     * no activity is set, nothing is shown.
     */
    companion object {
        fun show(bundle: Bundle?) {
            BaseConstance.activity?.let { activity ->
               LoginRealNameDialog().apply { arguments = bundle }.show(activity.fragmentManager, "")
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Left empty, so this override takes no action when the back callback fires.
     */
    override fun onBack() {
    }
}
