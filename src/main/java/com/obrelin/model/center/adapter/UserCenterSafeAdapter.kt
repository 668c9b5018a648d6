package com.obrelin.model.center.adapter

import com.obrelin.model.center.model.CenterCommonModel

/**
 * The security rows; setValue sets the value shown on the row of the given type (0 phone, 1 mail).
 */
class UserCenterSafeAdapter(data: MutableList<CenterCommonModel>) : UserCenterInfoAdapter(data) {

    fun setValue(text: String, type: Int) {
        val index = mData.indexOfFirst { it.type == type }
        if (index >= 0) {
            mData[index] = mData[index].copy(value = text)
            notifyItemChanged(index)
        }
    }
}
