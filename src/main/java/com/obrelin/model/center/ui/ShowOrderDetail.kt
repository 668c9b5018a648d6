/*
 * Opens an OrderDetailDialog with the result's data string as its "data" argument, or shows a
 * data-error toast when that string is blank.
 */
package com.obrelin.model.center.ui

import android.app.DialogFragment
import androidx.core.os.bundleOf
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.model.center.model.CenterResultModel

internal fun OrderDialog.showOrderDetail(result: CenterResultModel) {
    if (result.data.isBlank())
        ToastUtils.showShort(FormatUtils.dataErrorToast)
    else
        OrderDetailDialog().apply {
            arguments = bundleOf("data" to result.data)
        }.show(fragmentManager, "javaClass")
}
