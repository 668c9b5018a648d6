/*
 * Shows the most recently used stored login record and lets the user resume with it, pick another
 * record from a drop-down list, or switch to normal login. Assigning loginHistoryData updates the
 * account text and type icon. initView wires the clicks, and setupRecordList fills the adapter and
 * selects the first record. Entering the game goes to password login or token login, or back to
 * normal login when the record holds neither credential. notifyUpdate reacts to cached-login
 * failure events by deleting or clearing records, and it dismisses to startLogin once none remain.
 */
package com.obrelin.login.business.ui

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.LoginOptionsDialog
import com.obrelin.login.business.adapter.LoginRecordAdapter
import com.obrelin.login.business.common.LoginState
import com.obrelin.login.business.login.LoginManager
import com.obrelin.login.business.login.LoginRoute
import com.obrelin.provider.common.clearTokenAndPassword
import com.obrelin.provider.common.click
import com.obrelin.provider.common.deleteHistoryData
import com.obrelin.provider.common.getHistoryData
import com.obrelin.provider.common.isHaveHistoryRecord
import kotlinx.coroutines.Dispatchers
import kotlin.properties.Delegates

class LoginHistoryDialog : LoginOptionsDialog() {

    companion object {
        /**
         * Returns without showing anything when BaseConstance holds no activity; the dialog is
         * added through the activity's fragmentManager with an empty tag.
         */
        fun show() {
            val activity = BaseConstance.activity ?: return
            val fragmentManager = activity.fragmentManager
            LoginHistoryDialog().show(fragmentManager, "")
        }
    }

    private var rootLayout: RelativeLayout? = null
    private var accountText: TextView? = null
    private var checkTypeIcon: ImageView? = null
    private var recordList: RecyclerView? = null

    private lateinit var loginRecordAdapter: LoginRecordAdapter

    /**
     * Runs on every assignment; assigning null leaves the views unchanged. Types 0 to 4 show the
     * username and other types show a name from FormatUtils. For the icon, type 0 maps to the
     * phone icon, types 5 to 10 each have their own, and everything else falls back to the account
     * icon. For example, type 6 shows the type name with the fb icon.
     */
    private var loginHistoryData: LoginHistoryData? by Delegates.observable<LoginHistoryData?>(null) { _, _, newValue ->
        newValue?.apply {
            when (type) {
                0, 1, 2, 3, 4 -> accountText?.text = username
                else -> accountText?.text = FormatUtils.getLoginTypeName(type)
            }
            BaseConstance.activity?.also {
                val resId = when (type) {
                    0 -> R.attr.ds_sdk_login_icon_phone
                    5 -> R.attr.ds_sdk_login_icon_google
                    6 -> R.attr.ds_sdk_login_icon_fb
                    7 -> R.attr.ds_sdk_login_icon_x
                    8 -> R.attr.ds_sdk_login_icon_line
                    9 -> R.attr.ds_sdk_login_icon_gp
                    10 -> R.attr.ds_sdk_login_icon_wx
                    else -> R.attr.ds_sdk_login_icon_account
                }
                // The theme attribute is resolved against the current activity to get the drawable
                // id, so the icon follows the active theme.
                checkTypeIcon?.setImageResource(FormatUtils.getAttrId(it, resId))
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.login_layout_history_login
    }

    override fun initView(view: View) {
        rootLayout = view.findViewById(R.id.rl_record_root)
        accountText = view.findViewById(R.id.tv_record_account)
        checkTypeIcon = view.findViewById(R.id.iv_record_check_type)
        recordList = view.findViewById(R.id.rv_login_check_record)
        val enterGameTv = view.findViewById<TextView>(R.id.lyLoginHistory_loginTv)
        val otherLoginTv = view.findViewById<TextView>(R.id.lyLoginHistory_other_Tv)
        val closeTv = view.findViewById<ImageView>(R.id.lyLoginHistory_closeIv)
        val logoImg = view.findViewById<ImageView>(R.id.lyLoginHistory_logoIv)
        enterGameTv.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        otherLoginTv.text = FormatUtils.formatShowString("SDK_GLOBLE_OTHER_LOGIN_TYPE", R.string.login_other_method_type)
        closeTv.click { onBack() }
        otherLoginTv.click {
            dismiss()
            // Every exit from this dialog to another login screen stores IS_HISTORY_TO_LOGIN as
            // true before routing.
            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
            LoginRoute.showNormalLogin()
        }
        val logoId = FormatUtils.getAttrId(activity, if (LanguageUtils.isZH()) {
            R.attr.ds_sdk_logo
        } else {
            R.attr.ds_sdk_logo_en
        })
        logoImg.setImageResource(logoId)
        // Toggles the record list; any state other than GONE, including INVISIBLE, becomes GONE.
        accountText?.click {
            if (recordList?.visibility == View.GONE) {
                recordList?.visibility = View.VISIBLE
            } else {
                recordList?.visibility = View.GONE
            }
        }
        enterGameTv.click {
            // Ignores rapid repeat taps so a second login is not started while the first is in
            // flight; with no selected record the tap does nothing.
            if (ButtonUtils.isFastDoubleClick()) return@click
            loginHistoryData?.apply {
                val currentType = type
                // With neither token nor password there is nothing to resume with, so hand off to
                // showNormalLogin with the username stored under HISTORY_USER_NAME.
                if (TextUtils.isEmpty(token) && TextUtils.isEmpty(password)) {
                    AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                    AppPrefsUtils.putString("HISTORY_USER_NAME", username)
                    dismiss()
                    LoginRoute.showNormalLogin()
                    return@click
                }
                // The loading dialog is shown before LoginState is filled with username, password
                // and type.
                UiUtils.dialog.show()
                LoginState.accountName = username
                // accountToken receives the record's password, which is empty when only a token is
                // stored.
                LoginState.accountToken = password
                LoginState.loginType = currentType
                // Accounts log in again with their password, or with the token when there is none;
                // third-party records with their token.
                when (currentType) {
                    0, 1, 2, 3, 4 -> {
                        if (TextUtils.isEmpty(password)) {
                            lyLaunch(Dispatchers.Main) {
                                // The selected record is passed to TokenLoginBlock, which is
                                // invoked with the launched coroutine's scope on the main
                                // dispatcher.
                                TokenLoginBlock(this@apply).invoke(this)
                            }
                        } else {
                            lyLaunch(Dispatchers.Main) {
                                LoginManager.loginWithPassword(true, username, password)
                            }
                        }
                    }
                    else -> {
                        lyLaunch(Dispatchers.Main) {
                            TokenLoginBlock(this@apply).invoke(this)
                        }
                    }
                }
            }
        }
        setupRecordList()
    }

    private fun setupRecordList() {
        // When there is no activity or no stored record, nothing is set up and loginRecordAdapter
        // stays uninitialized. refreshRecordData then throws, because it reads that lateinit
        // property.
        if (BaseConstance.activity != null && isHaveHistoryRecord()) {
            // The result is cast to ArrayList so an item can be inserted. For example, stored
            // records [A, B] reach the adapter as [A, A, B].
            val historyData = getHistoryData() as ArrayList<LoginHistoryData>?
            // the first record is listed twice, once at the top
            historyData?.get(0)?.apply {
                historyData.add(0, this)
            }
            // A null history gives the adapter an empty list.
            loginRecordAdapter = LoginRecordAdapter(historyData ?: arrayListOf())
            recordList?.layoutManager = LinearLayoutManager(BaseConstance.activity)
            recordList?.adapter = loginRecordAdapter
            // When the adapter reports a change, reselect the first stored record; if no records
            // remain, leave for startLogin.
            loginRecordAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    val recordList = getHistoryData()
                    if (recordList.isNullOrEmpty()) {
                        AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                        dismiss()
                        LoginRoute.startLogin()
                        return
                    }
                    // Reads the stored records rather than the adapter list, so the duplicated top
                    // row does not affect which record becomes selected.
                    val newLoginRecordData = recordList[0]
                    loginHistoryData = newLoginRecordData
                }
            })
            loginRecordAdapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<LoginHistoryData> {
                override fun onItemClick(holder: LYBaseHolder?, position: Int, itemData: LoginHistoryData) {
                    // Looks the item up in the adapter's list by position. With [A, A, B],
                    // positions 0 and 1 both select A.
                    loginHistoryData = loginRecordAdapter.listData[position]
                    recordList?.visibility = View.GONE
                }
            })
            // Tapping anywhere on the root layout collapses the record list.
            rootLayout?.setOnClickListener {
                hideRecordList(it)
            }
            // Sets the root height to the ds_dp_220 dimension in pixels, and only when an activity
            // is available. The cast requires the root's layout params to be
            // FrameLayout.LayoutParams.
            val recordListViewHeight = dimenHeight(R.dimen.ds_dp_220)
            recordListViewHeight?.apply {
                val rooViewLayoutParams = rootLayout?.layoutParams as FrameLayout.LayoutParams
                rooViewLayoutParams.height = this
            }
            // Initial selection; the observable delegate fills the account text and icon from it.
            loginHistoryData = getHistoryData()?.get(0)
        }
    }

    /**
     * Rebuilds the list in the same shape as setupRecordList, with the first record repeated at
     * the top. When no history is stored, the adapter keeps its current data.
     */
    private fun refreshRecordData() {
        val historyDataList = getHistoryData() as ArrayList<LoginHistoryData>?
        historyDataList?.get(0)?.also {
            historyDataList.add(0, it)
        }
        if (historyDataList != null) {
            loginRecordAdapter.setNewData(historyDataList)
        }
    }

    override fun notifyUpdate(eventKey: String, value: Any?) {
        super.notifyUpdate(eventKey, value)
        // Events are acted on only while this dialog is the one DialogManager reports as current,
        // and only when LoginState's accountName and the event value are both non-blank.
        if (eventKey == "EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID" && DialogManager.getInstance().currentDialog() == this) {
            if (LoginState.accountName.isNotBlank() && value is String && value.isNotBlank()) {
                val data = getHistoryData(LoginState.accountName)
                data?.apply {
                    when (type) {
                        0, 5, 6, 7, 8, 9, 10 -> {}
                        else -> return
                    }
                    deleteHistoryData(this)
                    loginHistoryData = getHistoryData()?.get(0)
                    if (loginHistoryData == null) {
                        AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                        dismiss()
                        LoginRoute.startLogin()
                    }
                }
                // Also skips the remaining event checks. It is reached only when the account name
                // and the value are both non-blank.
                return
            }
        }
        // Handles only types 0 and 1. The record is deleted, the next one is selected and the list
        // is rebuilt; when no records remain, the dialog leaves for startLogin.
        if (eventKey == "EVENT_LOGIN_CACHE_ACCOUNT_NULL" && DialogManager.getInstance().currentDialog() == this) {
            if (LoginState.accountName.isNotBlank() && value is String && value.isNotBlank()) {
                val data = getHistoryData(LoginState.accountName)
                data?.apply {
                    when (type) {
                        0, 1 -> {}
                        else -> return
                    }
                    deleteHistoryData(data)
                    loginHistoryData = getHistoryData()?.get(0)
                    refreshRecordData()
                    if (loginHistoryData == null) {
                        AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                        dismiss()
                        LoginRoute.startLogin()
                    }
                }
                return
            }
        }
        // Handles only types 0 and 1. Instead of deleting the record, it clears the stored
        // credentials and sends the user to normal login with the username prefilled.
        if (eventKey == "EVENT_LOGIN_CACHE_PWD_ERROR" && DialogManager.getInstance().currentDialog() == this) {
            if (LoginState.accountName.isNotBlank() && value is String && value.isNotBlank()) {
                val data = getHistoryData(LoginState.accountName)
                data?.apply {
                    when (type) {
                        0, 1 -> {}
                        else -> return
                    }
                    // The in-memory password and token are blanked only when the displayed record
                    // belongs to the account that failed. Otherwise an unrelated selection keeps
                    // its credentials.
                    val currentUserName = loginHistoryData?.username
                    if (currentUserName == LoginState.accountName) {
                        loginHistoryData?.password = ""
                        loginHistoryData?.token = ""
                    }
                    // username here is the failed record's, taken from the apply receiver, not
                    // from the displayed selection.
                    clearTokenAndPassword(username)
                    AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                    AppPrefsUtils.putString("HISTORY_USER_NAME", username)
                    dismiss()
                    LoginRoute.showNormalLogin()
                }
            }
        }
    }

    /**
     * Back navigation and the close icon both go through exitLogin.
     */
    override fun onBack() {
        this.exitLogin()
    }

    private fun hideRecordList(view: View) {
        recordList?.visibility = View.GONE
    }

    /**
     * Returns null without an activity, and callers then skip the resize. The dimension is
     * converted to a whole pixel size.
     */
    private fun dimenHeight(dpId: Int): Int? {
        return BaseConstance.activity?.resources?.getDimensionPixelSize(dpId)
    }
}
