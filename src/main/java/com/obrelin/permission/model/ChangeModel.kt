package com.obrelin.permission.model

/**
 * One row of the permission list: the permission key and its description.
 */
data class ChangeModel(val key: String, val value: String)
