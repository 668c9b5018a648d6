/*
 * The handlers of the checks the union server turns on for a login (see /config/init): the daily
 * play time (EVENT_QUEST_GAME_TIME asks /addiction/duration, the countdown reports the time left
 * with EVENT_POST_GAME_TIME, hints with EVENT_TIME_DIALOG and ends with EVENT_TIME_GAME_FINISH),
 * the hours a limited player may play (EVENT_POST_GAME_INTERVAL, EVENT_TIME_BROAD), the real-name
 * form (EVENT_REAL_NAME to /addiction/verify) and the birth date asked before a pay (EVENT_BIRTH to
 * /addiction/birth).
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.R
import com.talletra.sdk.common.ex.URL_BIRTH
import com.talletra.sdk.common.ex.URL_DURATION
import com.talletra.sdk.common.ex.URL_VERIFY
import com.talletra.sdk.common.ex.gameTime
import com.talletra.sdk.common.ex.interval
import com.talletra.sdk.common.ex.isShowTimeDialog
import com.talletra.sdk.common.ex.remain
import com.talletra.sdk.common.ex.serverTime
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.innerCall.HttpCallback
import com.talletra.sdk.common.middle.LyType
import com.talletra.sdk.common.net.HttpClient
import com.talletra.sdk.common.ui.AccountDialog
import com.talletra.sdk.common.ui.AddictionDialog
import com.talletra.sdk.common.utils.Utils
import com.talletra.sdk.common.utils.getRemain
import com.talletra.sdk.common.utils.hintDialog
import com.talletra.sdk.common.utils.mainThreadDispatch
import org.json.JSONObject

/**
 * The /addiction/duration reply: remain, serverTime, interval and tips in seconds, and the hours
 * of play as beginTime and endTime ("HH:mm"). The time left today is the one this device kept
 * (SHARE_TIME) when it has one for today, else the server's. With time left, the login completes with tag as its
 * session and the countdown starts; without, the player is asked to change account.
 */
internal fun handleGameTime(gameTime: String, tag: String) {
    val reply = JSONObject(gameTime)
    val time = reply.optInt("serverTime")
    serverTime = time
    interval = reply.optInt("interval").takeIf { it > 0 }
    val left = getRemain("SHARE_TIME", reply.optInt("remain"), time)
    remain = left
    val holder = LoginCore.instance
    if (left > 0) {
        holder.callback?.loginSuccess(tag, holder.loginTag, holder.saveTag)
        mainThreadDispatch(holder.activity) { holder.onResume() }
    } else {
        holder.resetLoginState()
        EventBus.post(EventModel("EVENT_CHANGE_ACCOUNT"))
    }
}

private fun onMainThread(block: LoginCore.() -> Unit) {
    val holder = LoginCore.instance
    mainThreadDispatch(holder.activity) { holder.block() }
}

class GameTimeQuestHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_QUEST_GAME_TIME") {
            session?.let {
                HttpClient.instance.doGet(URL_DURATION, unionParams("session" to it), GameTimeCallback(it))
            }
        }
    }
}

/** The time left is kept by the server too; this device's record stays if the report fails. */
class GameTimePostHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_POST_GAME_TIME") {
            val params = unionParams("session" to (session ?: return))
            eventModel.params?.let { params.putAll(it) }
            HttpClient.instance.doPost(URL_DURATION, params, object : HttpCallback {
                override fun onSuccess(result: String) {}

                override fun onFail(throwable: Throwable) {}
            })
        }
    }
}

/** The real-name form, sent with its dialog as target. */
class RealNameHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_REAL_NAME") {
            val s = session ?: return
            val params = unionParams("session" to s)
            eventModel.params?.let { params.putAll(it) }
            HttpClient.instance.doPostResult(URL_VERIFY, params, RealNameCheckCallback(eventModel, s))
        }
    }
}

/** The birth date asked before a pay, sent with its dialog as target. */
class BirthHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_BIRTH") {
            val params = unionParams("session" to (session ?: ""))
            eventModel.params?.let { params.putAll(it) }
            HttpClient.instance.doPost(URL_BIRTH, params, AgeCheckCallback(eventModel))
        }
    }
}

/** On each countdown tick: outside the hours of play the player is told and logged out. */
class GameIntervalHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_POST_GAME_INTERVAL") {
            val time = serverTime ?: return
            val reply = JSONObject(gameTime ?: return)
            val begin = reply.optString("beginTime")
            val end = reply.optString("endTime")
            if (begin.isNotEmpty() && end.isNotEmpty() && Utils.belongCalendar(begin, end, time) && isShowTimeDialog()) {
                EventBus.post(EventModel("EVENT_TIME_BROAD"))
            }
        }
    }
}

class TimeBroad : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_TIME_BROAD") {
            onMainThread {
                activity?.let { hintDialog(it.getString(R.string.addiction_night_tips), TimeBroadNotifyLogout.instance) }
            }
        }
    }
}

class ShowTimeDialog : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_TIME_DIALOG") {
            onMainThread {
                activity?.let { hintDialog(it.getString(R.string.addiction_time_tips, (remain ?: 0) / 60)) {} }
            }
        }
    }
}

/** Today's play time has run out while playing: the player is logged out and told. */
class GameTimeFinish : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_TIME_GAME_FINISH") {
            onMainThread {
                logout()
                callback?.logoutSucceed(LyType.GAME_TIME_OVER)
                activity?.let { AddictionDialog().show(it.fragmentManager, AddictionDialog::class.java.name) }
            }
        }
    }
}

/** Today's play time was used up before this login: the player may log in with another account. */
class ChangeAccount : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_CHANGE_ACCOUNT") {
            onMainThread {
                val dialog = AccountDialog()
                dialog.setCallback { currentChannel?.let { channelLogin(it, null) } }
                activity?.let { dialog.show(it.fragmentManager, AccountDialog::class.java.name) }
            }
        }
    }
}
