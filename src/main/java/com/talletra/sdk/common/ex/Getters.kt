/*
 * Readers of the shared state for callers outside the SDK core (union pay, the platform).
 */
package com.talletra.sdk.common.ex

fun getAppId(): String? = appId

fun getPackId(): String? = packId

fun getSession(): String? = session

fun getOpenId(): String? = openId

fun isVerify(): Boolean = isVerify

/** The play-time hints show only while the union server limits play time. */
fun isShowTimeDialog(): Boolean = (durationLimitLevel ?: 0) != 0
