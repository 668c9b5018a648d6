/*
 * Shows a dialog with one order's details, taken as a JSON string from the fragment's "data"
 * argument. When the view is created, it reads that string, parses it through
 * CenterOrderDetailsModel, and fills the amount, name and status text views. The remaining fields
 * go into the RecyclerView as four numbered label and value rows, and the finish time row depends
 * on whether the order counts as paid. Back dismisses only this dialog, while close asks
 * DialogManager to finish all dialogs.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.utils.DateUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.UserCenterInfoAdapter
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterOrderDetailsModel

class OrderDetailDialog : CenterBaseDialog() {

    private var orderData = ""

    override fun getLayoutId() = R.layout.ds_center_order_detail

    override fun onViewCreated(view: View): Unit = with(view) {
        arguments?.run {
            // An absent argument leaves an empty string, which the model's format method then
            // receives.
            orderData = getString("data", "")
        }

        val lyBar = findViewById<LyAppBar>(R.id.lyCenter_orderDetail_bar)
        val rv = findViewById<RecyclerView>(R.id.lyCenter_orderDetail_rv)
        val lyMoney = findViewById<TextView>(R.id.lyCenter_orderMoney_tv)
        val lyName = findViewById<TextView>(R.id.lyCenter_orderName_tv)
        val lyState = findViewById<TextView>(R.id.lyCenter_orderState_tv)

        lyBar.setBackClick { dismiss() }
        lyBar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        lyBar.setTitle(FormatUtils.formatShowString("SDK_ORDERDETAIL_MYORDER", R.string.ds_center_item_order))

        rv.layoutManager = LinearLayoutManager(activity)
        // Must stay a UserCenterInfoAdapter, because the rows below are added through a cast to it.
        rv.adapter = UserCenterInfoAdapter(arrayListOf())

        CenterOrderDetailsModel().run {
            format(orderData)
            // The amount is divided by 100, so 1999 becomes 19.99 before FormatUtils rounds it for
            // display.
            lyMoney.text = String.format("¥%s", FormatUtils.setDoubleRoundTwo(amount / 100.0))
            lyName.text = productName
            // Status 200 or 2 counts as a paid order
            lyState.text = if (status == 200 || status == 2)
                FormatUtils.formatShowString("SDK_ORDER_PAYSUCCESS", R.string.ds_pay_success)
            else
                FormatUtils.formatShowString("SDK_ORDER_PAYUNFINISHED", R.string.ds_center_order_state_fail)

            (rv.adapter as UserCenterInfoAdapter).also { data ->
                data.setNewData(arrayListOf())
                // The rows are cleared first so each view creation starts from an empty list, and
                // they are then added in order 1 to 4.
                data.addData(CenterCommonModel(1, getString(R.string.ds_center_order_create_time), 0, DateUtils.formatDSTime(createTime)))
                // Unpaid orders show a no-finish label, while paid ones with a finish time below 1
                // show an empty value.
                data.addData(CenterCommonModel(2, getString(R.string.ds_center_order_finish_time), 0,
                    if (status == 200 || status == 2) formatFinishTime(finishTime)
                    else getString(R.string.ds_center_no_finish)
                ))
                data.addData(CenterCommonModel(3, getString(R.string.ds_center_pay_type), 0, payMethod))
                data.addData(CenterCommonModel(4, getString(R.string.ds_center_order_num), 0, outTradeNo))
            }
        }
    }

    // Times below 1 mean no finish time was set
    private fun formatFinishTime(time: Long) = if (time < 1) "" else DateUtils.formatDSTime(time)
}
