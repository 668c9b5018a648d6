/*
 * Builds a security-settings dialog with phone, email, password-change and account-cancellation
 * rows, each added only when its config or login condition holds. Once the view is set up,
 * refreshBindState fetches the binding status from AccountRepository, rewrites the phone and email
 * row texts through the adapter and stores the result in bindState. Row clicks read bindState to
 * choose between a verify dialog for a bound contact and a binding dialog otherwise. Each of those
 * dialogs is handed a callback that runs refreshBindState again. The show factory creates the
 * dialog and attaches it to the current activity.
 */
package com.obrelin.model.center.ui

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.UserCenterSafeAdapter
import com.obrelin.model.center.model.CenterBindStateModel
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.network.AccountRepository
import com.obrelin.model.center.network.UserState
import com.obrelin.model.center.network.handleResponse
import com.obrelin.provider.common.isPhoneConfig

import kotlinx.coroutines.Dispatchers

class SafeDialog : CenterBaseDialog() {

    /**
     * Set in onViewCreated(view) and null before that, so every access goes through a safe call.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Null until the first bind-state request succeeds, so clicks before then take the binding
     * branch: a null model never compares equal to 1.
     */
    var bindState: CenterBindStateModel? = null

    /**
     * Reading this lateinit before setOnBindChangeListener(listener) has run throws, so a caller must register it
     * before refreshBindState finds the pending flag set.
     */
    private lateinit var listener: () -> Unit

    /**
     * Registers the callback that refreshBindState fires once when the UserState flag is set.
     */
    fun setOnBindChangeListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * Supplies the layout inflated for this dialog.
     */
    override fun getLayoutId(): Int {
        return R.layout.ds_center_safe_layout
    }

    /**
     * Wires the app bar, builds the rows in display order and attaches the adapter, then starts
     * the first bind-state refresh that fills the row texts and bindState.
     */
    override fun onViewCreated(view: View) {
        val appBar = view.findViewById<LyAppBar>(R.id.lyCenter_safe_bar)
        recyclerView = view.findViewById(R.id.ds_center_safe_rv)
        // Back dismisses only this dialog, while close finishes every dialog held by
        // DialogManager.
        appBar.setBackClick { dismiss() }
        appBar.setCloseClick { closeAllDialogs(it) }

        appBar.setTitle(FormatUtils.formatShowString("SDK_USERCENTER_SETSAFE", R.string.ds_center_item_safe))

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        val list = ArrayList<CenterCommonModel>()
        //手机
        if (isPhoneConfig()) {
            // The phone row exists only when isPhoneConfig is true, and refreshBindState checks
            // the same condition before touching it.
            list.add(
                CenterCommonModel(
                    0,
                    FormatUtils.formatShowString(
                        "login_button_account_safe_phone",
                        R.string.login_button_account_safe_phone
                    )
                )
            )
        }
        //邮箱
        list.add(
            CenterCommonModel(
                1,
                FormatUtils.formatShowString(
                    "SDK_GLOBLE_SECURITYEMAIL",
                    R.string.login_button_account_safe_mail
                )
            )
        )
        //修改密码
        when (BaseConstance.user_login_type) {
            // Login types 0 to 4 always get the change-password row; any other type, for example
            // 5, gets it only when BaseConstance.isBind() is true.
            0, 1, 2, 3, 4 -> {
                list.add(
                    CenterCommonModel(
                        2,
                        FormatUtils.formatShowString(
                            "SDK_GLOBLE_CHANGEPWD",
                            R.string.ds_center_change_password
                        ), 0, ""
                    )
                )
            }
            else -> {
                if (BaseConstance.isBind()) {
                    list.add(
                        CenterCommonModel(
                            2,
                            FormatUtils.formatShowString(
                                "SDK_GLOBLE_CHANGEPWD",
                                R.string.ds_center_change_password
                            ), 0, ""
                        )
                    )
                }
            }
        }
        //账户注销
        if (BaseConstance.respModel?.common_config?.config_enable_account_cancellation == 1) {
            // Added only when the config flag equals exactly 1; a missing respModel or
            // common_config gives null, which hides the row.
            list.add(
                CenterCommonModel(
                    3,
                    FormatUtils.formatShowString(
                        "SDK_SAFESET_ACCOUNTCANCELLATION",
                        R.string.ds_center_account_logout
                    ), 0, ""
                )
            )
        }

        val adapter = UserCenterSafeAdapter(list)
        recyclerView?.adapter = adapter
        adapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<CenterCommonModel> {
            override fun onItemClick(holder: LYBaseHolder, position: Int, itemData: CenterCommonModel) {
                // Branches on itemData.type; for the phone and mail cases, the current bindState
                // decides whether the verify dialog or the binding dialog opens.
                when (itemData.type) {
                    0 -> {
                        val model = bindState
                        if (model?.bindMobile == 1) {
                            BindPhoneVerifyDialog.show().setOnSuccessListener { refreshBindState() }
                        } else {
                            BindingPhoneDialog.show().setOnSuccessListener { refreshBindState() }
                        }
                    }
                    1 -> {
                        val model = bindState
                        if (model?.bindEmail == 1) {
                            MailVerifyDialog.show().setOnSuccessListener { refreshBindState() }
                        } else {
                            MailBindingDialog.show().setOnSuccessListener { refreshBindState() }
                        }
                    }
                    2 -> {
                        changePassword()
                    }
                    3 -> {
                        //账户注销
                        AccountLogoutDialog.show()
                    }
                }
            }
        })
        // Runs after the adapter is attached, because the refresh callbacks read it back from
        // recyclerView.
        refreshBindState()
    }

    private fun closeAllDialogs(view: View) {
        DialogManager.getInstance().finishAllDialog()
    }

    /**
     * Requests the bind state on the main dispatcher. An unbound mail or phone gets a localized
     * bind prompt. A bound one starts a second request, and its formatted value replaces the row
     * text, passing 1 for mail and 0 for phone as the adapter's second argument.
     */
    private fun refreshBindState() {
        lyLaunch(Dispatchers.Main) {
            AccountRepository.instance.fetchSecurityHome()
                .handleResponse(successResponse = {
                    val model = CenterBindStateModel().apply { format(it.data) }
                    val adapter = recyclerView?.adapter as UserCenterSafeAdapter
                    if (model.bindEmail != 1) {
                        adapter.setValue(
                            FormatUtils.formatShowString(
                                "SDK_SAFESET_BINDEMAIL",
                                R.string.ds_center_bind_mail_tips_text
                            ), 1
                        )
                    } else {
                        AccountRepository.instance.fetchEmail().handleResponse(successResponse = {
                            adapter.setValue(FormatUtils.formatMail(it.data), 1)
                        })
                    }
                    if (isPhoneConfig()) {
                        // Skipped without phone config, matching the phone row that was never
                        // added.
                        if (model.bindMobile != 1) {
                            adapter.setValue(
                                FormatUtils.formatShowString(
                                    "SDK_GLOBLE_BINDPHONE",
                                    R.string.ds_center_bind_phone_tips_text
                                ), 0
                            )
                        } else {
                            AccountRepository.instance.fetchMobile().handleResponse(successResponse = {
                                adapter.setValue(
                                    FormatUtils.formatPhone(it.data),
                                    0
                                )
                            })
                        }
                    }
                    bindState = model

                })
            // When the pending flag is set, clear it and notify the listener once
            // This check sits in the launch block after the request, not inside onSuccess, so it
            // does not wait on that callback.
            if (UserState.bindChanged) {
                UserState.bindChanged = false
                listener()
            }
        }
    }

    /**
     * Shows the shared loading dialog, then calls isPasswordReset. The first callback hides the loader
     * and opens CentenUsernameDialog only for code 1103; any other code just hides it. The second
     * callback opens CenterPwdChangeDialog.
     */
    private fun changePassword() {
        UiUtils.dialog.show()
        lyLaunch(Dispatchers.Main) {
            AccountRepository.instance.isPasswordReset().handleResponse({
                UiUtils.dialog.cancel()
                if (it == 1103) {
                    CentenUsernameDialog().show(fragmentManager, "javaClass")
                }
            }, {
                CenterPwdChangeDialog().show(fragmentManager, "javaClass")
            })
        }
    }


    companion object {
        /**
         * Returns the instance even when BaseConstance.activity is null, in which case it is never
         * shown; the caller can still register its listener through setOnBindChangeListener(listener).
         */
        fun show(): SafeDialog {
            val dialog = SafeDialog()
            BaseConstance.activity?.let { dialog.show(it.fragmentManager, "javaClass") }
            return dialog
        }
    }
}
