/*
 * Reads and writes simple values in a private preferences file, resolved through the current
 * activity on every call. Writes go through an editor with apply, so they are saved
 * asynchronously. Reads give 0, false or an empty string when the key is missing. Maps are stored
 * as JSON strings with Gson and parsed back on read.
 */
package com.obrelin.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.common.BaseConstance
import java.lang.reflect.Type

/**
 * 偏好设置
 */
object AppPrefsUtils {

    /**
     * The current activity's preferences. With no activity, every put does nothing and every get
     * returns its default.
     */
    private val sp: SharedPreferences? get() = BaseConstance.activity?.getSharedPreferences("filed_user", Context.MODE_PRIVATE)

    /**
     * 写入
     */
    fun putString(key: String, value: String) {
        sp?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    /**
     * 读取
     */
    fun getString(key: String): String {
        return sp?.getString(key, "") ?: ""
    }

    /**
     * 写入
     */
    fun putInt(key: String, value: Int) {
        sp?.edit()?.apply {
            putInt(key, value)
            apply()
        }
    }

    /**
     * 读取
     */
    fun getInt(key: String): Int {
        return sp?.getInt(key, 0) ?: 0
    }

    /**
     * 写入
     */
    fun putLong(key: String, value: Long) {
        sp?.edit()?.apply {
            putLong(key, value)
            apply()
        }
    }

    /**
     * 读取
     */
    fun getLong(key: String): Long {
        return sp?.getLong(key, 0) ?:0
    }

    /**
     * 写入
     */
    fun putBoolean(key: String, value: Boolean) {
        sp?.edit()?.apply {
            putBoolean(key, value)
            apply()
        }
    }

    /**
     * 读取
     */
    fun getBoolean(key: String): Boolean {
        return sp?.getBoolean(key, false) ?: false
    }

    /**
     * The whole map is stored as one JSON string, so a later putString on the same key overwrites
     * it.
     */
    fun putMap(key: String, value: HashMap<String, String>) {
        val gson = Gson()
        val str = gson.toJson(value)
        sp?.edit()?.apply {
            putString(key, str)
            apply()
        }
    }

    fun getMap(key: String): HashMap<String, String> {
        return try {
            val type: Type = object : TypeToken<HashMap<String, String>?>() {}.type
            // A missing key yields an empty string to parse; any exception during parsing falls
            // back to an empty map.
            val map: HashMap<String, String> = Gson().fromJson(sp?.getString(key, ""), type)
            map
        } catch (e: Exception) {
            hashMapOf()
        }
    }

    /**
     * Deletes the key whatever type it holds, including maps stored by putMap.
     */
    fun remove(key: String){
        sp?.edit()?.apply {
            remove(key)
            apply()
        }
    }

}
