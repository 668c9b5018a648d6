/*
 * The handlers that run the union server's login chain once a channel has logged in:
 * EVENT_INIT_CONFIG forms the server's endpoints, EVENT_CONFIG asks /config/init for the
 * login's checks, EVENT_AUTH trades the channel's auth info at /auth for a session, and
 * EVENT_AUTH_INO asks /auth/info whether that session's player is verified.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.URL_AUTH
import com.talletra.sdk.common.ex.URL_AUTH_INFO
import com.talletra.sdk.common.ex.URL_CONFIG
import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.packId
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.net.HttpClient
import com.talletra.sdk.common.utils.initBaseUrl

/** The app's part of each union request. */
internal fun unionParams(vararg pairs: Pair<String, String>): HashMap<String, String> =
    hashMapOf("appId" to (appId ?: ""), "packId" to (packId ?: ""), *pairs)

/**
 * LoginCore's own handler: the endpoints follow the environment that channelInit has just set.
 */
class CoreEventListener(loginCore: LoginCore) : EventListener {
    init {
        EventCenter.instance.register(this)
    }

    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_INIT_CONFIG") {
            initBaseUrl()
        }
    }
}

class ConfigHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_CONFIG") {
            val channel = eventModel.params?.get("channel") ?: ""
            HttpClient.instance.doPost(URL_CONFIG, unionParams("channel" to channel), WxConfigCallback(eventModel))
        }
    }
}

class AuthHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_AUTH") {
            val params = unionParams()
            eventModel.params?.let { params.putAll(it) }
            HttpClient.instance.doPost(URL_AUTH, params, AppRegisterCallback())
        }
    }
}

class AuthInfoHandler : EventListener {
    override fun onEvent(eventModel: EventModel) {
        if (eventModel.name == "EVENT_AUTH_INO") {
            session?.let {
                HttpClient.instance.doGet(URL_AUTH_INFO, unionParams("session" to it), VerifyCallback(it))
            }
        }
    }
}
