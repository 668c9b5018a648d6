/*
 * Polls the login session on a shared java.util.Timer. start() schedules a LoginCheckTask every
 * intervalMillis, with the first run after the same delay. Each run stops polling when there is no
 * activity or the app token is blank; otherwise it launches a coroutine that sends an idle report
 * and hands the reply to handleResponse.
 */
package com.obrelin.login.business.common

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.net.LoginRepository
import com.obrelin.login.business.net.handleResponse
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope

object LoginTimer : CoroutineScope by BaseCoroutineScope() {
    /**
     * java的定时器
     */
    @JvmStatic
    var timer: Timer? = null
        private set

    /**
     * 轮询间隔，默认每 5 秒执行一次，可外部修改
     */
    @JvmStatic
    var intervalMillis = 5 * 1000L

    /**
     * 启动定时器
     */
    @JvmStatic
    fun start(instance: LoginTimer) {
        instance.startTimer()
    }

    /**
     * 创建定时器
     */
    private fun startTimer() {
        if (null == timer) {
            timer = Timer()
        }
        // intervalMillis is read here, so changing it only affects later starts.
        timer?.schedule(LoginCheckTask(), intervalMillis, intervalMillis)
    }

    /**
     * 停止定时器
     */
    fun stopTimer() {
        timer?.cancel()
        // A cancelled Timer cannot take new tasks, so clearing it lets startTimer build a fresh
        // one.
        timer = null
    }

    /**
     * 自定义的一个轮询job，每次一段时间会启动协程检测token
     */
    class LoginCheckTask : TimerTask() {
        override fun run() {
            // 这里是执行的任务
            if (null == BaseConstance.activity) {
                stopTimer()
                return
            }
            if (!BaseConstance.user_app_token.isBlank()) {
                // 检测token操作
                launchLoginCheck()
            } else {
                stopTimer()
            }
        }
    }

    /**
     * 具体检测token的逻辑
     */
    fun launchLoginCheck() {
        // The idle report checks the token: a reply that ends the session (701) logs out
        lyLaunch {
            LoginRepository.instance.reportNppaIdle().handleResponse()
        }
    }
}
