/*
 * Forwards custom analytics events to Firebase Analytics through one lazily created instance. init
 * must run first, because it sets the lateinit analytics field that reportCustomEvent reads, and
 * reading it while unset throws. reportCustomEvent copies each map entry into a Bundle, keeping
 * the types a Bundle can hold and turning the rest into text, then logs the event once.
 * firebaseExtension accepts calls but does nothing.
 */
package com.talletra.union.firebase

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.talletra.sdk.common.callback.LYFirebaseCallBack
import com.talletra.sdk.common.utils.isMap
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class DSFirebaseManager : LYFirebaseCallBack {
    private val TAG = javaClass.simpleName

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        // 采用线程安全的懒汉式
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DSFirebaseManager()
        }

        // java 单例代码
        @JvmStatic
        fun getInstance(): DSFirebaseManager {
            return lazyInstance
        }
    }

    /**
     * Each call replaces the field with the FirebaseAnalytics for this context, and param is not
     * used.
     */
    override fun init(context: Context, param: Any?) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun firebaseExtension(funcName: String?, param: Any?, extensionMap: Any?) {

    }

    override fun reportCustomEvent(event: String?, params: Any?) {
        // With null params the event is logged with no parameters.
        (params ?: emptyMap<String, Any>()).isMap { it ->
            val bundle = Bundle()
            it.forEach { entry ->
                val key = entry.key
                val value = entry.value

                // Keys of any type are turned into text, and entries whose key text is blank, such
                // as " ", are dropped.
                val keyStr = key.toString()
                if (keyStr.isBlank()) {
                    return@forEach
                }
                val valueStr: String
                // Each branch either stores a typed value and moves on to the next entry, or sets
                // valueStr for the putString at the end. Branch order matters where types overlap:
                // String is matched before CharSequence, and Array before Collection.
                when (value) {
                    is Int -> {
                        bundle.putInt(keyStr, value)
                        return@forEach
                    }
                    is Boolean -> {
                        bundle.putBoolean(keyStr, value)
                        return@forEach
                    }
                    is String -> {
                        valueStr = value
                    }
                    is Float -> {
                        bundle.putFloat(keyStr, value)
                        return@forEach
                    }
                    is Double -> {
                        bundle.putDouble(keyStr, value)
                        return@forEach
                    }
                    is Long -> {
                        bundle.putLong(keyStr, value)
                        return@forEach
                    }
                    is Short -> {
                        bundle.putShort(keyStr, value)
                        return@forEach
                    }
                    is Array<*> -> {
                        // A String array keeps its type, while any other object array becomes one
                        // text value; for example, arrayOf(1, 2) gives "1, 2".
                        if (value.isArrayOf<String>()) {
                            bundle.putStringArray(keyStr, value as Array<String>)
                            return@forEach
                        }
                        valueStr = value.joinToString(transform = {x-> x.toString()})
                    }
                    is Byte -> {
                        bundle.putByte(keyStr, value)
                        return@forEach
                    }
                    is Char -> {
                        bundle.putChar(keyStr, value)
                        return@forEach
                    }
                    is CharSequence -> {
                        valueStr = value.toString()
                    }
                    is IntArray -> {
                        bundle.putIntArray(keyStr, value)
                        return@forEach
                    }
                    is BooleanArray -> {
                        bundle.putBooleanArray(keyStr, value)
                        return@forEach
                    }
                    is FloatArray -> {
                        bundle.putFloatArray(keyStr, value)
                        return@forEach
                    }
                    is DoubleArray -> {
                        bundle.putDoubleArray(keyStr, value)
                        return@forEach
                    }
                    is LongArray -> {
                        bundle.putLongArray(keyStr, value)
                        return@forEach
                    }
                    is Collection<*> -> {
                        // Lists and sets are joined the same way, so listOf("a", "b") is stored as
                        // "a, b".
                        valueStr = value.joinToString(transform = {it.toString()})
                    }
                    is Parcelable -> {
                        bundle.putParcelable(keyStr, value)
                        return@forEach
                    }
                    null -> {
                        // A null value is still sent, as the text "null", rather than dropped.
                        valueStr = "null"
                    }
                    else -> {
                        // Any other type is stored as its toString() text.
                        valueStr = value.toString()
                }
                }
                bundle.putString(keyStr, valueStr)
            }
            // Called once per report after all entries are copied, and a null event name is sent
            // as "null".
            firebaseAnalytics.logEvent(event.toString(), bundle)
        }
    }
}
