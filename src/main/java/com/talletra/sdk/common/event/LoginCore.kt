/*
 * Coordinates the game's calls with channel middlewares found in ObjectManager by EnumInterface,
 * and with optional analytics and union-pay managers. preInit loads analytics managers, and
 * channelInit stores the activity and params, posts config and init events to EventCenter, then
 * inits each channel and records its status in initStatusMap. The game's callbacks go in through
 * setChannelCallback. Middlewares get internalCallback, which forwards to them, so results that
 * arrive before a callback is set are dropped. channelLogin picks currentChannel, which later
 * per-channel calls follow. Login-scoped values live in shared properties (session, remain,
 * interval and others) that resetSession clears.
 */
package com.talletra.sdk.common.event

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import com.talletra.sdk.common.R
import com.talletra.sdk.common.build.BuilderEntity
import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.business.CoreBusiness
import com.talletra.sdk.common.business.LifeCoreBusiness
import com.talletra.sdk.common.business.LyCallbackDsl
import com.talletra.sdk.common.business.ReportCoreBusiness
import com.talletra.sdk.common.callback.LYAdjustCallBack
import com.talletra.sdk.common.callback.LYAppsFlyerCallBack
import com.talletra.sdk.common.callback.LYFacebookCallBack
import com.talletra.sdk.common.callback.LYFirebaseCallBack
import com.talletra.sdk.common.callback.LYPayCallBack
import com.talletra.sdk.common.callback.LYSingularCallBack
import com.talletra.sdk.common.callback.PayStateCall
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.define.LyCallback
import com.talletra.sdk.common.ex.WX_APP_ID
import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.durationLimitLevel
import com.talletra.sdk.common.ex.gameTime
import com.talletra.sdk.common.ex.interval
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.ex.loadAdjustManager
import com.talletra.sdk.common.ex.loadAppsFlyerManager
import com.talletra.sdk.common.ex.loadFacebookManager
import com.talletra.sdk.common.ex.loadFirebaseManager
import com.talletra.sdk.common.ex.loadPayManager
import com.talletra.sdk.common.ex.loadSingularManager
import com.talletra.sdk.common.ex.openId
import com.talletra.sdk.common.ex.packId
import com.talletra.sdk.common.ex.remain
import com.talletra.sdk.common.ex.serverTime
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.ex.tips
import com.talletra.sdk.common.ex.verifyLimitLevel
import com.talletra.sdk.common.ex.verifyMode
import com.talletra.sdk.common.extension.AbstractCoreBusinessMiddleware
import com.talletra.sdk.common.extension.ChannelOperationMiddleware
import com.talletra.sdk.common.extension.ChannelPayMiddleware
import com.talletra.sdk.common.extension.CommonChannelListener
import com.talletra.sdk.common.extension.CommonStateCall
import com.talletra.sdk.common.extension.EnumInterface
import com.talletra.sdk.common.extension.LanguageChangeListener
import com.talletra.sdk.common.extension.OnConfigurationChangedMiddleware
import com.talletra.sdk.common.extension.OtherLifeCycleMiddleware
import com.talletra.sdk.common.extension.ScoreBusinessMiddleware
import com.talletra.sdk.common.extension.UnionLoginMiddleware
import com.talletra.sdk.common.innerCall.InnerExitCallBack
import com.talletra.sdk.common.innerCall.InnerLoginCallback
import com.talletra.sdk.common.middle.InitStatus
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.proxy.ProxyFragment
import com.talletra.sdk.common.ui.AgeCheckDialog
import com.talletra.sdk.common.utils.AppPrefsUtils
import com.talletra.sdk.common.utils.GamerCenterUtils
import com.talletra.sdk.common.utils.JsonUtils
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.utils.addEventAppend
import com.talletra.sdk.common.utils.addGameTimeEventAppend
import com.talletra.sdk.common.utils.cleanEvent
import com.talletra.sdk.common.utils.isBoolean
import com.talletra.sdk.common.utils.isEnum
import com.talletra.sdk.common.utils.isNotNull
import com.talletra.sdk.common.utils.isString
import com.talletra.sdk.common.utils.languageSelect
import com.talletra.sdk.common.utils.questEvent
import com.talletra.sdk.common.utils.setLanguage
import com.talletra.sdk.common.widget.LoadingDialogHelper
import com.weltazo.tool.Gamer
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

/**
 * Implements ActivityLifecycleCallbacks only so the Adjust manager hears activity pause and
 * resume; preInit registers it for the "adjust" type.
 */
class LoginCore : CoreBusiness, LifeCoreBusiness, ReportCoreBusiness,
    Application.ActivityLifecycleCallbacks {

    /**
     * Each analytics callback stays null until preInit runs with its type; until then, report and
     * extension calls to it do nothing.
     */
    private var appsFlyerCallBack: LYAppsFlyerCallBack? = null
    private var adjustCallBack: LYAdjustCallBack? = null
    private var firebaseCallBack: LYFirebaseCallBack? = null
    private var facebookCallBack: LYFacebookCallBack? = null
    private var singularCallBack: LYSingularCallBack? = null
    /**
     * Loaded only when the init params contain CHANNEL_UNION_PAY; every union-pay path also checks
     * unionPayEnabled.
     */
    var payCallBack: LYPayCallBack? = null
        private set
    /**
     * Set by channelInit and cleared by onDestroy; initChannel and tick dereference it with !!, so
     * they need it set.
     */
    var activity: Activity? = null
        private set
    /**
     * The init map given to channelInit, kept so a channel can be inited again at login with the
     * same params.
     */
    internal var initParams: Any? = null
    /**
     * Stored at the start of channelPay, before the age check, so it holds the last request even
     * when the age dialog stops the pay.
     */
    var payParams: Any? = null
        private set
    /**
     * This class only ever sets it to true, in channelPay; while it is true channelPay creates no
     * order and starts no union pay.
     */
    var ageCheckShown = false

    companion object {
        /**
         * Built on first access under a lock, so the init block's handler registration runs once
         * per process.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginCore() }
    }

    var userCallback: LyCallback? = null
        private set
    /**
     * The callback handed to middlewares. Each event goes on to userCallback and is dropped while
     * no user callback is set; login results are first offered to a union-login middleware.
     */
    val internalCallback = object : LyCallback {
        override fun channelOperationCallback(name: String, resultJson: String?) {
            userCallback?.channelOperationCallback(name, resultJson)
        }

        override fun exit() {
            userCallback?.exit()
        }

        override fun initFail(code: Int?, message: String?) {
            userCallback?.initFail(code, message)
        }

        override fun initSucceed() {
            userCallback?.initSucceed()
        }

        override fun loginCancel() {
            userCallback?.loginCancel()
        }

        override fun loginFail(code: Int, message: String?) {
            // When the current channel's middleware is a UnionLoginMiddleware it handles the
            // failure itself; if currentChannel is null or no middleware is found, the failure
            // reaches nobody.
            currentChannel?.let { enum ->
                ObjectManager.instance.find(enum)?.run {
                    if (this is UnionLoginMiddleware) {
                        unionLoginFail(code, message)
                    } else {
                        this@LoginCore.userCallback?.loginFail(code, message)
                    }
                }
            }
        }

        override fun loginSuccess(
            session: String,
            type: String?,
            isSaveType: Boolean?
        ) {
            // Same routing as loginFail: a union-login middleware receives the session, type and
            // save flag and completes the login itself; any other middleware's success goes
            // straight to the game.
            currentChannel?.let { enum ->
                ObjectManager.instance.find(enum)?.run {
                    if (this is UnionLoginMiddleware) {
                        unionLoginSuccess(session, type, isSaveType)
                    } else {
                        this@LoginCore.userCallback?.loginSuccess(session, type, isSaveType)
                    }
                }
            }
        }

        override fun logoutCancel() {
            userCallback?.logoutCancel()
        }

        override fun logoutFail(type: LyType) {
            userCallback?.logoutFail(type)
        }

        override fun logoutSucceed(type: LyType) {
            userCallback?.logoutSucceed(type)
        }

        override fun onUserUpgrade(json: String) {
            userCallback?.onUserUpgrade(json)
        }

        override fun payCancel() {
            userCallback?.payCancel()
        }

        override fun payFail(
            code: Int?,
            message: String?
        ) {
            userCallback?.payFail(code, message)
        }

        override fun paySuccess(json: String?) {
            userCallback?.paySuccess(json)
        }

        override fun queryProduct(json: String) {
            userCallback?.queryProduct(json)
        }

        override fun score(code: Int?, message: String?) {
            userCallback?.score(code, message)
        }

        override fun shareCancel(code: Int, message: String) {
            userCallback?.shareCancel(code, message)
        }

        override fun shareFail(code: Int, message: String) {
            userCallback?.shareFail(code, message)
        }

        override fun shareSuccess(code: Int, message: String) {
            userCallback?.shareSuccess(code, message)
        }
    }
    /**
     * Set by channelLogin. Pay, exit, logout, operation, report and result forwarding all look up
     * this channel's middleware and do nothing while it is null.
     */
    var currentChannel: EnumInterface? = null
    /**
     * Per-channel init state. initChannel starts only channels that have no entry or an INIT_FAIL
     * entry, so a channel in INIT_ING or INIT_SUCCESS is never inited twice.
     */
    internal var initStatusMap = HashMap<EnumInterface, InitStatus>()
    var channelSession: String? = null
    var language: LanguageEnum = LanguageEnum.SYSTEM
    /**
     * Only shut down here, by resetSession; this class never creates it.
     */
    var executor: ScheduledThreadPoolExecutor? = null
    /**
     * Runs tick for the play-time countdown. It is rebuilt by initStartTimer on each resume and
     * shut down on pause and by resetSession.
     */
    private var timeExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Reused on every tick; this class only writes the "remain" key before posting it.
     */
    private val gameTimeParams = HashMap<String, String>()
    private val shareOpenIds = ArrayList<String>()
    /**
     * True until the game picks a language through CHANNEL_LANGUAGE or setAppLanguage; while true,
     * configuration changes take the language from the system locale.
     */
    private var languageAuto = true
    private var unionPayEnabled = false
    /**
     * When true, channelInit stores appId, activity, params and packId and then returns without
     * initing, and a channel's init success is not passed to the game.
     */
    var initBlocked: Boolean? = false

    init {
        // Registers the handlers for the events this class posts. Because the class is a
        // singleton, each handler is registered once.
        EventCenter.instance.run {
            register(ConfigHandler())
            register(AuthInfoHandler())
            register(EventInitListener())
            register(AuthHandler())
            register(RealNameVerifier())
            register(CreateOrderHandler())
            register(GameIntervalHandler())
            register(BirthHandler())
            register(LocalOrderReportHandler())
            register(ShowTimeDialog())
            register(GameTimeFinish())
            register(GameTimeQuestHandler())
            register(GameTimePostHandler())
            register(ChangeAccount())
            register(TimeBroad())
            register(RealNameHandler())
        }
    }

    /**
     * Declared after the init block, so it is built once the handlers are registered, since
     * property initializers and init blocks run in order.
     */
    internal val eventListener = CoreEventListener(this)
    var initFlag: Boolean? = null

    /**
     * Does nothing while interval is null. Otherwise it replaces any running timer and schedules
     * tick every interval seconds, with the first run one interval after the call; for example,
     * with interval 60, ticks run at 60 s, 120 s and so on, and each one takes 60 from remain.
     */
    private fun initStartTimer() {
        interval?.let {
            timeExecutor?.shutdown()
            val timeExecutor = ScheduledThreadPoolExecutor(2)
            this@LoginCore.timeExecutor = timeExecutor
            timeExecutor.scheduleAtFixedRate({
                tick(it)
            }, it.toLong(), it.toLong(), TimeUnit.SECONDS)
        }
    }

    // Counts the remaining play time down and keeps it per open id under SHARE_TIME.
    private fun tick(seconds: Int) {
        // Both values stay null when they were null; the countdown steps below then skip all
        // bookkeeping.
        remain = remain?.minus(seconds)
        serverTime = serverTime?.plus(seconds)
        // Requires activity to be set; the toast shows the remaining value after the fixed text.
        Utils.showToast(activity!!, "\u5269\u4f59\u65f6\u95f4:$remain")
        // toString on a null remain stores the text "null".
        gameTimeParams["remain"] = remain.toString()
        EventCenter.instance.post(EventCenter.Event("EVENT_POST_GAME_TIME", gameTimeParams))
        EventCenter.instance.post(EventCenter.Event("EVENT_POST_GAME_INTERVAL"))
        remain?.let { left ->
            shareOpenIds.clear()
            val shareTime = questEvent("SHARE_TIME")
            if (!shareTime.isNullOrBlank()) {
                // SHARE_TIME holds JSON records joined by '&'. Blank pieces are dropped before
                // parsing, and a piece that is not valid JSON makes JSONObject throw.
                val records = shareTime.split("&").toTypedArray()
                    .filter { record -> record.isNotBlank() }
                    .map { record -> JSONObject(record) }
                records.forEach { record ->
                    shareOpenIds.add(record.get("OPEN_ID").toString())
                }
                // When the current openId already has a record, the whole event is cleared and
                // every record is appended again: the current user's with the new remain and
                // serverTime, and the others unchanged. For example, with records for A and B and
                // B current, the result is A, then B updated.
                if (shareOpenIds.contains(openId)) {
                    cleanEvent("SHARE_TIME")
                    records.forEach { record ->
                        if (record.get("OPEN_ID") == openId) {
                            record.addGameTimeEventAppend("SHARE_TIME", left, serverTime ?: 0)
                        } else {
                            record.addEventAppend("SHARE_TIME")
                        }
                    }
                } else {
                    // There is no record for this openId yet, so a new one is appended after the
                    // existing ones.
                    JSONObject().addGameTimeEventAppend("SHARE_TIME", left, serverTime ?: 0)
                }
            } else {
                JSONObject().addGameTimeEventAppend("SHARE_TIME", left, serverTime ?: 0)
            }
            // The countdown ends at zero or below; for example, remain 30 with interval 60 gives
            // -30, which stops the timer and posts the finish event once.
            if (left <= 0) {
                this@LoginCore.timeExecutor?.shutdown()
                EventCenter.instance.post(EventCenter.Event("EVENT_TIME_GAME_FINISH"))
            }
            // The warning fires on every tick once left is at or below tips; for example, with
            // tips 300 and left 240 it posts the dialog event, if isShowTimeDialog allows it.
            tips?.let { limit ->
                if (left <= limit && isShowTimeDialog()) {
                    EventCenter.instance.post(EventCenter.Event("EVENT_TIME_DIALOG"))
                }
            }
        }
    }

    /**
     * Clears the login-scoped shared values and shuts down both executors. A shut-down executor
     * cannot take new tasks: initStartTimer builds a new timeExecutor, but nothing in this class
     * builds a new executor.
     */
    private fun resetSession() {
        session = null
        durationLimitLevel = null
        WX_APP_ID = null
        remain = null
        openId = null
        tips = null
        serverTime = null
        gameTime = null
        interval = null
        timeExecutor?.shutdown()
        executor?.shutdown()
    }

    /**
     * Unknown type names are ignored. Calling it again with the same type loads and inits a new
     * manager that replaces the old reference.
     */
    override fun preInit(context: Context, type: String, params: Any?) {
        when (type) {
            "appsFlyer" -> {
                appsFlyerCallBack = loadAppsFlyerManager()
                appsFlyerCallBack?.init(context, params)
            }
            "singular" -> {
                singularCallBack = loadSingularManager()
                singularCallBack?.init(context, params)
            }
            "adjust" -> {
                adjustCallBack = loadAdjustManager()
                adjustCallBack?.init(context, params)
                // Adjust follows every activity's resume and pause from here on.
                (context.applicationContext as Application).run {
                    // Unregistering first keeps a repeated "adjust" preInit from registering this
                    // object twice.
                    unregisterActivityLifecycleCallbacks(this@LoginCore)
                    registerActivityLifecycleCallbacks(this@LoginCore)
                }
            }
            "firebase" -> {
                firebaseCallBack = loadFirebaseManager()
                firebaseCallBack?.init(context, params)
            }
            "facebook" -> {
                facebookCallBack = loadFacebookManager()
                facebookCallBack?.init(context, params)
            }
        }
    }

    /**
     * The values stored before the initBlocked check are kept even when init is blocked.
     */
    override fun channelInit(
        activity: Activity, channelAppId: String, params: Any?,
        vararg type: EnumInterface
    ) {
        appId = channelAppId
        this.activity = activity
        initParams = params
        // The unchecked cast needs params to be a non-null Map; anything else throws before any
        // init starts.
        if ((params as Map<*, *>)["CHANNEL_UNION_PAY"] != null) {
            unionPayEnabled = true
            payCallBack = loadPayManager()
        }
        val packId = params["CHANNEL_PACK_ID"]
        if (packId != null) {
            com.talletra.sdk.common.ex.packId = packId.toString()
        }
        if (initBlocked == true) return
        // The order matters here: prefs are ready and the config and init events are posted before
        // any channel init starts, and the proxy fragment is attached first too.
        initGamer(params)
        AppPrefsUtils.getInstance().init(this.activity)
        initEnvironment(params)
        initLanguage(params)
        ProxyFragment.attachOnUiThread(this.activity)
        startInitChannel(params, *type)
    }

    // The login's type and whether its session is saved, as the channel reported them; the login
    // success after the union checks passes them on.
    var loginTag: String? = null
        private set
    var saveTag: Boolean? = null
        private set

    val callback: LyCallback?
        get() = userCallback

    /**
     * Same effect as logout; both only clear the login state and send nothing to the game.
     */
    fun resetLoginState() = resetSession()

    /** A logout the SDK decides itself: the login's state goes, and the caller tells the game. */
    fun logout() = resetSession()

    fun updateLoginTag(tag: String?) {
        loginTag = tag
    }

    fun updateSaveTag(isSaveTag: Boolean?) {
        saveTag = isSaveTag
    }

    fun setLanguageEnum(languageEnum: LanguageEnum) {
        language = languageEnum
    }

    internal fun initStatus() = initStatusMap

    internal fun initParams(): Any? = initParams

    /**
     * Returns a new callback object on each call, wrapping this instance.
     */
    internal fun innerCallback(): InnerLoginCallback = LoginCoreInnerLoginCallback(this)

    /** Runs a channel's init again at login; its outcome is recorded like the first one's. */
    internal fun initOnChannelLogin(
        type: EnumInterface, params: Any?, fail: (String) -> Unit, success: () -> Unit
    ) {
        // The outcome goes only to the given lambdas and never to internalCallback. When the
        // channel is already in INIT_ING or INIT_SUCCESS, initChannel skips it and neither lambda
        // runs.
        initChannel(type, params, {
            initStatusMap[type] = InitStatus.INIT_FAIL
            fail(it)
        }, {
            initStatusMap[type] = InitStatus.INIT_SUCCESS
            success()
        })
    }

    /**
     * Acts only when CHANNEL_TEST_ENVIRONMENT is present and passes the boolean check. The report
     * flag is true if the debug JSON check or the on-device file check finds report_config.json,
     * and it stays null when there is no activity.
     */
    private fun initGamer(params: Any?) {
        (params as? Map<*,*>)?.let {
            it["CHANNEL_TEST_ENVIRONMENT"]?.isBoolean(
                "CHANNEL_TEST_ENVIRONMENT"
            ){ testEnvironment -> //判断Debug和发布版本
                var isReportShow: Boolean? = null
                this.activity?.run {
                    isReportShow = JsonUtils.getJsonDebug(
                        "report_config.json", this
                    ) || JsonUtils.hasJsonFileOnDevice(
                        this, null, "report_config.json"
                    )
                }
                Log.d("CHANNEL_TAG", "isReportShow:$isReportShow")
                Gamer.setDebug(isReportShow)
                GamerCenterUtils.getInstance().init(activity, testEnvironment)
            }
        }
    }

    /**
     * Only a LanguageEnum value counts. Anything else keeps the current language, SYSTEM by
     * default, and leaves automatic selection on.
     */
    private fun initLanguage(params: Any?) {
        (params as? Map<*, *>)?.let {
            val language = it["CHANNEL_LANGUAGE"]
            if (language != null && language is LanguageEnum) {
                this.language = language
                languageAuto = false
            }
        }
        changeLanguage(language)
    }

    /**
     * Validates the formal and test environment entries when they are present, then always posts
     * EVENT_INIT_CONFIG before EVENT_INIT.
     */
    private fun initEnvironment(params: Any?) {
        (params as? Map<*, *>)?.let {
            it["CHANNEL_FORMAL_ENVIRONMENT"]?.isEnum(EnvironmentFormalCheck)
            it["CHANNEL_TEST_ENVIRONMENT"]?.isBoolean(
                "CHANNEL_TEST_ENVIRONMENT",
                EnvironmentTestCheck
            )
        }
        EventCenter.instance.post(EventCenter.Event("EVENT_INIT_CONFIG"))
        EventCenter.instance.post(EventCenter.Event("EVENT_INIT"))
    }

    private fun changeLanguage(locale: LanguageEnum) {
        language = locale
        languageSelect(locale)
    }

    /**
     * Entries that are not EnumInterface are skipped. Each channel reports on its own, so with two
     * channels that both succeed, the game gets initSucceed twice; a failure carries the channel's
     * name as its message.
     */
    private fun startInitChannel(params: Any?, vararg type: EnumInterface) {
        type.forEach {
            it.isEnum { channel ->
                if (channel is EnumInterface) {
                    initChannel(channel, params, {
                        initStatusMap[channel] = InitStatus.INIT_FAIL
                        internalCallback.initFail(
                            ErrorCode.INIT_CHANNEL_FAIL,
                            channel.channelName()
                        )
                    }, {
                        initStatusMap[channel] = InitStatus.INIT_SUCCESS
                        if (initBlocked != true) {
                            internalCallback.initSucceed()
                        }
                    })
                }
            }
        }
    }

    private fun initChannel(
        enum: EnumInterface, params: Any?, fail: (String) -> Unit,
        success: () -> Unit
    ) {
        // Adds the channel to BuilderEntity on every call, even when the status check below skips
        // the init.
        BuilderEntity.instance.add(enum)
        val initStatus = initStatusMap[enum]
        // INIT_ING is set before the middleware is called, so a second call during a pending init
        // is ignored.
        if (initStatus == null || initStatus == InitStatus.INIT_FAIL) {
            initStatusMap[enum] = InitStatus.INIT_ING

            if (activity?.isDestroyed == false) {
                val entity =
                    ObjectManager.instance.find(enum)
                entity?.init(
                    this.activity!!,
                    internalCallback,
                    params,
                    InitCallback(
                        success,
                        fail
                    )
                ) ?: fail("") // no middleware for the channel: init failed, a later call may try again
                // The union-pay manager is inited every time a channel init starts, once per
                // channel. Its pay outcomes map to paySuccess with no JSON, payFail, and
                // queryProduct with the message.
                if (unionPayEnabled)
                    payCallBack?.init(this.activity!!, params, object : PayStateCall() {
                        override fun succeed() {
                            internalCallback.paySuccess(null)
                        }

                        override fun fail(
                            code: Int,
                            msg: String
                        ) {
                            internalCallback.payFail(code, msg)
                        }

                        override fun extendFunc(
                            code: Int?,
                            msg: String
                        ) {
                            internalCallback.queryProduct(msg)
                        }
                    })
            } else {
                // the activity is missing or already destroyed; init did not start, so a later
                // call may try again
                initStatusMap[enum] = InitStatus.INIT_FAIL
                internalCallback.initFail(
                    18304,
                    null
                )
            }
        }
    }

    /**
     * Only middlewares already in ObjectManager get the new callback here; calling it again
     * replaces the callback for them.
     */
    override fun setChannelCallback(init: LyCallbackDsl.() -> Unit) {
        val lyCallbackDsl = LyCallbackDsl()
        lyCallbackDsl.init()
        userCallback = lyCallbackDsl
        ObjectManager.instance.all().forEach {
            (it as? AbstractCoreBusinessMiddleware)?.setUserCallback(userCallback)
        }
    }

    override fun channelLogin(type: EnumInterface, loginParams: Any?) {
        // Set before the check so that login results from this channel route through
        // internalCallback's channel lookup.
        currentChannel = type
        type.isEnum(
            ChannelLoginCallback(
                type, this, loginParams
            )
        )
    }

    /**
     * Turns automatic language off for good, then tells every LanguageChangeListener middleware
     * about the new language.
     */
    override fun setAppLanguage(activity: Activity, locale: LanguageEnum) {
        languageAuto = false
        changeLanguage(locale)
        for (entity in ObjectManager.instance.all()) {
            (entity as? LanguageChangeListener)?.languageChange(language)
        }
    }

    override fun channelPay(params: Any?) {
        payParams = params
        // The age dialog is needed only when verifyLimitLevel is set and non-zero, verifyMode is
        // 2, and the user is not verified; for example, level 1 with mode 2 and no verification
        // shows the dialog and stops this pay.
        if (verifyLimitLevel != null && verifyLimitLevel?.toInt() != 0) {
            if (verifyMode != null && verifyMode?.toInt() == 2) {
                if (!isVerify()) {
                    ageCheckShown = true
                    AgeCheckDialog().run {
                        this@LoginCore.activity?.fragmentManager?.let { fm ->
                            show(fm, AgeCheckDialog::class.java.name)
                        }
                    }
                }
            }
        }

        if (!ageCheckShown) {
            LoadingDialogHelper.startProgressDialog(activity)
            // Each CommonChannelListener middleware runs its common check, and each success starts
            // a union pay, so two succeeding listeners start two pays. A failure only closes the
            // loading dialog.
            if (unionPayEnabled) {
                val entities = ObjectManager.instance.all()
                for (entity in entities) {
                    if (entity is CommonChannelListener) {
                        entity.common(
                            null,
                            object : CommonStateCall() {
                                override fun succeed() {
                                    payCallBack?.pay(params)
                                }

                                override fun fail(msg: String) {
                                    LoadingDialogHelper.stopProgressDialog()
                                }
                            })
                    }
                }
            } else {
                // Non-union pays need params to be a non-null Map, or they throw with the
                // parameter-error text. Required keys go through isNotNull and optional ones
                // through isString; appId, session and packId become "" when unset.
                var createOrderParams: HashMap<String, String>
                if (params != null) {
                    if (params is Map<*, *>) {
                        createOrderParams = HashMap()
                        createOrderParams["deviceType"] = "android"
                        createOrderParams["payMethod"] = "channel"
                        createOrderParams["appId"] = appId ?: ""
                        createOrderParams["session"] = session ?: ""
                        createOrderParams["packId"] = packId ?: ""
                        params["CHANNEL_APP_ORDER_ID"].isNotNull("CHANNEL_APP_ORDER_ID") {
                            createOrderParams["cpOrderNum"] = it.toString()
                        }
                        params["CHANNEL_APP_ATTACH"]?.isString("CHANNEL_APP_ATTACH") {
                            createOrderParams["attach"] = it
                        }
                        params["CHANNEL_DEVICE_INFO"]?.isString("CHANNEL_DEVICE_INFO") {
                            createOrderParams["deviceInfo"] = it
                        }
                        params["CHANNEL_PRODUCT_ID"].isNotNull("CHANNEL_PRODUCT_ID") {
                            createOrderParams["productId"] = it.toString()
                        }
                        params["CHANNEL_PRODUCT_NAME"].isNotNull("CHANNEL_PRODUCT_NAME") {
                            createOrderParams["productName"] = it.toString()
                        }
                        params["CHANNEL_AMOUNT"].isNotNull("CHANNEL_AMOUNT") {
                            createOrderParams["payMoney"] = it.toString()
                        }
                        // An explicit CHANNEL_PAY_CHANNEL wins; without one, the current channel's
                        // name is used, and without a channel the key stays out.
                        val payChannel = params["CHANNEL_PAY_CHANNEL"]
                        if (payChannel != null) {
                            payChannel.isString("CHANNEL_PAY_CHANNEL") {
                                createOrderParams["payChannel"] = it
                            }
                        } else {
                            currentChannel?.channelName()?.let {
                                it.isString("CHANNEL_PAY_CHANNEL") { str ->
                                    createOrderParams["payChannel"] = str
                                }
                            }
                        }
                        params["CHANNEL_NOTIFY_URL"].isNotNull("CHANNEL_NOTIFY_URL") {
                            createOrderParams["notifyUrl"] = it.toString()
                        }
                        params["CHANNEL_CURRENCY_CODE"]?.isString("CHANNEL_CURRENCY_CODE") {
                            createOrderParams["currencyCode"] = it
                        }
                        params["CHANNEL_SIGN"]?.isString("CHANNEL_SIGN") {
                            createOrderParams["sign"] = it
                        }
                    } else {
                        throw ClassCastException(
                            activity?.getString(R.string.tips_parameterError) ?: ""
                        )
                    }
                } else {
                    throw NullPointerException(
                        activity?.getString(R.string.tips_parameterError) ?: ""
                    )
                }
                // A ChannelPayMiddleware may replace the whole map, and it must return non-null
                // because of the !!.
                currentChannel?.let { ObjectManager.instance.find(it) }?.run {
                    if (this is ChannelPayMiddleware) {
                        createOrderParams = channelPayParams(createOrderParams)!!
                    }
                }
                // The order is created by the EVENT_CREATE_ORDER handler; the loading dialog
                // started above stays open here.
                EventCenter.instance.post(
                    EventCenter.Event(
                        "EVENT_CREATE_ORDER",
                        createOrderParams
                    )
                )
            }
        }
    }

    override fun channelExit() {
        currentChannel?.let { ObjectManager.instance.find(it) }?.channelExit()
    }

    /**
     * With automatic language, "zh" with a non-empty country other than CN becomes traditional
     * Chinese, while zh-CN and plain zh become simplified. For example, zh-TW gives
     * TRADITIONAL_CHINESE, ja gives JAPANESE and fr gives ENGLISH.
     */
    override fun channelOnConfigurationChanged(configuration: Configuration) {
        if (languageAuto) {
            val locale = configuration.locales[0]
            language = when (locale.language) {
                "zh" -> if (locale.country != "CN" && locale.country != "") LanguageEnum.TRADITIONAL_CHINESE else LanguageEnum.CHINESE
                "ja" -> LanguageEnum.JAPANESE
                else -> LanguageEnum.ENGLISH
            }
        }
        // Any value without its own branch, SYSTEM included, applies English; nothing is applied
        // without an activity.
        when (language) {
            LanguageEnum.CHINESE -> activity?.let { setLanguage(it, Locale.SIMPLIFIED_CHINESE) }
            LanguageEnum.TRADITIONAL_CHINESE -> activity?.let { setLanguage(it, Locale.TRADITIONAL_CHINESE) }
            LanguageEnum.JAPANESE -> activity?.let { setLanguage(it, Locale.JAPAN) }
            else -> activity?.let { setLanguage(it, Locale.ENGLISH) }
        }
        currentChannel?.let { ObjectManager.instance.find(it) }?.run {
            if (this is OnConfigurationChangedMiddleware)
                config(configuration)
        }
    }

    /**
     * Returns null when no channel is chosen or its middleware is not a
     * ChannelOperationMiddleware.
     */
    override fun channelOperation(operation: Any, params: Any?): String? {
        currentChannel?.let {
            val entity = ObjectManager.instance.find(it)
            if (entity is ChannelOperationMiddleware)
                return entity.channelOperation(operation, params)
        }
        return null
    }

    /**
     * Without a current channel or middleware, no logout result reaches the game.
     */
    override fun channelLogout(params: Any?) {
        currentChannel?.let { ObjectManager.instance.find(it) }?.logout(params, object : InnerExitCallBack() {
            override fun exitFail() {
                internalCallback.logoutFail(LyType.COMMAND)
            }

            override fun exitCancel() {
                internalCallback.logoutCancel()
            }

            override fun exitSuccess() {
                internalCallback.logoutSucceed(LyType.COMMAND)
                // The game hears of success before the session is cleared.
                resetSession()
            }
        })
    }

    override fun setPackId(packId: String) {
        com.talletra.sdk.common.ex.packId = packId
    }

    /**
     * Stores the session and then posts the auth event, whose handler reads it.
     */
    override fun appRegister(session: String) {
        com.talletra.sdk.common.ex.session = session
        EventCenter.instance.post(
            EventCenter.Event(
                "EVENT_AUTH_INO"
            )
        )
    }

    override fun reportUserInfo(params: Any?) {
        currentChannel?.let { ObjectManager.instance.find(it) }?.reportUserInfo(params)
    }

    /**
     * Only the current channel's middleware sees the result; the union-pay manager also sees it
     * when union pay is on.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        currentChannel?.let {
            val entity = ObjectManager.instance.find(it)
            (entity as? LifeCoreBusiness)?.onActivityResult(requestCode, resultCode, data)
        }
        if (unionPayEnabled) {
            payCallBack?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only the current channel's middleware gets these results, and only if it is an
     * OtherLifeCycleMiddleware.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        currentChannel?.let {
            val entity = ObjectManager.instance.find(it)
            (entity as? OtherLifeCycleMiddleware)?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        currentChannel?.let { channel ->
            val entity = ObjectManager.instance.find(channel)
            (entity as? OtherLifeCycleMiddleware)?.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Restarts the play-time timer on every resume. Since onPause shuts it down, a partial
     * interval is not counted; for example, with interval 60, a pause after 50 s subtracts nothing
     * for those 50 s.
     */
    @LifecycleCode.OnResume(requestCode = 10213)
    override fun onResume() {
        initStartTimer()
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onResume()
        }
    }

    @LifecycleCode.OnPause(requestCode = 10214)
    override fun onPause() {
        timeExecutor?.shutdown()
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onPause()
        }
    }

    @LifecycleCode.OnStop(requestCode = 10215)
    override fun onStop() {
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onStop()
        }
    }

    /**
     * Clears activity before the middlewares hear of the destroy; a later init reports the missing
     * activity as an init failure.
     */
    @LifecycleCode.OnDestroy(requestCode = 10216)
    override fun onDestroy() {
        activity = null
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onDestroy()
        }
    }

    /**
     * Unlike the result and permission calls, lifecycle calls go to every LifeCoreBusiness
     * middleware, not only the current channel's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onCreate(savedInstanceState)
        }
    }

    override fun onRestart() {
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onRestart()
        }
    }

    override fun onStart() {
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onStart()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        ObjectManager.instance.all().forEach {
            (it as? LifeCoreBusiness)?.onNewIntent(intent)
        }
        // Singular also gets the intent, if preInit loaded it.
        singularCallBack?.onNewIntent(intent)
    }

    /**
     * Without union pay, product queries and order filling do nothing.
     */
    override fun queryProduct(skuIdLists: List<String>) {
        if (unionPayEnabled) {
            payCallBack?.queryProduct(skuIdLists)
        }
    }

    override fun fillOrder(params: Any?, session: String) {
        if (unionPayEnabled) {
            payCallBack?.fillOrder(params, session)
        }
    }

    /**
     * The report and extension calls below only forward to the matching analytics manager; those
     * that return a value give null when the manager was not loaded.
     */
    override fun appsFlyerReport(eventName: String?, params: Any?) {
        appsFlyerCallBack?.reportCustomEvent(eventName, params)
    }

    override fun appsFlyerExtension(
        funcName: String?,
        params: Any?,
        extensionMap: Any?
    ) {
        appsFlyerCallBack?.appsFlyerExtension(funcName, params, extensionMap)
    }

    override fun singularReport(eventName: String?, params: Any?) {
        singularCallBack?.reportCustomEvent(eventName, params)
    }

    override fun adjustReport(eventName: String?, params: Any?) {
        adjustCallBack?.reportCustomEvent(eventName, params)
    }

    override fun adjustExtension(funcName: String?, params: Any?, extensionMap: Any?) : Any? {
        return adjustCallBack?.adjustExtension(funcName,params,extensionMap)
    }

    override fun firebaseReport(eventName: String?, params: Any?) {
        firebaseCallBack?.reportCustomEvent(eventName, params)
    }

    override fun firebaseExtension(funcName: String?, params: Any?, extensionMap: Any?) {
        firebaseCallBack?.firebaseExtension(funcName,params,extensionMap)
    }

    override fun facebookReport(eventName: String?, params: Any?) {
        facebookCallBack?.reportCustomEvent(eventName, params)
    }

    override fun singularExtension(funcName: String?, params: Any?, extensionMap: Any?) : Any? {
        return singularCallBack?.singularExtension(funcName, params, extensionMap)
    }

    override fun facebookExtension(
        funcName: String?,
        params: Any?,
        extensionMap: Any?
    ) {
        facebookCallBack?.facebookExtension(funcName, params, extensionMap)
    }

    /**
     * Only called after preInit registered this object for "adjust"; the other activity events are
     * not used.
     */
    override fun onActivityPaused(activity: Activity) {
        adjustCallBack?.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        adjustCallBack?.onActivityResumed(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Calls the single-argument common on every CommonChannelListener middleware, not only the
     * current channel's.
     */
    override fun showGuestPayPop() {
        ObjectManager.instance.all().forEach {
            (it as? CommonChannelListener)?.common(
                null
            )
        }
    }

    /**
     * Does nothing unless the current channel's middleware is a ScoreBusinessMiddleware.
     */
    override fun showStoreReview() {
        currentChannel?.let { enum ->
            ObjectManager.instance.find(enum)?.run {
                if (this is ScoreBusinessMiddleware) {
                    score()
                }
            }
        }
    }

}
