package com.obrelin.provider.common

import com.obrelin.provider.common.call.DSFbLoginCallBack
import com.obrelin.provider.common.call.DSFbLoginInterface
import com.obrelin.provider.common.call.DSGPLoginCallBack
import com.obrelin.provider.common.call.DSGPLoginInterface
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import com.obrelin.provider.common.call.DSGoogleLoginInterface
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginInterface
import com.obrelin.provider.common.call.DSPhoneLoginCallBack
import com.obrelin.provider.common.call.DSPhoneLoginInterface
import com.obrelin.provider.common.call.DSWXLoginCallBack
import com.obrelin.provider.common.call.DSWXLoginInterface
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginInterface
import com.obrelin.provider.common.call.LYCenterCallBack
import com.obrelin.provider.common.call.LyInnerCallBack
import com.obrelin.resource.ServerConfig

/**
 * What the SDK's modules share: the account server's base URL, the optional modules loaded by name
 * (user center, sign-in providers) and the login module's own entries that they call back.
 */
object ProviderConstant {
    /**
     * The account server (ServerConfig's release or QA host); the setting sdk.server.base, when
     * set, replaces its scheme and host.
     */
    var BASE_URL: String = ServerConfig.releaseURL
        get() = System.getProperty("sdk.server.base")?.let { "$it/" } ?: field

    var centerManager: LYCenterCallBack? = null
    var googleLoginManager: DSGoogleLoginCallBack? = null
    var fbLoginManager: DSFbLoginCallBack? = null
    var gpLoginManager: DSGPLoginCallBack? = null
    var lineLoginManager: DSLineLoginCallBack? = null
    var xLoginManager: DSXLoginCallBack? = null
    var wxLoginManager: DSWXLoginCallBack? = null
    var phoneLoginManager: DSPhoneLoginCallBack? = null

    var innerCallBack: LyInnerCallBack? = null
    var googleLoginInterface: DSGoogleLoginInterface? = null
    var fbLoginInterface: DSFbLoginInterface? = null
    var gpLoginInterface: DSGPLoginInterface? = null
    var lineLoginInterface: DSLineLoginInterface? = null
    var xLoginInterface: DSXLoginInterface? = null
    var wxLoginInterface: DSWXLoginInterface? = null
    var phoneLoginInterface: DSPhoneLoginInterface? = null

    /**
     * Loads the optional modules the app carries, once; those it lacks stay null.
     */
    fun initConfig() {
        centerManager = centerManager ?: loadUserCenter()
        googleLoginManager = googleLoginManager ?: loadGoogleLoginAuth()
        fbLoginManager = fbLoginManager ?: loadFbLoginAuth()
        gpLoginManager = gpLoginManager ?: loadGPLoginAuth()
        lineLoginManager = lineLoginManager ?: loadLineLoginAuth()
        xLoginManager = xLoginManager ?: loadXLoginAuth()
        wxLoginManager = wxLoginManager ?: loadWXLoginAuth()
        phoneLoginManager = phoneLoginManager ?: loadPhoneLoginAuth()
    }
}
