package com.obrelin.provider.common

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DSLoggerCallBack
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.provider.common.call.DSFbLoginCallBack
import com.obrelin.provider.common.call.DSGPLoginCallBack
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSPhoneLoginCallBack
import com.obrelin.provider.common.call.DSWXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.LYCenterCallBack
import com.obrelin.wb.util.LYSDKLayoutTool

fun View.click(block: () -> Unit) = setOnClickListener {
    block()
}

/**
 * 当参数viewList都不为空（EditText非空、CheckBox已勾选）触发block，否则触发fail
 * vararg 可变参 ,可EditText也可CheckBox
 */
fun setState(block: () -> Unit, fail: () -> Unit, vararg viewList: View) {
    val list = arrayListOf<Boolean>()
    viewList.forEach { view ->
        when (view) {
            is EditText -> {
                // Text is trimmed first, so a field holding only spaces counts as empty.
                list.add(!view.text.toString().trim().isNullOrBlank())
            }

            is CheckBox -> {
                list.add(view.isChecked)
            }
        }
    }

    // all() on an empty list is true, so with no EditText or CheckBox among the views, block runs.
    if (list.all { it }) block.invoke() else fail.invoke()

    list.clear()
}

fun lyViewStateChangeListener(block: () -> Unit, fail: () -> Unit, vararg viewList: View) {

    viewList.forEach { view ->
        when (view) {

            is EditText -> {
                view.addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        // Fires on every edit and re-checks every view in viewList, not just the
                        // one that changed, so block or fail runs on each keystroke.
                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            val list = arrayListOf<Boolean>()
                            viewList.forEach { view ->
                                when (view) {
                                    is EditText -> {
                                        list.add(!view.text.toString().trim().isNullOrBlank())
                                    }

                                    is CheckBox -> {
                                        list.add(view.isChecked)
                                    }

                                }
                            }

                            if (list.all { it }) block.invoke() else fail.invoke()
                            list.clear()

                        }

                        override fun afterTextChanged(s: Editable?) {

                        }
                    }
                )
            }

            is CheckBox -> {
                // Same full re-check as the text listener, so ticking a box can enable the action
                // only when all fields are also filled.
                view.setOnCheckedChangeListener { buttonView, isChecked ->
                    val list = arrayListOf<Boolean>()
                    viewList.forEach { view ->
                        when (view) {
                            is EditText -> {
                                list.add(!view.text.toString().trim().isNullOrBlank())
                            }

                            is CheckBox -> {
                                list.add(view.isChecked)
                            }

                        }
                    }

                    if (list.all { it }) block.invoke() else fail.invoke()
                    list.clear()

                }
            }
        }
    }


}

/**
 * True only when stored history is present, readable and has at least one entry.
 */
val isHaveHistoryRecord: Boolean get() = !getHistoryData().isNullOrEmpty()

fun getHistoryData(username: String): LoginHistoryData? =
    getHistoryData()?.firstOrNull { it.username == username }


/**
 * Clears only the first entry with this username; with no history, an empty list is written.
 */
fun clearToken(username: String) {
    var data = getHistoryData()
    if (data == null) {
        data = arrayListOf()
    }
    for (item in data) {
        if (item.username == username) {
            item.token = ""
            break
        }
    }
    updateHistoryData(data)
}


fun clearTokenAndPassword(username: String) {
    var data = getHistoryData()
    if (data == null) {
        data = arrayListOf()
    }
    for (item in data) {
        if (item.username == username) {
            item.token = ""
            item.password = ""
            break
        }
    }
    updateHistoryData(data)
}

/**
 * 获取历史登陆记录集合
 */
fun getHistoryData(): List<LoginHistoryData>? {
    val data = getLoginDataForSP()
    if (data.isNullOrBlank()) {
        return null
    }
    return try {
        val decryptCipher = LYSDKLayoutTool.d(data, 0)
        // A blank result resets the stored value, so later reads return null early.
        if (decryptCipher.isNullOrBlank()) {
            saveLoginDataForSP("")
        }

        Gson().fromJson(decryptCipher,
            object : TypeToken<List<LoginHistoryData?>?>() {}.type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * 保存当前登陆数据到本地缓存
 */
fun saveAddHistory(data: LoginHistoryData) {
    // The new entry goes first, so index 0 is always the latest login.
    val o = arrayListOf<LoginHistoryData>()
    o.add(data)
    getHistoryData()?.forEach {
        // Types 0 to 4 keep one entry per username; any other type keeps one entry per type.
        // Example: history [A type 0, B type 5]; saving C type 5 gives [C, A] and drops B.
        if (data.type == 0 || data.type == 1
            || data.type == 2 || data.type == 3
            || data.type == 4
        ) {
            if (it.username != data.username) {
                // Only the new entry keeps its own lastLogin flag; every kept older entry is set
                // to false.
                it.lastLogin = false
                o.add(it)
            }
        } else {

            if (it.type != data.type) {
                it.lastLogin = false
                o.add(it)
            }

        }
    }
    updateHistoryData(o)
}

/**
 * 删除与指定用户名相同的历史记录
 */
fun deleteHistoryData(data: LoginHistoryData) {
    getHistoryData()?.let {
        val o = arrayListOf<LoginHistoryData>()
        it.forEach { item ->
            if (item.username != data.username) {
                o.add(item)
            }
        }
        updateHistoryData(o)
    }
}


fun updatePasswordForToken(password: String) {
    getHistoryData()?.apply {
        for (item in this) {
            // Updates the entry whose token equals the current app token; if none matches, the
            // list is rewritten unchanged.
            if (BaseConstance.user_app_token == item.token) {
                item.password = password
                break
            }
        }
        updateHistoryData(this)
    }


}

fun updateUserName(username: String) {
    var data = getHistoryData()
    if (data == null) {
        data = arrayListOf()
    }

    // Renames index 0, which saveAddHistory keeps as the latest login.
    data[0].username = username
    updateHistoryData(data)


}

fun updateHistoryData(data: List<LoginHistoryData>) {
    // The whole list is serialized to JSON, passed to LYSDKLayoutTool.e, and its result replaces
    // the stored value.
    val cipherData = Gson().toJson(data).toByteArray()
    val newInputCipher = LYSDKLayoutTool.e(cipherData)
    saveLoginDataForSP(newInputCipher)
}

/**
 * Returns true when respModel or common_config is missing, so phone registration is the default.
 */
fun isPhoneConfig(): Boolean {
    BaseConstance.respModel?.let {
        it.common_config?.let {
            return it.config_register_type == 1
        }
    }
    return true
}


fun View.startAnimation() {
    val rotateAnimation = RotateAnimation(
        0f, 360f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f
    )
    val mInterpolator = LinearInterpolator()
    rotateAnimation.interpolator = mInterpolator
    rotateAnimation.duration = 1500
    // -1 repeats forever; one full turn about the view's centre takes 1500 ms.
    rotateAnimation.repeatCount = -1

    this.startAnimation(rotateAnimation)

}

private fun getLoginDataForSP(): String? {
    // Read and write share this key; changing it in one place orphans existing history.
    return AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA")
}

private fun saveLoginDataForSP(strValue: String) {
    AppPrefsUtils.putString("HISTORY_LOGIN_NEW_DATA", strValue)
}

/**
 * Returns null when the class is not packaged, cannot be built with a public no-arg constructor,
 * or does not implement the interface.
 */
fun loadUserCenter(): LYCenterCallBack? = runCatching {
    Class.forName("com.obrelin.model.center.DSCenterManager").newInstance()
}.getOrNull() as? LYCenterCallBack

fun loadLoggerManager(): DSLoggerCallBack? = runCatching {
    Class.forName("com.longyuan.logger.DSLoggerManager").newInstance()
}.getOrNull() as? DSLoggerCallBack

fun loadPhoneLoginAuth(): DSPhoneLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.phone.DSPhoneLoginManager").newInstance()
}.getOrNull() as? DSPhoneLoginCallBack

fun loadXLoginAuth(): DSXLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.x.DSXLoginManager").newInstance()
}.getOrNull() as? DSXLoginCallBack

fun loadFbLoginAuth(): DSFbLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.facebook.DSFbLoginManager").newInstance()
}.getOrNull() as? DSFbLoginCallBack

fun loadWXLoginAuth(): DSWXLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.wx.DSWXLoginManager").newInstance()
}.getOrNull() as? DSWXLoginCallBack

fun loadGoogleLoginAuth(): DSGoogleLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.google.DSGoogleLoginManager").newInstance()
}.getOrNull() as? DSGoogleLoginCallBack

fun loadGPLoginAuth(): DSGPLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.googleplay.DSGPLoginManager").newInstance()
}.getOrNull() as? DSGPLoginCallBack

fun loadLineLoginAuth(): DSLineLoginCallBack? = runCatching {
    Class.forName("com.obrelin.model.line.DSLineLoginManager").newInstance()
}.getOrNull() as? DSLineLoginCallBack

/**
 * Returns an empty string while no activity is set.
 */
fun getSdkString(id: Int): String = BaseConstance.activity?.getString(id) ?: ""

fun attrId(attrId: Int): Int? {
    BaseConstance.activity?.let {
        val typedValue = TypedValue()
        it.theme.resolveAttribute(attrId, typedValue, true)
        // Stays 0 when the attribute does not resolve to a resource; null only when no activity is
        // set.
        return typedValue.resourceId
    }

    return null
}
