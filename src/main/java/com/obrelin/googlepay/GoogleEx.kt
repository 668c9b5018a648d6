/*
 * Constants for Google Pay receipt requests: two receipt endpoint paths, reconnect timer limits
 * and the request parameter key strings.
 */
package com.obrelin.googlepay

const val FOREIGN_BASE_ORDER_RECEIPT = "/order/receipt/googlepay"
const val UNION_BASE_ORDER_RECEIPT = "/union_order/receipt/googlepay"

const val RECONNECT_TIMER_START_MILLISECONDS = 1000L
/**
 * Upper bound of 900000 ms, which is 15 minutes; the starting delay is 1000 ms.
 */
const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900000L
const val checkAgain = 600210;

const val params_session = "session"
const val params_productId = "productId"
const val params_receiptData = "receiptData"
const val params_unionOrderId = "unionOrderId"
const val params_packageName = "packageName"
const val params_openid = "openid"
const val params_token = "token"
const val params_appId = "appId"
const val PRE_REGISTRATION = 24245
