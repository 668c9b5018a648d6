/*
 * Builds the user-center screen as a two-column grid of menu cells and sends each cell tap to a
 * dialog, a confirmation or a listener registration. initView sets simple mode first, then builds
 * the cell list with buildMenuItems, whose contents depend on that flag and on the force_realname
 * config value, and attaches the adapter. It then starts a main-thread coroutine that runs
 * fetchBindState and, when force_realname is 1, fetchMoney, each of which updates the adapter from
 * its response. The header spans both columns and a trailing spacer keeps the remaining cells in
 * full pairs, so any change to the list must redo that padding.
 */
package com.obrelin.model.center.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.LYCommonDialog
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.CenterAdapter
import com.obrelin.model.center.model.CenterBindStateModel
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.network.AccountRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.isPhoneConfig
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class UserCenterMainFragment : CenterBaseDialog() {

    /**
     * Being negative makes the span lookup give the header both grid columns; every other type
     * value here is positive and takes one column.
     */
    private val headerType = -1
    private val moneyType = 1
    private val orderType = 2
    private val safeType = 3
    private val noticeType = 4
    private val deviceType = 5
    private val switchType = 6
    /**
     * Marks the padding cell appended after the menu items; it is positive, so it takes one column
     * like a normal cell.
     */
    private val spacerType = 101
    /**
     * Used both to build the account cell and to match it in the click handler, so both sides
     * always see the same value.
     */
    private var accountType = 0
    private var recyclerView: RecyclerView? = null
    /**
     * Read by buildMenuItems and fetchMoney; while true, the order cell is left out and no balance
     * cell is inserted.
     */
    private var simpleMode = false
    /**
     * Holds whole units after fetchMoney divides the server value by 100, and is passed to
     * MoneyDialog under the key money.
     */
    private var money = 0


    override fun getLayoutId(): Int {
        return R.layout.ds_layout_user_center_main
    }

    private fun setSimpleMode() {
        simpleMode = true
    }

    override fun onViewCreated(view: View) {
        // Must run before buildMenuItems below, which reads simpleMode when choosing cells.
        setSimpleMode()
        recyclerView = view.findViewById(R.id.ds_center_main_rv)
        view.findViewById<LyAppBar>(R.id.lyCenter_main_bar).run {
            setCloseClick { v ->
                onCloseClick(v)
            }
            setTitle(
                FormatUtils.formatShowString(
                    "SDK_USERCENTER_USERCENTER",
                    R.string.ds_user_center
                )
            )
        }
        val manager = GridLayoutManager(activity, 2)
        // Reads the adapter's current list on every call, so cells inserted later by fetchMoney
        // are sized without replacing the lookup.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = recyclerView?.adapter as CenterAdapter
                val itemData = adapter.mData[position]
                // Only the header has a negative value, so header, account, safe, device and
                // switch lay out as one full row followed by two rows of two.
                if (itemData.type < 0) {
                    return 2
                }
                return 1
            }
        }
        recyclerView?.layoutManager = manager
        val data = buildMenuItems()
        val adapter = CenterAdapter(data)
        // Lets the adapter request a fresh bind state, which reruns fetchBindState on the main
        // dispatcher.
        adapter.setClickListener {
            lyLaunch(Dispatchers.Main) {
                fetchBindState()
            }
        }
        recyclerView?.adapter = adapter
        adapter.setOnItemClickListener(object :
            LYBaseHolder.OnItemClickListener<CenterCommonModel> {
            override fun onItemClick(
                holder: LYBaseHolder?,
                position: Int,
                itemData: CenterCommonModel
            ) {
                // Matches the tapped item against the type fields; header and spacer cells match
                // no branch and do nothing.
                when (itemData.type) {
                    accountType -> {
                        AccountInfoDialog().show(fragmentManager, "javaClass")
                    }

                    orderType -> {
                        OrderDialog().show(fragmentManager, "javaClass")
                    }

                    moneyType -> {
                        MoneyDialog().apply {
                            // Passes the stored balance as an argument, so the dialog shows
                            // whatever fetchMoney last set, or 0 if it never parsed a value.
                            arguments = bundleOf("money" to money)
                        }.show(fragmentManager, "javaClass")
                    }

                    safeType -> {
                        // Opens the security settings with a listener that reruns fetchBindState
                        // when a binding there has changed.
                        SafeDialog.show().setOnBindChangeListener {
                            lyLaunch(Dispatchers.Main) {
                                fetchBindState()
                            }
                        }
                    }

                    noticeType -> {
                        NoticeDialog().show(fragmentManager, "javaClass")
                    }

                    deviceType -> {
                        DeviceDialog().show(fragmentManager, "javaClass")
                    }

                    switchType -> {
                        // Shows a confirmation with cancel and confirm buttons; only the
                        // right-hand button carries the switch logic.
                        LYCommonDialog.showDialog(
                            activity,
                            FormatUtils.formatShowString(
                                "SDK_TOAST_ENSURECHANGEACCOUNT",
                                R.string.ds_center_switch_tip
                            ),
                            FormatUtils.formatShowString(
                                "SDK_GLOBLE_CANCEL",
                                R.string.ds_sdk_text_cancel
                            ),
                            FormatUtils.getConfirmString()
                        ).addRightListener {
                            // Closes every dialog, then sets the global exchangeUser flag before
                            // asking the SDK callback to log out; with no callback the ?. call
                            // skips logout but the flag stays set.
                            DialogManager.getInstance().finishAllDialog()
                            BaseConstance.exchangeUser = true
                            CallBack.sdkCallback?.logout(1200)
                        }
                    }
                }
            }
        })
        // Runs both requests in sequence in one coroutine, so the balance request starts only
        // after fetchBindState returns.
        lyLaunch(Dispatchers.Main) {
            fetchBindState()
            if (BaseConstance.respModel?.common_config?.force_realname == 1) {
                fetchMoney()
            }
        }
    }

    private fun onCloseClick(view: View) {
        DialogManager.getInstance().finishAllDialog()
    }

    /**
     * Returns the initial cells in display order: header, account, optional order, security,
     * optional notice, devices and switch account.
     */
    private fun buildMenuItems(): ArrayList<CenterCommonModel> {
        val data = ArrayList<CenterCommonModel>()
        data.add(CenterCommonModel(headerType))
        data.add(
            CenterCommonModel(
                accountType,
                FormatUtils.formatShowString(
                    "SDK_USERCENTER_USERINFO",
                    R.string.ds_center_account_info
                ),
                FormatUtils.getAttrId(
                    activity,
                    R.attr.ds_sdk_center_account
                )
            )
        )
        // Needs simple mode off as well as force_realname equal to 1.
        if (!simpleMode && BaseConstance.respModel?.common_config?.force_realname == 1) {
            data.add(
                CenterCommonModel(
                    orderType,
                    FormatUtils.formatShowString(
                        "SDK_ORDERDETAIL_MYORDER",
                        R.string.ds_center_item_order
                    ),
                    FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_order)
                )
            )
        }

        data.add(
            CenterCommonModel(
                safeType,
                FormatUtils.formatShowString(
                    "SDK_USERCENTER_SETSAFE",
                    R.string.ds_center_item_safe
                ),
                FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_safe)
            )
        )
        if (BaseConstance.respModel?.common_config?.force_realname == 1) {
            data.add(
                CenterCommonModel(
                    noticeType,
                    FormatUtils.formatShowString(
                        "SDK_GLOBLE_ANNOUNCEMENT",
                        R.string.ds_center_notice_info
                    ),
                    FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_notice)
                )
            )
        }
        data.add(
            CenterCommonModel(
                deviceType,
                FormatUtils.formatShowString(
                    "SDK_DEVICE_DEVICES",
                    R.string.ds_center_login_device
                ),
                FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_device)
            )
        )
        data.add(
            CenterCommonModel(
                switchType,
                FormatUtils.formatShowString(
                    "SDK_AUTOLOGIN_CHANGEACCOUNT",
                    R.string.ds_sdk_switch_account
                ),
                FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_switch)
            )
        )
        // The header spans both columns; a spacer keeps the remaining cells in pairs
        if (data.size % 2 == 0) {
            // For example, the header plus five menu cells makes six items; the five cells below
            // the header would leave one alone, so the spacer brings them to six.
            data.add(CenterCommonModel(spacerType))
        }
        return data
    }

    private suspend fun fetchMoney() {
        AccountRepository.instance.fetchHome().handleResponse {
            try {
                // Integer division by 100 turns "12345" into 123 and "99" into 0, and a zero
                // balance keeps the balance cell hidden below.
                money = JSONObject(it.data).optString("money", "0").toInt() / 100
            } catch (e: Throwable) {
                // an unreadable balance leaves the previous value
            }
            // The balance cell appears only outside simple mode and only for a positive balance.
            if (!simpleMode && money > 0) {
                val adapter = (recyclerView?.adapter) as CenterAdapter
                // Works on a copy of the adapter's list, so the insert and padding are done before
                // setNewData swaps the whole list in.
                val data: MutableList<CenterCommonModel> = ArrayList()
                data.addAll(adapter.mData)
                // Index 2 puts the balance right after the header and account cells, which
                // buildMenuItems always places first.
                data.add(
                    2, CenterCommonModel(
                        moneyType,
                        getString(R.string.ds_center_money),
                        FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_balance)
                    )
                )
                // Removes the old spacer and redoes the parity check: seven items ending in a
                // spacer become eight after the insert, then seven without it, and seven needs no
                // padding.
                if (data[data.size - 1].type == spacerType) {
                    data.removeAt(data.size - 1)
                }
                if (data.size % 2 == 0) {
                    data.add(CenterCommonModel(spacerType))
                }
                adapter.setNewData(data)
            }
        }
    }

    private suspend fun fetchBindState() {
        AccountRepository.instance.fetchSecurityHome().handleResponse {
            // Parses the raw response text into the bind flags read below and logs the parsed
            // model.
            val model = CenterBindStateModel()
            model.format(it.data)
            BaseConstance.loggerManager?.showLoggerI(model.toString())
            val adapter = recyclerView?.adapter as CenterAdapter
            // Phone configuration checks the mobile binding and any other configuration checks the
            // email binding; either way the global bind flag is updated before the account line.
            if (!isPhoneConfig()) {
                if (model.bindEmail == 1) {
                    BaseConstance.bind = true
                    // A second request fetches the bound address, and the adapter receives it
                    // through formatMail.
                    AccountRepository.instance.fetchEmail().handleResponse {

                        adapter.updateInfo(FormatUtils.formatMail(it.data))
                    }
                } else {
                    BaseConstance.bind = false
                    // An empty string clears the account line when no email is bound.
                    adapter.updateInfo("")
                }
            } else {
                if (model.bindMobile == 1) {
                    BaseConstance.bind = true
                    // Mirrors the email branch: the bound number is fetched and passed through
                    // formatPhone before reaching the adapter.
                    AccountRepository.instance.fetchMobile().handleResponse {

                        adapter.updateInfo(FormatUtils.formatPhone(it.data))
                    }
                } else {
                    BaseConstance.bind = false
                    adapter.updateInfo("")
                }
            }
        }
    }
}
