/*
 * Shows short Android toasts and skips a null context or blank text. The overloads without a
 * context use the activity held in BaseConstance. Server-keyed messages prefer the looked-up
 * language string over a bundled resource.
 */
package com.obrelin.base.utils

import android.content.Context
import android.widget.Toast
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.getLanguageConfigInfo

/**
 * toast工具类
 * */
object ToastUtils {
    fun showShort(context: Context?, string: String?) {
        if (context != null && string != null && string.isNotBlank()) Toast.makeText(
            context,
            string,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun showShort(string: String) {
        showShort(BaseConstance.activity, string)
    }

    fun showShortMain(string: String) {
        // Posts to the activity's UI thread so background callers can show a toast; with no
        // activity, nothing happens.
        BaseConstance.activity?.let { activity -> activity.runOnUiThread { showShort(activity, string) } }
    }

    fun showServerToast(tag: String, sourceId: Int) {
        // With no activity the default is empty, so unless the tag lookup yields text, showShort
        // skips the toast.
        val defTip = BaseConstance.activity?.resources?.getString(sourceId) ?: ""
        val languageConfigInfo = getLanguageConfigInfo(tag)
        showShort(if (languageConfigInfo != null) languageConfigInfo else defTip)
    }
}
