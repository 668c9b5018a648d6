/*
 * Base of the center's small forms (bind or unbind a phone or an e-mail, change the password): a
 * title, two inputs, a send-code button and a confirm button. The inputs are checked before any
 * request; a failed request shows the server's message. When the work succeeds the form calls the
 * listener given with setOnSuccessListener, marks the binding as changed for the grid (UserState)
 * and closes.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterResultModel
import com.obrelin.model.center.network.UserState
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers

abstract class CenterFormDialog : CenterBaseDialog() {

    private var listener: (() -> Unit)? = null

    /** Set once the form's work has succeeded. */
    protected var succeeded = false

    fun setOnSuccessListener(listener: () -> Unit) {
        this.listener = listener
    }

    abstract fun title(): String

    /** The hints of the two inputs. */
    abstract fun hints(): Pair<String, String>

    /**
     * Checks the first input and asks for a code; null when the check fails or the form sends no
     * code (its send button is then hidden).
     */
    open suspend fun sendCode(first: String): ApiResponse<CenterResultModel>? = null

    /** Checks both inputs and does the form's work; null when a check fails. */
    abstract suspend fun confirm(first: String, second: String): ApiResponse<CenterResultModel>?

    override fun getLayoutId() = R.layout.ds_center_form_layout

    override fun onViewCreated(view: View) {
        view.findViewById<LyAppBar>(R.id.ds_center_form_bar).run {
            setTitle(title())
            setBackClick { dismiss() }
            setCloseClick { DialogManager.getInstance().finishAllDialog() }
        }
        val first = view.findViewById<EditText>(R.id.ds_center_form_first_et)
        val second = view.findViewById<EditText>(R.id.ds_center_form_second_et)
        first.hint = hints().first
        second.hint = hints().second
        view.findViewById<TextView>(R.id.ds_center_form_code_tv).run {
            text = FormatUtils.getVerifyCode()
            setOnClickListener {
                lyLaunch(Dispatchers.Main) {
                    sendCode(first.text.toString().trim())?.handleResponse {
                        ToastUtils.showShort(getString(R.string.ds_center_success))
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.ds_center_form_confirm_tv).run {
            text = FormatUtils.getConfirmString()
            setOnClickListener {
                lyLaunch(Dispatchers.Main) {
                    confirm(first.text.toString().trim(), second.text.toString().trim())?.handleResponse {
                        succeeded = true
                        UserState.bindChanged = true
                        listener?.invoke()
                        ToastUtils.showShort(getString(R.string.ds_center_success))
                        dismiss()
                    }
                }
            }
        }
    }
}
