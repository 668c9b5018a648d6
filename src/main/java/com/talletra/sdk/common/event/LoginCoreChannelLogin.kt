/*
 * Starts a login for one channel type. If that type has a middleware and its initialization has
 * not failed, it either logs in at once or refuses while initialization is still running.
 * Otherwise it runs initialization first, and LoginCoreChannelLoginInitFail or
 * LoginCoreChannelLoginAfterInit handles the result.
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.build.ObjectManager
import com.talletra.sdk.common.extension.EnumInterface
import com.talletra.sdk.common.middle.InitStatus

// Dispatched from channelLogin
internal class LoginCoreChannelLogin(
        private val type: EnumInterface,
        private val loginCore: LoginCore,
        private val loginParams: Any?
) : (Enum<*>) -> Unit {

    override fun invoke(it: Enum<*>) {

        val manager = ObjectManager.manager
        // A type with no initStatus entry is not INIT_FAIL, so a registered middleware with no
        // recorded status goes on to log in.
        if (manager.middlewares()[type] != null && loginCore.initStatus()[type] != InitStatus.INIT_FAIL) {
            if (manager.middlewares()[type] != null &&
                    loginCore.initStatus()[type] == InitStatus.INIT_ING) {
                // Nothing is reported when callback is null.
                loginCore.callback?.loginFail(18300, "Being initialized")
            } else {
                manager.middlewares()[type]?.login(loginParams, loginCore.innerCallback())
            }
        } else {
            // Reached when the middleware is missing or its initialization failed, and login
            // resumes only through the after-init handler.
            loginCore.initOnChannelLogin(
                    type,
                    loginCore.initParams(),
                    LoginCoreChannelLoginInitFail(loginCore),
                    LoginCoreChannelLoginAfterInit(
                            type,
                            loginParams,
                            loginCore
                    )
            )
        }
    }
}
