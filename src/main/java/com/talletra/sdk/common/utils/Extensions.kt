package com.talletra.sdk.common.utils

/** The value under key, or default when there is none. */
@Suppress("UNCHECKED_CAST")
fun <T> Map<*, *>.getWithDefault(key: Any, default: T): T = (this[key] as T?) ?: default
