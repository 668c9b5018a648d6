/*
 * Text helpers for display: number formatting and masking, unit conversions based on display
 * density, theme attribute lookups and localized strings. formatShowString is the centre of the
 * string part: it prefers the configured text for a key from getLanguageConfigInfo and otherwise
 * falls back to a string resource from the current activity. The named getters and properties all
 * route through it. Lookups that need BaseConstance.activity return null, -1 or an empty string
 * when no activity is set.
 */
package com.obrelin.base.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.getLanguageConfigInfo
import kotlin.math.roundToInt

/**
 * 数据格式工具
 */
object FormatUtils {


    fun setDoubleRoundTwo(value: Double): String {
        // Rounds to two decimals, e.g. 3.14159 becomes 314.159, rounds to 314 and gives 3.14.
        val total: Double = (value * 100).roundToInt() / 100.0
        var result = total.toString()
        val thirdIndex = result.length - result.indexOf(".")
        // A single digit after the point gives a distance of 2, so a zero is padded, e.g. 2.5
        // becomes 2.50 and 3.0 becomes 3.00.
        if (thirdIndex == 2) {
            result += "0"
        }
        return result + ""
    }

    fun formatMail(mail: String): String {
        if (TextUtils.isEmpty(mail)) {
            return ""
        }
        if (mail.length < 7) {
            return mail
        }
        val builder = StringBuilder()
        builder.append(mail.substring(0, 3))
        // Keeps the first and last three characters and puts min(length, 20) minus 6 stars between
        // them, e.g. a 10-character address gets 4 stars and a 30-character one gets 14.
        val count = if (mail.length <= 20) mail.length else 20
        for (i in 0 until count - 6) {
            builder.append("*")
        }
        builder.append(mail.substring(mail.length - 3))
        return builder.toString();
    }

    fun formatPhone(phone: String): String {
        if (TextUtils.isEmpty(phone)) {
            return ""
        }
        // Inputs of 11 or more characters keep the first 3 and last 4 characters around four fixed
        // stars, whatever the length in between.
        if (phone.length < 11) {
            return phone
        } else {
            val head = phone.substring(0, 3)
            val tail = phone.substring(phone.length - 4)
            return "$head****$tail"
        }
    }

    fun formatShowString(key: String, stringId: Int): String {
        val result = getLanguageConfigInfo(key)
        return if (result.isNullOrBlank()) {
            BaseConstance.activity?.getString(stringId) ?: ""
        } else {
            result
        }
    }

    /**
     * @param dipValue dip值
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest value for positive inputs, e.g. 10
        // dip at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun px2sp(context: Context, pxValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    /**

     * 获取属性对应的ID

     */

    fun getAttrId(context: Context, attrId: Int): Int {

        val typedValue = TypedValue()

        //通过属性Id和主题类的对象获取主题中的属性值，并将属性值的资源ID值存放在typedValue中

        context.theme.resolveAttribute(attrId, typedValue, true)

        // Only the resource ID of the resolved attribute is returned, for use with ContextCompat
        // below.
        return typedValue.resourceId

    }

    fun getAttrDrawable(attrId: Int): Drawable? {
        return BaseConstance.activity?.let {
            ContextCompat.getDrawable(it, getAttrId(it, attrId))
        }
    }

    fun getColor(attrId: Int): Int {
        return BaseConstance.activity?.let {
            ContextCompat.getColor(it, getAttrId(it, attrId))
        } ?: -1
    }

    fun getDrawable(icon: Int): Drawable? {
        return BaseConstance.activity?.let {
            ContextCompat.getDrawable(it, icon)
        }
    }


    fun getConfirmString(): String{
        return  formatShowString("SDK_GLOBLE_SURE", R.string.ds_sdk_text_confirm)
    }

    fun getNextString(): String{
        return  formatShowString("SDK_GLOBLE_NEXT", R.string.ds_sdk_text_next)
    }

    fun getRequestString(): String{
        return  formatShowString("SDK_GLOBLE_REACQUIRE", R.string.ds_sdk_text_request)
    }

    fun getVerifyCode(): String{
        return  formatShowString("SDK_GLOBLE_SENDVERIFYCODE", R.string.login_button_verification_code)
    }

    fun getRegisterPhone(): String{
        return formatShowString("SDK_LOGIN_REGISTER_PHONE", R.string.login_input_phone_hint_tips)
    }

    fun getInputEmail(): String{
        return formatShowString("SDK_GLOBLE_INPUTEMAIL", R.string.login_input_email_hint_tips)
    }

    fun getInputPhone(): String{
        return formatShowString("SDK_GLOBLE_ENTERMOBILE", R.string.login_input_phone_hint_tips)
    }

    fun getNetErrorToast(): String{
        return  formatShowString("SDK_TOAST_SERVICE_OPERATOR_FAILED", R.string.ds_sdk_local_service_failed)
    }

    fun getDataErrorToast(): String{
        return  formatShowString("SDK_TOAST_SERVICE_OAUTH_FAILED", R.string.ds_sdk_local_service_failed)
    }

    fun getInitErrorToast(): String{
        return  formatShowString("SDK_TOAST_INIT_ERROR", R.string.ds_sdk_local_service_failed)
    }

    fun getLoginTypeName(loginType: Int): String{
        // Login type codes 5 to 10 each map to a configured name with a resource fallback; any
        // other code gives an empty string.
        return when(loginType){
            5 -> formatShowString("SDK_LOGINHISTORY_GOOGLE", R.string.login_type_google)
            6 -> formatShowString("SDK_LOGINHISTORY_FB", R.string.login_type_fb)
            7 -> formatShowString("SDK_LOGINHISTORY_TWITTERX", R.string.login_type_twitter)
            8 -> formatShowString("SDK_LOGINHISTORY_LINE", R.string.login_type_line)
            9 -> formatShowString("SDK_LOGINHISTORY_GOOGLE_PLAY_GAMES", R.string.login_type_gp)
            10 -> formatShowString("SDK_LOGIN_NAME_WX", R.string.login_type_wx)
            else -> ""
        }
    }

    /**
     * The getter is renamed on the JVM because its default name would clash with getConfirmString,
     * and the same holds for the properties below. Each read calls that function again, so
     * language changes are picked up.
     */
    @get:JvmName("confirmStringText") val confirmString get() = getConfirmString()

    @get:JvmName("nextStringText") val nextString get() = getNextString()

    @get:JvmName("inputPhoneText") val inputPhone get() = getInputPhone()

    @get:JvmName("dataErrorToastText") val dataErrorToast get() = getDataErrorToast()

    @get:JvmName("initErrorToastText") val initErrorToast get() = getInitErrorToast()
}
