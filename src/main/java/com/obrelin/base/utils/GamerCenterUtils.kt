/*
 * Turns SDK events and errors into named custom events and hands them to the gamerCenter object
 * held in BaseConstance. reportError sorts a numeric error type into an event name. It packs user,
 * session and SDK version into one JSON string, and the error details plus the first caller frame
 * outside the SDK into another, then sends both. The login helpers map a numeric login type
 * through getLoginType and pass its name to reportCustom, which builds parameters for each event
 * and sends them only when the loaded remote config allows it. Nothing is sent while
 * BaseConstance.gamerCenter is null.
 */
package com.obrelin.base.utils

import android.util.Log
import com.obrelin.base.common.BaseConstance
import org.json.JSONObject

object GamerCenterUtils {

    //login
    //点击登录
    const val login_start = "login_start"

    //登录成功
    const val login_succ = "login_succ"

    //第三方登录
    const val login_thirdlogin_succ = "login_thirdlogin_succ"
    const val ui_accountLogin = "accountLogin"
    const val ui_usercenter = "usercenter"

    //用户验证
    const val ui_phoneNumber = "phoneNumber"
    const val ui_realName = "realName"

    //用户验证结束 设置密码
    const val ui_setPwd = "setPwd"

    //进入忘记密码
    const val ui_forgotPwd = "forgotPwd"

    //忘记密码结束
    const val pwd_set = "pwd_set"

    const val ui_history = "history"

    //绑定手机号
    const val ui_bindPhone = "bindPhone"

    //绑定邮箱号
    const val ui_bindEmail = "bindEmail"

    //重置密码成功
    const val pwd_reset = "pwd_reset"

    //拒绝隐私协议
    const val reject_privacy = "reject_privacy"

    //屏幕弹出
    const val show_view = "show_view"

    //屏幕关闭
    const val close_view = "close_view"

    //图形验证码
    const val ui_imageCode = "imageCode"

    //短信验证码
    const val ui_phoneCodeLogin = "phoneCodeLogin"

    //邮箱验证码登陆
    const val ui_emailCodeLogin = "emailCodeLogin"

    //绑定账号
    const val ui_bindAccount = "bindAccount"

    //图片验证码通过
    const val imagecode_pass = "imagecode_pass"

    //绑定成功
    const val bind_success = "bind_success"

    //事件上报
    const val payError = "PayError"
    /**
     * reportError falls back to netError for any type other than 2, 3 or 4, null included.
     */
    const val netError = "NetError"
    const val loginError = "LoginError"
    const val innerError = "InnerError"

    /**
     * These key names match the literals reportError writes into the error JSON and into the
     * additional map.
     */
    const val errorInfo = "errorInfo"
    const val attach = "attach"
    const val errorDetailInfo = "errorDetailInfo"
    const val errorClassName = "errorClassName"
    const val errorFuncName = "errorFuncName"
    const val errorLine = "errorLine"
    const val errorStack = "errorStack"
    const val errorCode = "errorCode"
    const val response = "response"

    const val type_phone = "phone"
    const val type_email = "email"

    /**
     * Parameter keys that reportCustom puts into the event map, chosen by event name.
     */
    const val key_result ="result"
    const val key_type ="type"
    const val key_isSession ="isSession"
    const val key_view ="view"


    /**
     * Login-type names that getLoginType returns and that login events send as their type
     * parameter.
     */
    const val transfer = "transfer"

    const val googleplay = "googleplay"

    const val line = "line"
    const val twitterx = "twitterx"
    const val facebook = "facebook"
    const val wx = "wx"
    const val google = "google"
    const val phoneCode = "phoneCode"
    const val emailCode = "emailCode"
    const val account = "account"
    const val guest = "guest"
    const val phoneNumber = "phoneNumber"

    /**
     * Maps the numeric login type to its event name, e.g. 5 gives google and 0 gives phoneNumber.
     * Any code outside 0 to 11 gives an empty string, which each report*Data caller treats as a
     * signal to drop the event.
     */
    private fun getLoginType(type:Int) :String{
        return when(type){
            1 ->{
                account
            }
            5 ->{
                google
            }
            11 ->{
                transfer
            }
            4 ->{
                guest
            }
            3 ->{
                emailCode
            }
            2 ->{
                phoneCode
            }
            10 ->{
                wx
            }
            0 ->{
                phoneNumber
            }
            6 ->{
                facebook
            }
            7 ->{
                twitterx
            }
            8 ->{
                line
            }
            9 ->{
                googleplay
            }
            else ->{
                ""
            }

        }
    }
    /**
     * Any exception while building or sending the report is caught and printed, so it never
     * propagates to the caller's error path.
     */
    fun reportError(
        isCurrent: Boolean?,
        type: Int?,
        code: Int?,
        msg: String?,
        data: String?,
        extension: HashMap<String, String>?,
    ) {

        try{
            var eventType = netError
            // Type 2 maps to loginError, 3 to payError and 4 to innerError; e.g. type 7 or null
            // keeps netError.
            when (type) {
                2 -> {
                    eventType = loginError
                }
                4 -> {
                    eventType = innerError
                }
                3 -> {
                    eventType = payError
                }
            }

            val attach = JSONObject()
            attach.put("userInfo", BaseConstance.userInfo?.toString())
            attach.put("session", BaseConstance.user_app_session)
            attach.put("sdkVersion", BaseConstance.SDK_VERSION)

            // first caller frame outside the SDK and system packages
            var ele: StackTraceElement? = null
            // The trace starts with runtime frames and this method's own frame, which the prefix
            // checks skip. Frames whose class name contains '$' are passed over too, so the frame
            // kept is the first top-level class outside the SDK and system packages.
            for (element in Thread.currentThread().stackTrace) {
                var className = element.className
                if (className.contains('$')) continue
                if (className.startsWith("com.obrelin.base")
                    || className.startsWith("com.obrelin.provider")
                    || className.startsWith("java.")
                    || className.startsWith("android.")
                    || className.startsWith("kotlin.")
                    || className.startsWith("dalvik.")
                ) {
                    continue
                }
                ele = element
                break
            }


            val error = JSONObject()
            error.put("errorDetailInfo", msg)
            // With no such frame, e.g. when every caller is inside the SDK, the full trace of a
            // fresh Throwable is sent instead of class, method and line.
            if (ele != null) {
                error.put("errorClassName", ele.className)
                error.put("errorFuncName", ele.methodName)
                error.put("errorLine", ele.lineNumber)
            } else {
                error.put("errorStack", Log.getStackTraceString(Throwable()))
            }
            // A null extension or a missing key yields null, which JSONObject.put treats as
            // removing the key, so url and param are then left out of the JSON.
            error.put("url", extension?.get("url"))
            error.put("param", extension?.get("param"))
            error.put("response", data)

            // A null code becomes the string "null" here.
            error.put("errorCode", code.toString())

            val gamer = BaseConstance.gamerCenter
            if(gamer !=null){

                // Both JSON objects travel as strings, under errorInfo and attach.
                val additional = HashMap<String, String>()
                additional["errorInfo"] = error.toString()
                additional["attach"] = attach.toString()

                gamer.custumEvent(eventType, additional)
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Only the eight events listed below get parameters; any other eventType is sent with an empty
     * map. A null valueType or isSuccess becomes the string "null" through toString.
     */
    fun reportCustom(
        eventType: String, valueType: String?, isSuccess: Boolean?,
        extension: HashMap<String, String>?,
    ) {
        val params = HashMap<String, String>()
        when (eventType) {
            imagecode_pass -> {
                params[key_result] = isSuccess.toString()
            }
            bind_success -> {
                params[key_type] = valueType.toString()
            }
            login_thirdlogin_succ -> {
                params[key_type] = valueType.toString()
            }
            // For login events, isSession carries the isSuccess argument; e.g.
            // reportLoginSuccData(4, true) gives type=guest and isSession=true.
            login_succ -> {
                params[key_type] = valueType.toString()
                params[key_isSession] = isSuccess.toString()
            }
            login_start -> {
                params[key_type] = valueType.toString()
                params[key_isSession] = isSuccess.toString()
            }
            pwd_reset -> {
                params[key_type] = valueType.toString()
            }
            close_view -> {
                params[key_view] = valueType.toString()
            }
            show_view -> {
                params[key_view] = valueType.toString()
            }

        }


        // The event is sent only when respModel, its common_config and the gamer center are all
        // present and enable_sms_reset_password equals 1; otherwise the built params are
        // discarded.
        val resp = BaseConstance.respModel
        if(resp !=null){
            val config = resp.common_config
            if(config !=null){
                if(config.enable_sms_reset_password==1){
                    val gamer = BaseConstance.gamerCenter
                    gamer?.custumEvent(eventType,params)
                }
            }
        }
    }

    /**
     * Codes that getLoginType does not know are dropped. For example, type 5 with isSession true
     * sends login_start with type=google and isSession=true.
     */
    fun reportLoginData(type: Int, isSession: Boolean? = false) {
        val loginType = getLoginType(type)
        if(loginType.isEmpty()){
            return
        }
        reportCustom(login_start, loginType, isSession, null)
    }

    /**
     * Same drop rule as reportLoginData, but sends login_succ.
     */
    fun reportLoginSuccData(type: Int, isSession: Boolean? = false) {
        val loginType = getLoginType(type)
        if(loginType.isEmpty()){
            return
        }
        reportCustom(login_succ, loginType, isSession, null)
    }

    /**
     * Sends login_thirdlogin_succ with only the type parameter; isSuccess is null here, and that
     * event's branch does not read it.
     */
    fun reportThirdLoginData(type: Int) {
        val loginType = getLoginType(type)
        if(loginType.isEmpty()){
            return
        }
        reportCustom(login_thirdlogin_succ, loginType, null, null)
    }

}
