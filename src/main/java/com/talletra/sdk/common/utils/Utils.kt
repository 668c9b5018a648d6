/*
 * Small static helpers reached through Utils' companion object: a time-of-day window test on
 * server time, dp/px conversion by screen density, a random lowercase-alphanumeric string, and a
 * toast shown on the main thread whatever thread calls it.
 */
package com.talletra.sdk.common.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

internal class Utils {

    companion object{
        /**
         *
         * 判断时间是否不在时间段内
         * @param beginTimeInfo 开始时间 HH:mm
         * @param endTimeInfo 结束时间 HH:mm
         * @param serverTime 服务器时间(秒)
         * @return 不在时间段内返回 true
         */
        @Throws(ParseException::class)
        internal fun belongCalendar(beginTimeInfo: String, endTimeInfo: String, serverTime: Int): Boolean {
            //设置当前时间
            val date =Date(serverTime.toLong()*1000)
            val sdf: DateFormat = SimpleDateFormat("HH:mm")
            val nowTime: Calendar = Calendar.getInstance()
            // Formatting to HH:mm and parsing back drops the date, so now, begin and end all fall
            // on the same base day and compare by time of day only.
            nowTime.time=sdf.parse(sdf.format(date))

            //设置开始时间
            val begin: Calendar = Calendar.getInstance()
            begin.setTime(sdf.parse(beginTimeInfo))

            //设置结束时间
            val end: Calendar = Calendar.getInstance()
            end.setTime(sdf.parse(endTimeInfo))

            //跨天的时间段：处于结束时间之后、开始时间之前即不在时间段内
            if (begin.after(end)) {
                // For 22:00–08:00, a time of 12:00 is after end and before begin, so the result is
                // true.
                return nowTime.after(end) && nowTime.before(begin)
            } else {
                // For 08:00–22:00, a time of 23:00 is not between begin and end, so the negation
                // yields true; 08:00 itself is inside, as in the cross-midnight branch.
                return !(!nowTime.before(begin) && nowTime.before(end))
            }
        }
        fun px2dip(context: Context, pxValue: Float): Int {
            val scale: Float = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest value for positive input; for
            // example, 15px at density 2.0 gives 7.5 + 0.5 = 8.
            return (pxValue / scale + 0.5f).toInt()
        }
        fun dip2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }
        /*内部方法-随机字符串*/
        internal fun getRandomString(length: Int): String {
            val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
            val random = Random()
            val sb = StringBuffer()
            for (i in 0 until length) {
                // Each character is drawn uniformly from the 36-character alphabet with a fresh
                // Random per call.
                val number = random.nextInt(alphabet.length)
                sb.append(alphabet[number])
            }
            val noncestr = sb.toString()
            // A length of zero or less leaves the buffer empty, and the fixed fallback string is
            // returned instead.
            return if ("" == noncestr) {
                "7fCE82R94kLQjYMwzKYYC4S1m1nlNNP0"
            } else noncestr
        }

        fun showToast(context: Activity, content: String){
            // Uses the same thread-name check as mainThreadDispatch, posting to the activity's UI
            // thread when called from elsewhere.
            if(Thread.currentThread().name == "main"){
                Toast.makeText(context,content,Toast.LENGTH_SHORT).show()
            }else{
                context.runOnUiThread {
                    Toast.makeText(context,content,Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
