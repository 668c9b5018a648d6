/*
 * Shared top-level helpers for the provider's login screens. They read feature flags from
 * BaseConstance's server config, user type and language, and show third-party login options only
 * when the manager held in ProviderConstant agrees. Optional login modules are created by
 * reflection. A login history is persisted in AppPrefsUtils as one string: every change reads the
 * whole list through getHistoryData, edits it, and writes it back through updateHistoryData. Form
 * helpers check whether every EditText is non-blank and every CheckBox is checked, then call one
 * of two callbacks.
 */
package com.obrelin.provider.common

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DSLoggerCallBack
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.OldAppPrefsUtils
import com.obrelin.provider.common.call.DSFbLoginCallBack
import com.obrelin.provider.common.call.DSGPLoginCallBack
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSPhoneLoginCallBack
import com.obrelin.provider.common.call.DSWXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.LYCenterCallBack
import com.obrelin.wb.util.LYSDKLayoutTool

/**
 * Passes a no-argument block to setOnClickListener; the clicked View is not handed to the block.
 */
fun View.click(block:()->Unit) {
    this.setOnClickListener {
        block()
    }
}

/**
 * Resolves a theme attribute against the current activity's theme. Returns null when no activity
 * is set, and 0 when the attribute does not resolve to a resource.
 */
fun attrId(attrId: Int) : Int? = BaseConstance.activity?.run {
    val value = TypedValue()
    theme.resolveAttribute(attrId,value,true)
    value.resourceId
}

/**
 * 判断当前登录的是游客账号
 */
fun isGuest():Boolean {
    return BaseConstance.userType == UserType.TYPE_USER_GUEST
}


/**
 * 判断当前登录的是游戏游客账号
 */
fun isGameGuest():Boolean {
    return BaseConstance.userType == UserType.TYPE_GAME_GUEST
}

/**
 * 是否展示转移登录
 */
fun showTransferLogin() : Boolean{
    // Only a guest of type TYPE_USER_GUEST qualifies; a game guest never sees the transfer login.
    if (isGuest() && isEnableTransfer()) {
        return true
    }
    return false
}

/**
 * 是否支持转移
 */
fun isEnableTransfer():Boolean{
    // Both conditions are required: enable_transfer_code must be 1 and the current language must
    // be Japanese. A missing config counts as disabled.
    val enableTransfer = BaseConstance.respModel?.common_config?.enable_transfer_code == 1
    return enableTransfer && BaseConstance.currentLanguage == LanguageType.JAPANESE
}
/**
 * 是否支持游客升级切换到正式账号
 */
fun isGuestUpdateLogin():Boolean{
    return BaseConstance.respModel?.common_config?.config_enable_upgradeGuest_login ==1
}

/**
 * 是否支持游客升级重置到新账号
 */
fun isResetGuest() :Boolean{
    return BaseConstance.respModel?.common_config?.guest_upgrade_reset_guest == 1
}

fun isPhoneConfig(): Boolean {
    // 没有配置时默认为手机注册
    val registerType: Int = BaseConstance.respModel?.common_config?.config_register_type ?: return true
    // Any configured value other than 1 means registration is not by phone.
    return registerType == 1
}


fun isBindThirdByType(list: ArrayList<String>, type: Int): Boolean {
    if(list.isEmpty()) {
        return false
    }
    // Example: type 6 maps to "facebook", so the result is true when the list contains "facebook".
    // Unmapped types map to "", which matches only an empty-string entry.
    val channel = getLoginChannel(type)
    return list.contains(channel)
}

fun View.startAnimation() {
    // This spins around the view's centre, one turn every 1500 ms. The INFINITE repeat count
    // runs it until cleared. The inner call resolves to
    // View.startAnimation(Animation), not back to this function.
    val rotate =
        RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
    rotate.interpolator = LinearInterpolator()
    rotate.duration = 1500
    rotate.repeatCount = Animation.INFINITE
    this.startAnimation(rotate)
}

fun getSdkString(r: Int) : String {
    return BaseConstance.activity?.getString(r) ?: ""
}

fun isShowThirdLogin() : Boolean {
    // Shown if any one provider reports true; evaluation stops at the first true.
    return showWXLogin() || showGPLogin() || showLineLogin() || showXLogin() || showFbLogin() || showGoogleLogin()
}

//是否展示google登录
fun showGoogleLogin():Boolean{
    // A null manager means this provider is not set up, so it stays hidden; every show*Login
    // function below follows this pattern.
    val googleLoginManager = ProviderConstant.googleLoginManager
    if(googleLoginManager != null){
        return googleLoginManager.showGoogleLogin()
    }
    return false
}




//是否展示Facebook登录
fun showFbLogin():Boolean{
    val fbLoginManager = ProviderConstant.fbLoginManager
    if(fbLoginManager != null){
        return fbLoginManager.showFbLogin()
    }
    return false
}


//是否展示Line登录
fun showLineLogin():Boolean{
    val lineLoginManager = ProviderConstant.lineLoginManager
    if(lineLoginManager != null){
        return lineLoginManager.showLineLogin()
    }
    return false
}
//是否展示X登录
fun showXLogin():Boolean{
    val xLoginManager = ProviderConstant.xLoginManager
    if(xLoginManager != null){
        return xLoginManager.showXLogin()
    }
    return false
}
//是否展示google play登录
fun showGPLogin():Boolean{
    val gpLoginManager = ProviderConstant.gpLoginManager
    if(gpLoginManager != null){
        return gpLoginManager.showGPLogin()
    }
    return false
}

//是否展示wx登录
fun showWXLogin():Boolean{
    val wxLoginManager = ProviderConstant.wxLoginManager
    if(wxLoginManager != null){
        return wxLoginManager.showWXLogin()
    }
    return false
}



//加载手机登录回调
fun loadPhoneLoginAuth() : DSPhoneLoginCallBack?{

    // Any failure gives null instead of an exception: a missing class, no public no-argument
    // constructor, or a class that does not implement the callback. The other load* functions
    // follow the same pattern.
    val obj = runCatching {
        Class.forName("com.obrelin.model.phone.DSPhoneLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSPhoneLoginCallBack
}

//加载google 登录回调
fun loadGoogleLoginAuth() : DSGoogleLoginCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.google.DSGoogleLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSGoogleLoginCallBack
}

//加载Facebook 登录回调
fun loadFbLoginAuth() : DSFbLoginCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.facebook.DSFbLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSFbLoginCallBack
}

//加载Line 登录回调
fun loadLineLoginAuth() : DSLineLoginCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.line.DSLineLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSLineLoginCallBack
}

//加载X 登录回调
fun loadXLoginAuth() : DSXLoginCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.x.DSXLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSXLoginCallBack
}

//加载GooglePlay 登录回调
fun loadGPLoginAuth() : DSGPLoginCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.googleplay.DSGPLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSGPLoginCallBack
}

//加载WX 登录回调
fun loadWXLoginAuth() : DSWXLoginCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.wx.DSWXLoginManager").newInstance()
    }.getOrNull()

    return obj as? DSWXLoginCallBack
}

//加载 UserCenter 回调
fun loadUserCenter() : LYCenterCallBack?{

    val obj = runCatching {
        Class.forName("com.obrelin.model.center.DSCenterManager").newInstance()
    }.getOrNull()

    return obj as? LYCenterCallBack
}

//加载日志管理
fun loadLoggerManager() : DSLoggerCallBack?{

    val obj = runCatching {
        Class.forName("com.longyuan.logger.DSLoggerManager").newInstance()
    }.getOrNull()

    return obj as? DSLoggerCallBack
}

/**
 * The whole serialized history lives under one key; writing "" empties it.
 */
private fun saveLoginDataForSP(data : String){
    AppPrefsUtils.putString("HISTORY_LOGIN_NEW_DATA", data)
}

fun getLoginDataForSP() : String?{
    // 迁移旧版本保存的登录记录
    val loginHistory = OldAppPrefsUtils.getString("key_login_record")
    // Moves a record saved under the old key into the new key, overwriting what was there. It then
    // removes the old key, so the move happens only once.
    if(!loginHistory.isNullOrEmpty()){
        saveLoginDataForSP(OldAppPrefsUtils.getString("key_login_record").toString())
        OldAppPrefsUtils.remove("key_login_record")
    }
    return AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA")
}


//    缓存登录的历史数据
fun getHistoryData() : List<LoginHistoryData>?{
    val historyData  = getLoginDataForSP()
    if(historyData.isNullOrBlank()){
        return null
    }
    // Returns null until the SDK has initialised, even when history is stored.
    if(!BaseConstance.isInitSuccess()) return null
    try {
        val data = LYSDKLayoutTool.d(historyData, 0)
        // When LYSDKLayoutTool.d yields a blank result, the stored history is erased. Parsing
        // still goes on, and Gson returns null for null or empty input.
        if(data.isNullOrBlank()){  //数据解析失败
            saveLoginDataForSP("")
        }
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the List<LoginHistoryData> generic type so Gson
        // builds LoginHistoryData elements.
        val type = object : TypeToken<List<LoginHistoryData>>() {}.type
        val list = gson.fromJson<List<LoginHistoryData>>(data, type)
        list?.forEach {
            // This copy from iToken into token lives only in the returned objects. It reaches
            // storage only when a caller writes the list back.
            if(it.iToken.isNotEmpty()){
                it.token = it.iToken
            }
        }
        return list

    }catch (ex : Exception){
        ex.printStackTrace()
        return null
    }

}




/**
 * Exact, case-sensitive match; the first matching entry is returned.
 */
fun getHistoryData(username: String) : LoginHistoryData?{
    val historyData = getHistoryData()
    historyData?.forEach {
        if(username == it.username){
            return it
        }
    }
    return null
}

/**
 * 是否有缓存记录
 */
fun isHaveHistoryRecord() : Boolean{
    val historyData  = getHistoryData()
    if(historyData != null){
        // A stored but empty list also counts as having no record.
        return historyData.isNotEmpty()
    }

    return false
}


fun saveAddHistory(data : LoginHistoryData){
    val list = arrayListOf<LoginHistoryData>()
    // The new entry goes first, so index 0 is always the latest save; updateUserName relies on
    // this order.
    list.add(data)
    val historyData = getHistoryData()
    historyData?.forEach {
        when(data.type){
            // For types 0 to 4, earlier entries with the same username are dropped, whatever their
            // type. For other types, earlier entries of the same type are dropped regardless of
            // username, which leaves one entry per such type. Kept entries get lastLogin = false;
            // the new entry keeps the lastLogin it came with.
            0, 1, 2, 3, 4 -> {
                if(it.username != data.username){
                    it.lastLogin = false
                    list.add(it)
                }
            }
            else ->{
                if(it.type != data.type){
                    it.lastLogin = false
                    list.add(it)
                }
            }
        }
    }

    updateHistoryData(list)
}

fun deleteHistoryData(data : LoginHistoryData){
    // Removes every entry with that username. When no history can be read, storage is left
    // unchanged.
    val list = getHistoryData()?.filter {
        it.username != data.username
    }
    list?.let {
        updateHistoryData(it)
    }
}

fun clearToken(username: String) {
    // Only the first entry with a matching username loses its token. With no history, the empty
    // list is written back as "".
    val data = (getHistoryData() ?: arrayListOf()).toMutableList()
    for (item in data) {
        if(item.username == username){
            item.token = ""
            break
        }
    }
    updateHistoryData(data)
}
fun clearTokenAndPassword(username: String) {
    // Same as clearToken, but the password is blanked as well.
    val data = (getHistoryData() ?: arrayListOf()).toMutableList()
    for (item in data) {
        if(item.username == username){
            item.token = ""
            item.password = ""
            break
        }
    }
    updateHistoryData(data)
}

/**
 * 更新登录历史缓存
 * 将登录的信息保存到本地
 */
fun updateHistoryData(data : List<LoginHistoryData>){
    // An empty list is stored as "" rather than "[]", so getHistoryData afterwards returns null.
    if (data.isEmpty()) {
        saveLoginDataForSP("")
        return
    }
    val gson = Gson()
    var historyData = gson.toJson(data)
    //存储前加密
    historyData = LYSDKLayoutTool.e(historyData.toByteArray(Charsets.UTF_8))
    // The stored string is what getHistoryData later passes to LYSDKLayoutTool.d.
    saveLoginDataForSP(historyData)
}

fun updateUserName(username : String){
    val data = getHistoryData()?: arrayListOf()

    val list = data.toMutableList()
    // Renames only the first entry, which saveAddHistory keeps as the latest. An empty history is
    // simply rewritten as "".
    list.firstOrNull()?.username = username
    updateHistoryData(list)
}

fun updatePasswordForToken(password: String) {

    getHistoryData()?.let { historyData ->
        for (item in historyData) {
            // The entry is found by comparing against the current BaseConstance.user_app_token,
            // and only the first match gets the password. The list is saved even when nothing
            // matched.
            if(BaseConstance.user_app_token == item.token){
                item.password = password
                break
            }
        }
        updateHistoryData(historyData)
    }

}


/**
 * 获取各种状态的回调
 */
fun lyViewStateChangeListener(block: ()->Unit, fail: () -> Unit, vararg viewList: View) {

    // Each event re-checks every view in viewList, not only the one that changed. Views that are
    // neither EditText nor CheckBox are not watched and not counted.
    for (view in viewList) {
        if (view is EditText) {
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val list = arrayListOf<Boolean>()
                    for (data in viewList) {
                        if (data is EditText) {
                            // Trimming makes whitespace-only text count as empty. The text already
                            // includes the change when onTextChanged runs.
                            list.add(data.text.trim().isNotBlank())
                        } else if(data is CheckBox) {
                            list.add(data.isChecked)
                        }
                    }
                    if (list.all { it }) {
                        block()
                    } else {
                        fail()
                    }
                    list.clear()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        } else if (view is CheckBox) {
            // setOnCheckedChangeListener replaces any listener set on this CheckBox before.
            view.setOnCheckedChangeListener { _, _ ->
                val list = arrayListOf<Boolean>()
                for (data in viewList) {
                    if (data is EditText) {
                        list.add(data.text.trim().isNotBlank())
                    } else if(data is CheckBox) {
                        list.add(data.isChecked)
                    }
                }
                if (list.all { it }) {
                    block()
                } else {
                    fail()
                }
                list.clear()
            }
        }
    }

}

/**
 * A one-time form of the same check, useful for setting the starting state. When viewList holds no
 * EditText or CheckBox, the list is empty, all() is true, and block runs.
 */
fun setState(block: () -> Unit, fail: () -> Unit, vararg viewList: View) {

    val list = arrayListOf<Boolean>()
    for (view in viewList) {
        if (view is EditText) {
            list.add(view.text.trim().isNotBlank())
        } else if(view is CheckBox) {
            list.add(view.isChecked)
        }
    }
    if (list.all { it }) {
        block()
    } else {
        fail()
    }
    list.clear()

}

/**
 *  登录方式转换
 */
fun getLoginChannel(type: Int) : String{
    // Types 2, 3 and 11 get names here but have no reverse in getLoginType. Example:
    // getLoginType(getLoginChannel(6)) is 6, but getLoginType(getLoginChannel(2)) is 0.
    return when(type){
        2 -> {
            "phone"
        }
        3 -> {
            "email"
        }
        6 -> {
            "facebook"
        }
        5 -> {
            "google"
        }
        9 -> {
            "google_play"
        }
        10 -> {
            "wx"
        }
        8 -> {
            "line"
        }
        7 -> {
            "x"
        }

        11 -> {
            "transfer"
        }

        else -> {
            ""
        }
    }
}


fun getLoginType(channel: String) : Int{
    // Any unknown channel, including "phone", "email", "transfer" or "", maps to 0.
    return when(channel){
        "facebook" -> {
            6
        }
        "google" -> {
            5
        }
        "google_play" -> {
            9
        }
        "wx" -> {
            10
        }
        "line" -> {
            8
        }
        "x" -> {
            7
        }

        else -> {
            0
        }
    }
}
