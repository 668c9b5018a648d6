/*
 * Wraps one SharedPreferences file, "ilong_sp", with typed get, put and remove calls plus a
 * JSON-encoded string map. Getters fall back to "", false, 0 or 0L, and writers use apply(), which
 * updates memory at once and persists asynchronously.
 */
package com.obrelin.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.common.BaseConstance

object OldAppPrefsUtils {
    private var sp: SharedPreferences? = null

    /**
     * Runs once, on first access to this object; if BaseConstance.activity is null then, sp stays
     * null, so every getter returns its default and every writer does nothing.
     */
    init {
        sp = BaseConstance.activity?.getSharedPreferences("ilong_sp", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String {
        // The return inside apply leaves the whole method, so the fallback below is reached only
        // when sp is null.
        sp?.apply {
            return getString(key, "") ?: ""
        }
        return ""
    }

    fun putString(key: String, value: String) {
        sp?.apply {
            val edit = edit()
            edit?.apply {
                putString(key, value)
                apply()
            }
        }
    }

    fun getBoolean(key: String): Boolean {
        sp?.apply {
            return getBoolean(key, false)
        }
        return false
    }

    fun putBoolean(key: String, value: Boolean) {
        sp?.apply {
            val edit = edit()
            edit?.apply {
                putBoolean(key, value)
                apply()
            }
        }
    }

    fun getInt(key: String): Int {
        sp?.apply {
            return getInt(key, 0)
        }
        return 0
    }

    fun putInt(key: String, value: Int) {
        sp?.apply {
            val edit = edit()
            edit?.apply {
                putInt(key, value)
                apply()
            }
        }
    }

    fun getLong(key: String): Long {
        sp?.apply {
            return getLong(key, 0L)
        }
        return 0L
    }

    fun putLong(key: String, value: Long) {
        sp?.apply {
            val edit = edit()
            edit?.apply {
                putLong(key, value)
                apply()
            }
        }
    }

    fun remove(key: String) {
        sp?.apply {
            val edit = edit()
            edit?.apply {
                remove(key)
                apply()
            }
        }
    }

    fun getMap(key: String): HashMap<String, String> {
        try {
            // A missing key yields "", which Gson turns into null; the cast to a non-null HashMap
            // then throws, as does malformed JSON, and both end in the catch.
            val result = sp?.getString(key, "")
            val type = object : TypeToken<HashMap<String?, String?>?>() {}.type
            val value = Gson().fromJson<Map<String, String>>(result, type)
            return value as HashMap<String, String>
        } catch (e: Exception) {
            return hashMapOf("" to "")
        }
    }

    fun putMap(key: String, value: HashMap<String, String>) {
        val result = Gson().toJson(value)
        sp?.apply {
            val edit = edit()
            edit?.apply {
                putString(key, result)
                apply()
            }
        }
    }
}
