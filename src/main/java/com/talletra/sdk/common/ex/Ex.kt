/*
 * The SDK's shared state: what channelInit was given, what the union server answered for the
 * current login and its play-time limit, and the union server's endpoints (set by initBaseUrl).
 */
package com.talletra.sdk.common.ex

import com.talletra.sdk.common.middle.EnvironmentEnum

var appId: String? = null
var packId: String? = null
var session: String? = null
var openId: String? = null
var channelUid: String? = null
var WX_APP_ID: String? = null

// From /config/init: 0 turns a check off.
var durationLimitLevel: Int? = null
var verifyLimitLevel: Int? = null
var verifyMode: Int? = null
var isVerify = false

// From /addiction/duration, in seconds; gameTime is the whole reply.
var remain: Int? = null
var serverTime: Int? = null
var tips: Int? = null
var interval: Int? = null
var gameTime: String? = null

var TEST_ENVIRONMENT = false
var FORMAL: EnvironmentEnum? = null

var BASE_URL = ""
var URL_CONFIG = ""
var PAY_SUCCESS_CHANNEL_NOTIFY_URL = ""
var URL_AUTH = ""
var URL_AUTH_INFO = ""
var URL_DURATION = ""
var URL_VERIFY = ""
var URL_BIRTH = ""
var URL_ORDER = ""
var URL_CREATE_ORDER = ""
var URL_ORDER_REPORT = ""
var HUAWEI_URL_REPORT = ""
var URL_CHECK_ORDER = ""
var URL_GET_NONCE = ""
