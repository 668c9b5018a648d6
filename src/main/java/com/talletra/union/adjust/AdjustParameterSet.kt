package com.talletra.union.adjust

// adjust config

/**
 * 是否开启 debug mode
 * @type: Boolean
 * @default: false
 */
const val ADJUST_IS_DEBUG = "ADJUST_IS_DEBUG"

/**
 * 设置日志等级
 * @type: String
 * @enum: [v/d/i/w/e/a/s] 分别对应: VERBOSE/DEBUG/INFO/WARN/ERROR/ASSERT/SUPPRESS
 * @default: v
 */
const val ADJUST_LOG_LEVEL = "ADJUST_LOG_LEVEL"

/**
 * 设置外部设备 ID
 * @type: String
 */
const val ADJUST_EXTERNAL_DEVICE_ID = "ADJUST_EXTERNAL_DEVICE_ID"

/**
 * 设置默认 tracker
 * @type: String
 */
const val ADJUST_DEFAULT_TRACKER = "ADJUST_DEFAULT_TRACKER"

/**
 * 是否启用 Cost Amount 和 Cost Currency Data In Attribution
 * @type: Boolean
 * @default: false
 */
const val ADJUST_ENABLE_CDIA = "ADJUST_ENABLE_CDIA"

/**
 * 启用后可以在应用程序处于后台时恢复从互联网发送数据
 * @type: Boolean
 *  @default: false
 */
const val ADJUST_ENABLE_SENDING_IN_BG = "ADJUST_ENABLE_SENDING_IN_BG"

/**
 * 事件去重 ID 列表的最大长度
 * @type: Int
 */
const val ADJUST_DEDUPLICATION_IDS_MAX_SIZE = "ADJUST_DEDUPLICATION_IDS_MAX_SIZE"


// adjustExtension

/**
 * Google Advertising ID
 * @type: String
 */
const val ADJUST_GAID = "ADJUST_GAID"

/**
 * Adjust 设备 ID (adid)
 * @type: String
 */
const val ADJUST_ADID = "ADJUST_ADID"

// reportCustomEvent

/**
 * 自定义事件收益值
 * @type: String
 */
const val ADJUST_REVENUE = "ADJUST_REVENUE"

/**
 * 自定义事件币种
 * @type: String
 */
const val ADJUST_CURRENCY = "ADJUST_CURRENCY"

/**
 * 自定义事件回调 ID
 * @type: String
 */
const val ADJUST_CALLBACK_ID = "ADJUST_CALLBACK_ID"

/**
 * 自定义事件重复数据删除的事件 ID
 * @type: String
 */
const val ADJUST_DEDUPLICATION_ID = "ADJUST_DEDUPLICATION_ID"
