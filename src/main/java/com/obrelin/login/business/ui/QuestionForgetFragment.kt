/*
 * Sets up a screen built from layout login_layout_forget_question on top of SdkPageFragment. initView
 * fills the next button's text and the account field's hint, and ties the button's enabled state
 * to the field. A click then launches QuestionForgetNext with the field on
 * the main dispatcher.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.SdkPageFragment
import com.obrelin.provider.common.click

import kotlinx.coroutines.Dispatchers

class QuestionForgetFragment : SdkPageFragment() {
    override fun getLayout(): Int = R.layout.login_layout_forget_question

    override fun initView(view: View) {
        val nextTv = view.findViewById<AppCompatTextView>(R.id.ds_forget_question_next_tv)
        val accountEt = view.findViewById<EditText>(R.id.ds_forget_question_account_et)

        nextTv.text = FormatUtils.getNextString()
        accountEt.hint = FormatUtils.formatShowString("SDK_QUESTION_INPUTUSERNAME", R.string.forget_question_input_username)

        val views = arrayOf<View>(accountEt)

        // nextTv is both the enable and the disable target. Typing "  " trims to blank and
        // disables it, while "a" enables it. Its state is set only once the text first changes.
        when (val input: View = accountEt) {
            is EditText -> input.addTextChangedListener(QuestionForgetTextWatcher(views, nextTv, nextTv))
            is CheckBox -> input.setOnCheckedChangeListener(QuestionForgetCheckListener(views, nextTv, nextTv))
        }

        nextTv.click {
            lyLaunch(Dispatchers.Main) {
                QuestionForgetNext(accountEt).invoke(this)
            }
        }
    }
}
