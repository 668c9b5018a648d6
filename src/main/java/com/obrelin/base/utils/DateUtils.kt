/*
 * Formats dates and millisecond or second timestamps as text. format and now use a fixed time zone
 * through defTimeZone. formatDSTime and formatDSOrderListTime go through formatLongTime, which
 * uses the device's default zone and locale instead.
 */
package com.obrelin.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 日期时间工具类
 */
object DateUtils {
    private const val TIMEZONE = "Asia/Shanghai"
    private const val datePattern = "yyyy-MM-dd HH:mm:ss"
    private const val FORMAT_LONG_NEW = "yyyy-MM-dd HH:mm"
    private const val FORMAT_ORDER_TIME = "yyyy/MM/dd/ HH:mm"

    /**
     * 获取当前日期
     *
     * @return 时间
     */

    val now: String
        get() = format(Date())

    fun getNow(format: String): String {
        return format(Date(), format)
    }

    /**
     * 日期转字符串，默认按照yyyy-MM-dd HH:mm:ss的格式
     */
    fun format(date: Date?, pattern: String = datePattern): String {
        // A null date yields an empty string; a new SimpleDateFormat is built on each call.
        return if (date != null) {
            val df = SimpleDateFormat(pattern)
            df.timeZone = defTimeZone
            df.format(date)
        } else {
            ""
        }
    }

    fun getCurTime(): Long {
        // Calendar's millis count from the epoch, so the zone does not change the returned value.
        return Calendar.getInstance(defTimeZone).timeInMillis
    }

    val defTimeZone: TimeZone
        get() = TimeZone.getTimeZone(TIMEZONE)


    //文本日期格式化
    fun formatDSTime(time: Long): String {
        //如果是秒数改为毫秒
        var time = time
        // Values below 10,000,000,000 are taken as seconds, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000 ms.
        if (time < 10000000000L) {
            time *= 1000
        }
        return formatLongTime(time, FORMAT_LONG_NEW)
    }

    private fun formatLongTime(time: Long, format: String): String {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(time)
    }

    /**
     * 格式化时间
     */
    fun formatDSOrderListTime(time: Long): String {
        //如果是秒数改为毫秒
        var time = time
        if (time < 10000000000L) {
            time *= 1000
        }
        return formatLongTime(time, FORMAT_ORDER_TIME)
    }

}
