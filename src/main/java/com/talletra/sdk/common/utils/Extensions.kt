package com.talletra.sdk.common.utils

import com.talletra.sdk.common.event.LoginCore

/** The value under key, or default when there is none. */
@Suppress("UNCHECKED_CAST")
fun <T> Map<*, *>.getWithDefault(key: Any, default: T): T = (this[key] as T?) ?: default

internal fun LoginCore.Companion.getInstance(): LoginCore = instance

internal fun LoginCore.getActivity() = activity
