/*
 * Shared list screen for the center: onViewCreated wires the app bar and the RecyclerView, then on
 * the main dispatcher calls the subclass's fetch, parses the reply's data text as a JSON array and
 * maps each element through row into the adapter. DeviceDialog and OrderDialog supply only a
 * title, the request and the row mapping, and OrderDialog adds a tap that fetches one order's
 * detail and opens it.
 */
package com.obrelin.model.center.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.UserCenterInfoAdapter
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterResultModel
import com.obrelin.model.center.network.AccountRepository
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base of the center's lists (login devices, orders): fetches a JSON array and shows a label and a
 * value row for each entry.
 */
abstract class CenterListDialog : CenterBaseDialog() {

    /**
     * Protected so OrderDialog can attach its click listener to the same adapter the list fills.
     */
    protected val adapter = UserCenterInfoAdapter(arrayListOf())

    abstract fun title(): String

    abstract suspend fun fetch(): ApiResponse<CenterResultModel>

    abstract fun row(item: JSONObject): CenterCommonModel

    override fun getLayoutId() = R.layout.ds_center_account_info

    override fun onViewCreated(view: View) {
        view.findViewById<LyAppBar>(R.id.ds_center_account_info_bar).run {
            setTitle(title())
            setBackClick { dismiss() }
            setCloseClick { DialogManager.getInstance().finishAllDialog() }
        }
        view.findViewById<RecyclerView>(R.id.ds_center_account_info_rv).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        lyLaunch(Dispatchers.Main) {
            fetch().handleResponse {
                // Text that is not a JSON array becomes an empty array, so the list shows no rows
                // instead of failing.
                val items = runCatching { JSONArray(it.data) }.getOrDefault(JSONArray())
                // Replaces any earlier rows with one row per array element, in array order.
                adapter.setNewData((0 until items.length()).map { i -> row(items.getJSONObject(i)) }.toMutableList())
            }
        }
    }
}

/** The devices this account logged in on, newest first. */
class DeviceDialog : CenterListDialog() {
    override fun title() = FormatUtils.formatShowString("SDK_DEVICE_DEVICES", R.string.ds_center_login_device)

    override suspend fun fetch() = AccountRepository.instance.fetchDeviceList()

    /**
     * The row value is loginTime passed through DateUtils.formatDSTime; a missing key gives 0.
     */
    override fun row(item: JSONObject) =
        CenterCommonModel(0, item.optString("deviceName"), 0, DateUtils.formatDSTime(item.optLong("loginTime")))
}

/** The account's orders; a tap shows the order's detail. */
class OrderDialog : CenterListDialog() {
    override fun title() = FormatUtils.formatShowString("SDK_ORDERDETAIL_MYORDER", R.string.ds_center_item_order)

    override suspend fun fetch() = AccountRepository.instance.fetchOrders()

    /**
     * The row value holds outTradeNo so a tap can hand it back to fetchOrderDetail.
     */
    override fun row(item: JSONObject) = CenterCommonModel(
        0, item.optString("productName"), 0, item.optString("outTradeNo")
    )

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        adapter.setOnItemClickListener { _, _, itemData ->
            lyLaunch(Dispatchers.Main) {
                // A row with a null value sends an empty trade number; the reply goes to
                // showOrderDetail, which toasts on blank data.
                AccountRepository.instance.fetchOrderDetail(itemData.value ?: "").handleResponse { showOrderDetail(it) }
            }
        }
    }
}
