package com.obrelin.payframework.utils

/** A null or empty value counts as missing. */
fun isNull(value: String?) = value.isNullOrEmpty()

fun Any?.isNull() = this == null || toString().isEmpty()
