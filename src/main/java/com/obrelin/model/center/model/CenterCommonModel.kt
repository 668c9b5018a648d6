package com.obrelin.model.center.model

/**
 * One row or cell of the center's lists: its type (or id), its label text, an icon resource (or a
 * flag) and its value.
 */
data class CenterCommonModel(val type: Int = 0, var text: String? = null, var icon: Int = 0, val value: String? = null)
