package com.obrelin.model.center.adapter

import com.obrelin.base.common.LYBaseAdapter
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.model.center.R
import com.obrelin.model.center.model.CenterCommonModel

/**
 * Rows of a label (text) and a value: the account info, the order detail, the devices and the
 * orders.
 */
open class UserCenterInfoAdapter(data: MutableList<CenterCommonModel>) :
    LYBaseAdapter<CenterCommonModel>(R.layout.ds_center_info_item, data) {

    override fun bind(holder: LYBaseHolder, data: CenterCommonModel, position: Int) {
        holder.setText(R.id.ds_center_item_label_tv, data.text)
            .setText(R.id.ds_center_item_value_tv, data.value)
    }
}
