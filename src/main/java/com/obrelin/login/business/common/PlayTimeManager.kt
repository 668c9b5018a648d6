/*
 * Counts down a guest's or child's remaining play time. The value is kept per user in preferences,
 * lowered by 5 seconds on each timer tick and sent to the server from time to time. startGuestMode
 * or startChildMode sets the mode and preference keys. It then merges the stored value with the
 * server value held in LoginState and starts one Timer that runs a tick task and a sync task. When
 * time runs out, guest mode shows the limit dialog and reports the last value, while child mode
 * shows a toast and calls the SDK logout callback. Timer threads and callers share the mutable
 * keys, playMode and timer.
 */
package com.obrelin.login.business.common

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import com.obrelin.login.business.ui.ChildPlayTimeTips
import com.obrelin.login.business.ui.GuestLimitDialog
import com.obrelin.provider.common.getSdkString
import com.obrelin.provider.common.call.CallBack
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope

object PlayTimeManager : CoroutineScope by BaseCoroutineScope() {
    // Prefs key prefixes, suffixed with the current uid
    private var timeKey = "guest_key_time"
    private var tipsKey = "guest_tips_time"

    private var playMode: Int = 0  // 0 guest, 1 child
    /**
     * Holds both the tick task and the sync task, so one cancel stops both. Each mode start
     * replaces it.
     */
    private var timer: Timer? = null

    private fun startChildTimers() {
        // The old timer is cancelled first so that only one countdown runs after a mode switch.
        timer?.cancel()
        timer = null
        timer = Timer(false)
        // The first child tick runs after 5 s and then every 5 s, matching the 5 subtracted in
        // childTick.
        timer?.schedule(ChildTickTask(), 5000, 5000)
        var syncTime = LoginState.childPlayTime.syncTime
        // The sync interval is at least 5 seconds, so a server syncTime of 2 still schedules the
        // sync every 5000 ms.
        if (syncTime < 5) syncTime = 5
        timer?.schedule(ChildSyncTask(), syncTime * 1000, syncTime * 1000)
    }

    private fun startGuestTimers() {
        timer?.cancel()
        timer = null
        timer = Timer(false)
        // Guest tasks start with no delay, so the first tick and the first sync run as soon as
        // guest mode starts.
        timer?.schedule(GuestTickTask(), 0, 5000)
        var syncTime = LoginState.guestPlayTime.syncTime.toLong()
        if (syncTime < 5) syncTime = 5
        timer?.schedule(GuestSyncTask(), 0, syncTime * 1000)
    }

    fun startChildMode() {
        playMode = 1
        timeKey = "children_key_time"
        tipsKey = "children_key_time_point"
        checkChildPlayTime()
        startChildTimers()
    }

    fun startGuestMode() {
        playMode = 0
        timeKey = "guest_key_time"
        tipsKey = "guest_tips_time"
        updateGuestLeftTime()
        startGuestTimers()
    }

    fun stopTimers() {
        timer?.cancel()
        timer = null
    }

    private fun childTick() {
        val currentTime = AppPrefsUtils.getLong(timeKey + currentUid())
        val activity = BaseConstance.activity
        activity?.let {
            BaseConstance.loggerManager?.showToast(it, "本地剩余时间:"+currentTime.toString())
        }

        // stopAndLogout cancels the timer, but this method still goes on to save the unchanged
        // value below.
        if (currentTime <= 0) {
            LoginState.childPlayTime.clacTime = 0
            var tips = "SDK_POPUP_ADDICTION_UNDERAGE_TIPS".getLanguageConfigInfo() ?: getSdkString(R.string.login_child_time_limit_tips)
            // A holiday flag switches to the ban text. Both texts fall back to the same SDK
            // string.
            if (LoginState.childPlayTime.is_holiday == 1){
                tips = "SDK_POPUP_ADDICTION_UNDERAGE_BAN".getLanguageConfigInfo() ?: getSdkString(R.string.login_child_time_limit_tips)
            }
            stopAndLogout(tips)
        }

        // The value is lowered only while positive. For example, 3 becomes -2 and the next tick
        // logs out, while 0 stays 0.
        saveLocalTime(if (currentTime > 0) currentTime - 5 else currentTime)
    }

    private fun guestTick() {
        val currentTime = AppPrefsUtils.getLong(timeKey + currentUid())

        showTipsIfNeeded(currentTime)

        // Here the time is used up. The tick returns before subtracting, and the timer is
        // cancelled but not set to null.
        if (currentTime <= 0) {
            LoginState.guestPlayTime.leftTime = 0L
            showTip(buildTimeLeftText(currentTime), true)
            timer?.cancel()
            launchTimeEnd()
            return
        }
        saveLocalTime(currentTime - 5)
    }

    private fun showTipsIfNeeded(currentTime: Long) {
        // The stored flag is per uid, so the warning appears only once for each user, even across
        // sessions.
        if (AppPrefsUtils.getBoolean(tipsKey + currentUid())) return
        val tipsStr = buildTimeLeftText(currentTime)
        // Warns only when 0 < time ≤ tipsTime. With tipsTime 300, a time of 295 shows the warning.
        if (currentTime <= LoginState.guestPlayTime.tipsTime.toLong() && currentTime > 0) {
            showTip(tipsStr, false)
            AppPrefsUtils.putBoolean(tipsKey + currentUid(), true)
        }
    }

    private fun logout() {
        CallBack.sdkCallback?.logout(1202)
    }

    private fun checkChildPlayTime() {
        val currentTime = AppPrefsUtils.getLong(timeKey + currentUid())
        val sdkTime = LoginState.childPlayTime.clacTime

        // A stored 0 counts as no local value, so the server value is adopted. Otherwise the
        // smaller value wins: local 1200 and server 1800 keep 1200.
        if (currentTime == 0L) {
            saveLocalTime(sdkTime)
        } else {
            LoginState.childPlayTime.clacTime = currentTime.coerceAtMost(sdkTime)
            saveLocalTime(LoginState.childPlayTime.clacTime)
        }
        // The tips appear only when time remains.
        if (LoginState.childPlayTime.clacTime > 0) ChildPlayTimeTips.show()
    }

    private fun checkPlayHours(currentTime: Long) {
        val time = if (currentTime == 0L) (BaseConstance.respModel?.realtime ?: 0L) else currentTime
        val instance = Calendar.getInstance()
        instance.timeInMillis = time * 1000
        val hour = instance.get(Calendar.HOUR_OF_DAY)
        if (hour >= LoginState.childPlayTime.nightTime || hour < LoginState.childPlayTime.morningTime) {
            val tips = "SDK_POPUP_ADDICTION_UNDERAGE_BAN".getLanguageConfigInfo()
            stopAndLogout(tips ?: getSdkString(R.string.login_child_time_limit_tips))
        }
    }

    private fun saveLocalTime(time: Long) {
        AppPrefsUtils.putLong(timeKey + currentUid(), time)
    }

    private fun showTip(text: String, isLogout: Boolean) {
        ToastUtils.showShortMain(text)
        GuestLimitDialog.show(text, isLogout)
    }

    /**
     * The timer is dropped before the toast. Logout runs on the UI thread and only when an
     * activity is present.
     */
    private fun stopAndLogout(tips: String) {
        timer?.cancel()
        timer = null
        ToastUtils.showShortMain(tips)
        BaseConstance.activity?.runOnUiThread {
            logout()
        }
    }

    private fun launchTimeEnd() {
        val currentTime = AppPrefsUtils.getLong(timeKey + currentUid())
        // The guest's time is used up: the server is told the last local time
        lyLaunch {
            LoginRepository.instance.syncGuestPlayTime(BaseConstance.user_app_token, currentTime).handleResponse()
        }
    }

    private fun buildTimeLeftText(currentTime: Long): String {
        var text = getSdkString(R.string.login_guest_time_left)
        // Negative times count as 0. Minutes are rounded down, so 150 s gives "2" and 45 s gives
        // the less-than-one string.
        val leftSeconds: Long = if (currentTime < 0) {
            0L
        } else {
            currentTime
        }
        val min: Long = (leftSeconds / 60)
        var timeText  =  min.toInt().toString()
        timeText = if (min.toInt() == 0) getSdkString(R.string.login_children_time_less_than_1) else timeText
        text = "XX".toRegex().replace(text,  timeText)
        // At 0 seconds the built minutes text is discarded and only the limit string is returned.
        return if (leftSeconds > 0L){
            getSdkString(R.string.ds_guest_upgrade_tips) + "\n$text"
        }else {
            getSdkString(R.string.login_guest_one_hour_limit)
        }
    }

    private fun launchTimeSync() {
        // The value is read before launching, so the coroutine sends that snapshot even if a later
        // tick changes it.
        val currentTime = AppPrefsUtils.getLong(timeKey + currentUid())
        // Sends the local time left to the server, on the guest or the child endpoint by mode
        lyLaunch {
            if (playMode == 0) {
                LoginRepository.instance.syncGuestPlayTime(BaseConstance.user_app_token, currentTime).handleResponse()
            } else {
                LoginRepository.instance.syncPlayTime(BaseConstance.user_app_token, currentTime).handleResponse()
            }
        }
    }

    private fun currentUid() = BaseConstance.userInfo?.uid ?: ""

    private fun updateGuestLeftTime() {
        // Same merge rule as checkChildPlayTime, applied to the guest leftTime.
        val serverLeftTime = LoginState.guestPlayTime.leftTime.toLong()
        val currentTime = AppPrefsUtils.getLong(timeKey + currentUid())
        if (currentTime == 0L) {
            saveLocalTime(serverLeftTime)
            return
        }
        LoginState.guestPlayTime.leftTime = currentTime.coerceAtMost(serverLeftTime)
        saveLocalTime(LoginState.guestPlayTime.leftTime.toLong())
    }

    /**
     * New task instances are created on each start because a TimerTask can be scheduled only once.
     */
    private class ChildTickTask : TimerTask() {
        override fun run() {
            childTick()
        }
    }

    private class ChildSyncTask : TimerTask() {
        override fun run() {
            launchTimeSync()
        }
    }

    private class GuestTickTask : TimerTask() {
        override fun run() {
            guestTick()
        }
    }

    /**
     * Shares launchTimeSync with ChildSyncTask. playMode, read when the task runs, picks the
     * endpoint.
     */
    private class GuestSyncTask : TimerTask() {
        override fun run() {
            launchTimeSync()
        }
    }
}
