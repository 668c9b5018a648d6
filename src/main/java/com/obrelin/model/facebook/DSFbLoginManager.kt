/*
 * Wraps the Facebook LoginManager behind the DSFbLoginCallBack interface as one shared instance.
 * init registers a FacebookCallback once, and showLogin stores the caller's callback, shows a
 * dialog, logs out and asks for public_profile and email permissions. The result only arrives if
 * the host activity forwards onActivityResult into the CallbackManager; success stores the token
 * as JSON and passes it to the stored callback, while cancel and errors go to
 * CallBack.sdkCallback.loginFail with codes 1002 or 1015. So init must run before showLogin for a
 * login to complete.
 */
package com.obrelin.model.facebook

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.utils.ThrottleUtil
import com.obrelin.base.utils.UiUtils
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.call.DSFbLoginCallBack
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DSFbLoginManager : DSFbLoginCallBack, CoroutineScope by BaseCoroutineScope() {
    private var callbackManager: CallbackManager? = null

    /**
     * Replaced on each showLogin call and invoked only from onSuccess, with 1307 and the token
     * JSON.
     */
    private var mCallback: ((Int?, String?) -> Unit)? = null

    /**
     * Holds a JSON object with a single token key after a successful login; null before that, so
     * getAccessToken returns an empty string.
     */
    private var tokenJson: String? = null

    override fun getAccessToken(): String {
        return tokenJson.orEmpty()
    }

    /* 初始化 */
    override fun init() {
        // Registration happens once: init does nothing after callbackManager exists, and init
        // without an activity leaves login results unhandled until a later init succeeds.
        if (callbackManager == null && BaseConstance.activity != null) {
            runCatching {
                try {
                    callbackManager = CallbackManager.Factory.create()
                    LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                        override fun onCancel() {
                            CallBack.sdkCallback?.loginFail(1002, "")
                        }

                        override fun onError(error: FacebookException) {
                            if (error is FacebookAuthorizationException) {
                                // An authorization error while a current token exists clears that
                                // session before the failure is reported as 1015.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut()
                                }
                            }
                            CallBack.sdkCallback?.loginFail(1015, error.message)
                        }

                        override fun onSuccess(result: LoginResult) {
                            tokenJson = JSONObject().apply {
                                put("token", result.accessToken.token)
                            }.toString()
                            // The success callback goes through ThrottleUtil under the key
                            // startFbLogin instead of being invoked directly.
                            ThrottleUtil.executeWithKey("startFbLogin") {
                                mCallback?.invoke(1307, tokenJson.toString())
                            }
                        }
                    })
                } catch (e: Exception) {
                    CallBack.sdkCallback?.loginFail(1015, e.message)
                }
            }
        }
    }

    override fun logout() {
        LoginManager.getInstance().logOut()
    }

    /* 系统事件 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The host activity must forward its results here, or the registered FacebookCallback is
        // never reached.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showFbLogin(): Boolean {
        // True only when the whole config chain is present and channel_login_config contains
        // facebook; any null link yields false.
        return BaseConstance.respModel?.common_config?.channel_login_config?.contains("facebook") == true
    }

    /* 拉起登录 */
    override fun showLogin(callBack: (type: Int?, token: String?) -> Unit) {
        // Without an activity nothing happens and the callback is not stored; logging out first
        // clears any existing session before the permission request.
        BaseConstance.activity?.let {
            mCallback = callBack
            UiUtils.dialog.show()
            logout()
            LoginManager.getInstance().logInWithReadPermissions(it, listOf("public_profile", "email"))
        }
    }

    companion object {
        /**
         * A single shared instance, created on first access under a lock.
         */
        val instance: DSFbLoginManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DSFbLoginManager() }
    }

}
