/*
 * Property form of isHaveHistoryRecord(): true when the parsed history is non-empty.
 */
package com.obrelin.provider.common

val isHaveHistoryRecord: Boolean get() = !getHistoryData().isNullOrEmpty()
