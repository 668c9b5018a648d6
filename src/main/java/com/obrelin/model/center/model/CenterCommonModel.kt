package com.obrelin.model.center.model

/**
 * One row or cell of the center's lists: a is its type (or id), b its label, c an icon resource or
 * a flag, d its value.
 */
data class CenterCommonModel(val a: Int = 0, var b: String? = null, var c: Int = 0, val d: String? = null)
