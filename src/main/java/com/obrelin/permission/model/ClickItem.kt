package com.obrelin.permission.model

/**
 * One agreement link: its label and the type reported when it is tapped.
 */
data class ClickItem(val label: String?, val type: String?)
