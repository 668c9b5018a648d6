package com.talletra.sdk.common.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences (saved sessions, the SHARE_TIME and SHARE_ORDER logs). Until init
 * has been given an activity, puts do nothing and gets return null.
 */
class AppPrefsUtils private constructor() {
    private var sp: SharedPreferences? = null

    companion object {
        private val instance = AppPrefsUtils()

        @JvmStatic
        fun getInstance(): AppPrefsUtils = instance
    }

    fun init(activity: Activity?) {
        activity?.let { sp = it.applicationContext.getSharedPreferences("ds_channel_sdk", Context.MODE_PRIVATE) }
    }

    fun putString(key: String, value: String) {
        sp?.edit()?.putString(key, value)?.apply()
    }

    fun getString(key: String): String? = sp?.getString(key, null)
}
