/*
 * Shows the signed-in user's account details as a list inside a center dialog. onViewCreated sets
 * up the title bar and a one-row list holding the uid, and tapping that row copies it. If the
 * shared config sets force_realname to 1, it starts a main-dispatcher coroutine that runs
 * fetchRealNameInfo. That function appends real-name and ID-card rows to the same adapter when the
 * result reports verify == 1, so the adapter must be attached before the fetch is launched.
 */
package com.obrelin.model.center.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.UserCenterInfoAdapter
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterRealInfoModel
import com.obrelin.model.center.network.AccountRepository
import com.obrelin.model.center.network.handleResponse
import kotlinx.coroutines.Dispatchers

/**
 * Description: 用户的账号信息
 */
class AccountInfoDialog : CenterBaseDialog() {

    /**
     * Assigned in onViewCreated and read again by fetchRealNameInfo to reach the list's adapter.
     */
    private var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.ds_center_account_info
    }

    override fun onViewCreated(view: View) {
        val titleBar = view.findViewById<LyAppBar>(R.id.ds_center_account_info_bar)
        recyclerView = view.findViewById(R.id.ds_center_account_info_rv)

        titleBar.setTitle(
            FormatUtils.formatShowString("SDK_USERCENTER_USERINFO", R.string.ds_center_account_info)
        )
        titleBar.setBackClick { dismiss() }
        // Back dismisses only this dialog, while close asks DialogManager to finish every dialog
        // it manages.
        titleBar.setCloseClick { DialogManager.getInstance().finishAllDialog() }

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        // Starts with only the uid row, with id 1. Its value may be null when
        // BaseConstance.userInfo is null.
        val data = arrayListOf<CenterCommonModel>().apply {
            add(
                CenterCommonModel(
                    1, FormatUtils.formatShowString(
                        "SDK_ACCOUNTINFO_UID", R.string.ds_center_uid_text
                    ), 0, BaseConstance.userInfo?.uid
                )
            )
        }

        val adapter = UserCenterInfoAdapter(data)
        // Only position 0, the uid row, copies. The rows appended later land at positions 1 and 2,
        // so tapping them does nothing. A null value is copied as an empty string.
        adapter.setOnItemClickListener { _, i, itemData ->
            if (i == 0) {
                LYSDKUtils.doCopyText(activity, itemData.value ?: "")
                ToastUtils.showShort(
                    FormatUtils.formatShowString(
                        "SDK_GLOBLE_CONTENTCOPIED", R.string.ds_sdk_copy_text_tips
                    )
                )
            }

        }
        recyclerView?.adapter = adapter

        // A null respModel or common_config, or any value other than 1, skips the real-name
        // request.
        if (BaseConstance.respModel?.common_config?.force_realname == 1) {
            // 只有开启了实名验证才去请求实名信息
            lyLaunch(Dispatchers.Main) {
                fetchRealNameInfo()
            }
        }
    }

    private suspend fun fetchRealNameInfo() {
        AccountRepository.instance.fetchRealName().handleResponse { with(it) {
            val model = CenterRealInfoModel()
            // The response's data is read through the with(it) receiver and parsed into the model.
            model.format(data)
            if (model.verify == 1) {
                // Depends on the adapter attached in onViewCreated before the launch.
                val adapter = recyclerView?.adapter as UserCenterInfoAdapter
                adapter.addData(
                    CenterCommonModel(
                        2,
                        FormatUtils.formatShowString(
                            "SDK_GLOBLE_REALNAME", R.string.ds_center_real_name_text
                        ),
                        0,
                        model.realname
                    )
                )
                adapter.addData(
                    CenterCommonModel(
                        3,
                        FormatUtils.formatShowString(
                            "SDK_GLOBLE_REALNAMEID", R.string.ds_center_real_ID_text
                        ),
                        0,
                        model.idcard
                    )
                )
            }
        } }
    }
}
