/*
 * Shared helpers for the SDK's internal code: inline type guards that throw on a wrong argument
 * type before handing the cast value to a block, UI helpers that run work on the main thread or
 * show a hint dialog on the activity held by LoginCore, locale switching, endpoint setup, and a
 * small event log kept in AppPrefsUtils. The log stores JSON records joined by "&" under one
 * preference key. The append functions write it, getRemain and questEvent read it back and
 * cleanEvent resets it, so all of them must agree on that format.
 */
package com.talletra.sdk.common.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.LocaleList
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.ex.BASE_URL
import com.talletra.sdk.common.ex.FORMAL
import com.talletra.sdk.common.ex.HUAWEI_URL_REPORT
import com.talletra.sdk.common.ex.PAY_SUCCESS_CHANNEL_NOTIFY_URL
import com.talletra.sdk.common.ex.TEST_ENVIRONMENT
import com.talletra.sdk.common.ex.URL_AUTH
import com.talletra.sdk.common.ex.URL_AUTH_INFO
import com.talletra.sdk.common.ex.URL_BIRTH
import com.talletra.sdk.common.ex.URL_CHECK_ORDER
import com.talletra.sdk.common.ex.URL_CONFIG
import com.talletra.sdk.common.ex.URL_CREATE_ORDER
import com.talletra.sdk.common.ex.URL_DURATION
import com.talletra.sdk.common.ex.URL_GET_NONCE
import com.talletra.sdk.common.ex.URL_ORDER
import com.talletra.sdk.common.ex.URL_ORDER_REPORT
import com.talletra.sdk.common.ex.URL_VERIFY
import com.talletra.sdk.common.ex.durationLimitLevel
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.middle.EnvironmentEnum
import com.talletra.sdk.common.event.EventBus
import com.talletra.sdk.common.event.EventModel
import com.talletra.sdk.common.ui.HintDialog
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * These inline guards run the block in the caller's scope with the smart-cast value. A mismatch
 * throws ClassCastException, and where p is given the message names it.
 */
internal inline fun Any.isString(p:String,isString:(String)->Unit):Unit{
    if(this !is String){
        throw ClassCastException("$p 参数类型错误,应为string类型")
    }
    isString(this)
}

internal inline fun Any.isMap(isMap:(Map<*,*>)->Unit):Unit{
    if(this !is Map<*,*>) {
        throw ClassCastException("传递参数集应为Map类型")
    }
    isMap(this)
}

internal inline fun Any.isEnum(isEnum:(Enum<*>)->Unit):Unit{
    if(this !is Enum<*>){
        throw ClassCastException("参数类型错误,应该为枚举类型")
    }
    isEnum(this)
}

internal inline fun Any.isBoolean(p:String,isBoolean:(Boolean)->Unit):Unit{
    if(this !is Boolean){
        throw ClassCastException("$p 参数类型错误,应为bool类型")
    }
    isBoolean(this)
}

/**
 * Matches only a boxed Long, so an Int argument such as 5 is rejected rather than widened.
 */
internal inline fun Any.isLong(p:String,isInt:(Long)->Unit):Unit{
    if(this !is Long){
        throw ClassCastException("$p 参数类型错误,应为Long类型")
    }
    isInt(this)
}

internal inline fun Any.isInt(p:String,isInt:(Int)->Unit):Unit{
    if(this !is Int){
        throw ClassCastException("$p 参数类型错误,应为int类型")
    }
    isInt(this)
}

/**
 * Rejects null and also blank strings, so "  " fails the same way as null; any other value,
 * including an empty collection, passes.
 */
internal inline fun Any?.isNotNull(p:String,isNotNull:(Any)->Unit):Unit{
    if(this == null){
        throw NullPointerException("$p 参数不能为空")
    }
    if(this is String && this.isBlank()){
        throw NullPointerException("$p 参数不能为空")
    }
    isNotNull(this)
}

/**
 * Runs block at once when the current thread is named "main", otherwise posts it through
 * runOnUiThread. With a null activity the block is dropped without running.
 */
internal fun mainThreadDispatch(activity:Activity?,block:()->Unit):Unit{
    if(activity != null){
        if(Thread.currentThread().name == "main"){
            block()
        }else{
            activity.runOnUiThread {
                block()
            }
        }
    }
}

/**
 * The text reaches the dialog through its arguments under "CONTENT". If LoginCore holds no
 * activity, the dialog is never shown and operation never runs.
 */
internal fun hintDialog(content:String,operation:()->Unit):Unit{
    val hintDialog = HintDialog()
    val bundle=Bundle()
    bundle.putString("CONTENT",content)
    hintDialog.arguments=bundle
    hintDialog.setDialogCallback {
        operation()
    }
    val activity=LoginCore.instance.activity
    if(activity!=null){
        hintDialog.show(activity.fragmentManager,HintDialog::class.java.name)
    }
}

/**
 * A null locale leaves resources untouched; otherwise the context's resource configuration is
 * updated in place.
 */
internal fun setLanguage(context: Context, lang: Locale?):Unit{
    if(lang==null){
        return
    }
    var res = context.getResources()
    val config = res.configuration
    config.setLocale(lang)
    res.updateConfiguration(config,res.getDisplayMetrics())
}

/**
 * Returns the locale for the choice and, when LoginCore holds an activity, applies it to that
 * activity's resources. Without an activity only the locale is returned.
 */
internal fun languageSelect(languageEnum: LanguageEnum):Locale{
    return when(languageEnum){
        LanguageEnum.CHINESE->{
            LoginCore.instance.activity?.let { setLanguage(it,Locale.SIMPLIFIED_CHINESE) }
            Locale.SIMPLIFIED_CHINESE
        }
        LanguageEnum.ENGLISH->{
            LoginCore.instance.activity?.let { setLanguage(it,Locale.ENGLISH) }
            Locale.ENGLISH
        }
        LanguageEnum.JAPANESE->{
            LoginCore.instance.activity?.let { setLanguage(it,Locale.JAPAN) }
            Locale.JAPAN
        }
        LanguageEnum.TRADITIONAL_CHINESE->{
            LoginCore.instance.activity?.let { setLanguage(it,Locale.TRADITIONAL_CHINESE) }
            Locale.TRADITIONAL_CHINESE
        }
        // SYSTEM reads the first system locale and also stores the resolved enum in LoginCore, so
        // later reads see the concrete language instead of SYSTEM.
        LanguageEnum.SYSTEM->{
            if(LocaleList.getDefault().get(0).language=="zh"){
                // Chinese with country CN or with no country maps to simplified; any other Chinese
                // region, e.g. zh-TW, maps to traditional.
                if(LocaleList.getDefault().get(0).country=="CN" || LocaleList.getDefault().get(0).country==""){
                    LoginCore.instance.setLanguageEnum(LanguageEnum.CHINESE)
                    LoginCore.instance.activity?.let { setLanguage(it,Locale.SIMPLIFIED_CHINESE) }
                    Locale.SIMPLIFIED_CHINESE
                }else {
                    LoginCore.instance.setLanguageEnum(LanguageEnum.TRADITIONAL_CHINESE)
                    LoginCore.instance.activity?.let { setLanguage(it,Locale.TRADITIONAL_CHINESE) }
                    Locale.TRADITIONAL_CHINESE
                }
            }else if(LocaleList.getDefault().get(0).language=="ja"){
                LoginCore.instance.setLanguageEnum(LanguageEnum.JAPANESE)
                LoginCore.instance.activity?.let { setLanguage(it,Locale.JAPAN) }
                Locale.JAPAN
            }else{
                // Every other system language falls back to English.
                LoginCore.instance.setLanguageEnum(LanguageEnum.ENGLISH)
                LoginCore.instance.activity?.let { setLanguage(it,Locale.ENGLISH) }
                Locale.ENGLISH
            }
        }
        else->{
            LoginCore.instance.activity?.let { setLanguage(it,Locale.ENGLISH) }
            Locale.ENGLISH
        }
    }
}

/**
 * For example, "guest" gives "guest_login_session".
 */
internal fun buildPrefsKey(type: String): String {
    return "${type}_login_session"
}


/**
 * Builds every endpoint once from the current base, so it must run after TEST_ENVIRONMENT and
 * FORMAL are set, and again if they change. Until then the URL fields keep their old values.
 */
internal fun initBaseUrl():Unit{
    BASE_URL= System.getProperty("sdk.server.base")?.let { "$it/unionchannel" } ?: environment()
    URL_CONFIG="$BASE_URL/config/init"
    PAY_SUCCESS_CHANNEL_NOTIFY_URL="$BASE_URL/notify/order/channel"
    URL_AUTH="$BASE_URL/auth"
    URL_AUTH_INFO="$BASE_URL/auth/info"
    URL_DURATION="$BASE_URL/addiction/duration"
    URL_VERIFY="$BASE_URL/addiction/verify"
    URL_BIRTH="$BASE_URL/addiction/birth"
    URL_ORDER="$BASE_URL/order"
    URL_CREATE_ORDER="$BASE_URL/order/report"
    URL_ORDER_REPORT="$BASE_URL/order/report/success"
    HUAWEI_URL_REPORT="$BASE_URL/order/receipt/huawei"
    URL_CHECK_ORDER="$BASE_URL/order/check"
    URL_GET_NONCE="$BASE_URL/ext/google/nonce"
}

/**
 * TEST_ENVIRONMENT takes precedence over FORMAL. With it off, SHANG_HAI picks its own host and
 * every other value picks the default host.
 */
internal fun environment():String{
    return if(TEST_ENVIRONMENT){
        "https://openapi-qa.gamesdk.example/unionchannel"
    }else{
        when(FORMAL){
            EnvironmentEnum.SHANG_HAI->"https://openapi-cn.gamesdk.example/unionchannel"
            else->"https://openapi.gamesdk.example/unionchannel"
        }
    }
}

/**
 * Nothing happens while durationLimitLevel is null. A nonzero level posts EVENT_QUEST_GAME_TIME,
 * while zero reports login success at once with LoginCore's login tag and save flag.
 */
internal fun gameTime(session:String):Unit{
    val limitLevel=durationLimitLevel
    if(limitLevel != null){
        if(limitLevel.toInt()!=0){
            EventBus.post(EventModel("EVENT_QUEST_GAME_TIME"))
        }else{
            LoginCore.instance.callback?.let { loginCallback->
                loginCallback.loginSuccess(session,LoginCore.instance.loginTag,LoginCore.instance.saveTag)
            }
        }
    }
}

/**
 * Writes an empty string rather than removing the key, which the readers treat as no events.
 */
internal fun cleanEvent(shareTable:String):Unit{
    AppPrefsUtils.getInstance().putString(shareTable,"")
}

internal fun questEvent(shareTable:String):String?{
    return AppPrefsUtils.getInstance().getString(shareTable)
}

// 事件以 "&" 分隔追加保存在 shareTable 中
private fun addEvent(shareTable:String,source:String){
    // Concatenates without adding a separator, so callers must end source with "&", as the append
    // functions do.
    var originEvent=AppPrefsUtils.getInstance().getString(shareTable)
    if(!originEvent.isNullOrBlank()){
        AppPrefsUtils.getInstance().putString(shareTable,"")
        originEvent+=source
        AppPrefsUtils.getInstance().putString(shareTable,originEvent)
    }else{
        AppPrefsUtils.getInstance().putString(shareTable,source)
    }
}

internal fun JSONObject.addEventAppend(shareTable:String):Unit{
    addEvent(shareTable,"${this}&")
}

/**
 * Nothing is recorded while openId is null. Order events always go to "SHARE_ORDER", with the
 * order id taken from the map's "unionOrderId".
 */
internal fun JSONObject.addOrderEventAppend(map:HashMap<String,String>):Unit{
    if(openId != null){
        put("OPEN_ID",openId)
        put("ORDER_ID",map["unionOrderId"])
        addEvent("SHARE_ORDER","${this}&")
    }
}

internal fun JSONObject.addGameTimeEventAppend(shareTable:String,remain:Int,serverTime:Int):Unit{
    // Nothing is recorded while openId is null, so a game-time record always carries the current
    // user's id.
    if(openId != null){
        put("OPEN_ID",openId)
        put("SERVER_TIME",serverTime.toString())
        // Zero or negative remaining time is stored as "0"; for example, remain -30 is saved as
        // "0".
        put("GAME_TIME_ID",if(remain > 0) remain.toString() else "0")
        addEvent(shareTable,"${this}&")
    }
}

// 取当前用户在 serverTime 当天记录的剩余时长，无记录时返回 remain
internal fun getRemain(shareTable:String,remain:Int,serverTime:Int):Int{
    val quest=questEvent(shareTable)
    if(!quest.isNullOrBlank()){
        // Splitting on "&" leaves an empty piece after the trailing separator, and the blank
        // filter drops it before parsing.
        val questArray=quest.split("&").filter { src->src.isNotBlank() }.map {s->JSONObject(s) }
        var remainToday=remain
        for(e in questArray){
            // Records of other users are ignored. A later matching record overwrites an earlier
            // one, so the last same-day entry in the log wins.
            if(openId!=null && openId==e["OPEN_ID"]){
                val time=e["SERVER_TIME"].toString().toInt()
                val eventCalendar=Calendar.getInstance()
                val localCalendar=Calendar.getInstance()
                // Times are in seconds; converting to Long before multiplying by 1000 keeps the
                // millisecond value from overflowing Int.
                eventCalendar.time=Date(time.toLong()*1000)
                localCalendar.time=Date(serverTime.toLong()*1000)

                // The same calendar day is judged in the device's default time zone. For example,
                // a record at 23:50 and a serverTime of 00:10 the next day do not match, so remain
                // is returned.
                if(eventCalendar.get(Calendar.YEAR) == localCalendar.get(Calendar.YEAR)
                        && eventCalendar.get(Calendar.DAY_OF_YEAR) == localCalendar.get(Calendar.DAY_OF_YEAR)
                    ){
                    remainToday = e["GAME_TIME_ID"].toString().toInt()
                }
            }
        }
        return remainToday
    }else{
        return remain
    }

}
