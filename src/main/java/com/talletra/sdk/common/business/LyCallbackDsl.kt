/*
 * Adapts the LyCallback interface to a closure-based builder. Callers register one lambda per
 * event through the single-argument setters. When the SDK calls the matching override, the stored
 * lambda runs on the UI thread via mainThreadDispatch, which first closes the loading dialog. The
 * init, login, logout, pay and share failure overrides also send an error report through
 * GamerCenterUtils, tagged with the current channel. A login success can save the session in
 * preferences before dispatch.
 */
package com.talletra.sdk.common.business

import android.util.Log

import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.ex.TEST_ENVIRONMENT
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.utils.AppPrefsUtils
import com.talletra.sdk.common.utils.GamerCenterUtils
import com.talletra.sdk.common.utils.buildPrefsKey
import com.talletra.sdk.common.widget.LoadingDialogHelper

/**
 * 回调 DSL。实现 [LyCallback] 接口，
 * 并以 [channelOperationCallback] 、[exit] 等属性保存用户闭包。
 */
open class LyCallbackDsl : LyCallback {
    /**
     * Each event has a single nullable slot. Calling a setter again replaces the earlier lambda. A
     * slot left null means the override still closes the dialog and sends any report, but runs no
     * user code.
     */
    private var channelOperationCallback: ((String, String?) -> Unit)? = null
    private var exit: (() -> Unit)? = null
    private var initFail: ((Int?, String?) -> Unit)? = null
    private var initSucceed: (() -> Unit)? = null
    private var loginCancel: (() -> Unit)? = null
    private var loginFail: ((Int, String?) -> Unit)? = null
    private var loginSuccess: ((String) -> Unit)? = null
    private var logoutCancel: (() -> Unit)? = null
    private var logoutFail: ((LyType) -> Unit)? = null
    private var logoutSucceed: ((LyType) -> Unit)? = null
    private var onUserUpgrade: ((String) -> Unit)? = null
    private var payCancel: (() -> Unit)? = null
    private var payFail: ((Int?, String?) -> Unit)? = null
    private var paySuccess: ((String?) -> Unit)? = null
    private var score: ((Int?, String?) -> Unit)? = null
    private var shareCancel: ((Int, String) -> Unit)? = null
    private var shareFail: ((Int, String) -> Unit)? = null
    private var shareSuccess: ((Int, String) -> Unit)? = null

    /** 所有 SDK 回调都会走到这里：确保关闭 LoadingDialog，并在主线程执行用户闭包；无当前 Activity 时不执行。 */
    private fun <T> LyCallbackDsl.mainThreadDispatch(receiver: T, block: T.() -> Unit) {
        // Runs before the activity check, so the dialog is dismissed even when the user lambda is
        // then dropped.
        LoadingDialogHelper.stopProgressDialog()
        // The activity is read at call time. If it is null, the lambda is silently skipped and is
        // not retried later.
        val activity = LoginCore.instance.activity
        activity?.run {
            // The main thread is detected by thread name. On it, the lambda runs synchronously
            // before this method returns. Otherwise runOnUiThread posts it, so it may run after
            // the caller has returned and after the error reports below.
            if (Thread.currentThread().name == "main") {
                block.invoke(receiver)
            } else {
                runOnUiThread { block.invoke(receiver) }
            }
        }
    }

    override fun channelOperationCallback(name: String, resultJson: String?) {
        // Inside the block, this is the receiver passed in. So this.channelOperationCallback reads
        // the stored lambda field rather than calling this override again. The same pattern is
        // used by every override below.
        mainThreadDispatch(this) {
            this.channelOperationCallback?.invoke(name, resultJson)
        }
    }

    /** 渠道特殊操作回调，回传操作名与结果 JSON。 */
    fun channelOperationCallback(init: (String, String?) -> Unit) {
        this.channelOperationCallback = init
    }

    override fun exit() {
        mainThreadDispatch(this) {
            this.exit?.invoke()
        }
    }

    fun exit(init: () -> Unit) {
        this.exit = init
    }

    override fun initFail(code: Int?, message: String?) {
        mainThreadDispatch(this) {
            this.initFail?.invoke(code, message)
        }
        // The report is sent independently of the dispatch, so it still goes out when no activity
        // exists. A null code or message is passed through unchanged.
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            LoginCore.instance.currentChannel.toString(),
            "init",
            code,
            message,
            null,
            null
        )
    }

    /** 初始化失败回调。[code] 为错误码，[message] 为错误描述。 */
    fun initFail(init: (Int?, String?) -> Unit) {
        this.initFail = init
    }

    override fun initSucceed() {
        mainThreadDispatch(this) {
            this.initSucceed?.invoke()
        }
    }

    fun initSucceed(init: () -> Unit) {
        this.initSucceed = init
    }

    override fun loginCancel() {
        mainThreadDispatch(this) {
            this.loginCancel?.invoke()
        }
    }

    fun loginCancel(init: () -> Unit) {
        this.loginCancel = init
    }

    override fun loginFail(code: Int, message: String?) {
        // Logs only when TEST_ENVIRONMENT is on. A null message is replaced by a fixed placeholder
        // text.
        if (TEST_ENVIRONMENT) {
            Log.d("CHANNEL_TAG", "code=$code   message=${message ?: "无错误信息"}")
        }
        mainThreadDispatch(this) {
            this.loginFail?.invoke(code, message)
        }
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            LoginCore.instance.currentChannel.toString(),
            "login",
            code,
            message,
            null,
            null
        )
    }

    /** 登录失败回调。[code] 为错误码，[message] 为错误描述。 */
    fun loginFail(init: (Int, String?) -> Unit) {
        this.loginFail = init
    }

    override fun loginSuccess(session: String,type: String?, isSaveType: Boolean?) {
        // Saving needs isSaveType to be exactly true, since null counts as false, and a non-null
        // type. For example, type "x" with isSaveType true stores session under
        // buildPrefsKey("x"). The write happens before dispatch, so it is kept even when the
        // lambda is dropped.
        if (isSaveType == true && type != null) {
            AppPrefsUtils.getInstance().putString(buildPrefsKey(type), session)
        }
        mainThreadDispatch(this) {
            this.loginSuccess?.invoke(session)
        }
    }

    fun loginSuccess(init: (String) -> Unit) {
        this.loginSuccess = init
    }

    override fun logoutCancel() {
        mainThreadDispatch(this) {
            this.logoutCancel?.invoke()
        }
    }

    fun logoutCancel(init: () -> Unit) {
        this.logoutCancel = init
    }

    override fun logoutFail(type: LyType) {
        mainThreadDispatch(this) {
            this.logoutFail?.invoke(type)
        }
        // No numeric code exists here, so the LyType ordinal is reported as the code, with a null
        // message. Reordering the LyType constants changes the reported values.
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            LoginCore.instance.currentChannel.toString(),
            "logout",
            type.ordinal,
            null,
            null,
            null
        )
    }

    fun logoutFail(init: (LyType) -> Unit) {
        this.logoutFail = init
    }

    override fun logoutSucceed(type: LyType) {
        mainThreadDispatch(this) {
            this.logoutSucceed?.invoke(type)
        }
    }

    fun logoutSucceed(init: (LyType) -> Unit) {
        this.logoutSucceed = init
    }

    override fun onUserUpgrade(json: String) {
        mainThreadDispatch(this) {
            this.onUserUpgrade?.invoke(json)
        }
    }

    /** 用户升级回调，[json] 为升级信息。 */
    fun onUserUpgrade(init: (String) -> Unit) {
        this.onUserUpgrade = init
    }

    override fun payCancel() {
        mainThreadDispatch(this) {
            this.payCancel?.invoke()
        }
    }

    fun payCancel(init: () -> Unit) {
        this.payCancel = init
    }

    override fun payFail(code: Int?, message: String?) {
        mainThreadDispatch(this) {
            this.payFail?.invoke(code, message)
        }
        // Same reporting pattern as the init and login failures, tagged "pay".
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            LoginCore.instance.currentChannel.toString(),
            "pay",
            code,
            message,
            null,
            null
        )
    }

    /** 支付失败回调。[code] 为错误码，[message] 为错误描述。 */
    fun payFail(init: (Int?, String?) -> Unit) {
        this.payFail = init
    }

    override fun paySuccess(json: String?) {
        mainThreadDispatch(this) {
            this.paySuccess?.invoke(json)
        }
    }

    /** 支付成功回调，回传支付结果 JSON。 */
    fun paySuccess(init: (String?) -> Unit) {
        this.paySuccess = init
    }

    override fun score(code: Int?, message: String?) {
        mainThreadDispatch(this) {
            this.score?.invoke(code, message)
        }
    }

    /** 评分回调。[code] 为状态码，[message] 为附加信息。 */
    fun score(init: (Int?, String?) -> Unit) {
        this.score = init
    }

    /**
     * Unlike shareFail, a cancellation is only dispatched and is never reported as an error.
     */
    override fun shareCancel(code: Int, message: String) {
        mainThreadDispatch(this) {
            this.shareCancel?.invoke(code, message)
        }
    }

    fun shareCancel(init: (Int, String) -> Unit) {
        this.shareCancel = init
    }

    override fun shareFail(code: Int, message: String) {
        mainThreadDispatch(this) {
            this.shareFail?.invoke(code, message)
        }
        // Same reporting pattern, tagged "share". The non-null code and message go into the report
        // unchanged.
        GamerCenterUtils.getInstance().reportError(
            false,
            3,
            LoginCore.instance.currentChannel.toString(),
            "share",
            code,
            message,
            null,
            null
        )
    }

    fun shareFail(init: (Int, String) -> Unit) {
        this.shareFail = init
    }

    override fun shareSuccess(code: Int, message: String) {
        mainThreadDispatch(this) {
            this.shareSuccess?.invoke(code, message)
        }
    }

    /** 分享成功回调，回传 code 与 message。 */
    fun shareSuccess(init: (Int, String) -> Unit) {
        this.shareSuccess = init
    }
}
