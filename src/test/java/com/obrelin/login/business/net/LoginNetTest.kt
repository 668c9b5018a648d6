/*
 * Tests LoginRepository against a local StandInServer. They check that the config, guest token and
 * user detail replies come back parsed, that server error codes and messages reach the caller, and
 * that a stopped server still yields a failure response. Each test starts a fresh server and sets
 * the activity, app id and package id on BaseConstance. setUp then calls LYSDKLayoutTool.m and
 * requires checkKeys to succeed before any repository call runs.
 */
package com.obrelin.login.business.net

import android.app.Activity
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.wb.util.LYSDKLayoutTool
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AccountEndpoints
import standin.StandInServer

/**
 * The repository against the account server stand-in: every reply opened by LYSDKLayoutTool.d
 * under the key from /keys/v3, and the failures the screens get.
 */
@RunWith(RobolectricTestRunner::class)
class LoginNetTest {
    private lateinit var server: StandInServer
    private lateinit var accounts: AccountEndpoints
    /**
     * This is a getter, so each use reads LoginRepository.instance at that moment instead of
     * keeping one instance in the test object.
     */
    private val repository get() = LoginRepository.instance

    @Before
    fun setUp() {
        server = StandInServer.start()
        accounts = AccountEndpoints.current()
        BaseConstance.activity = Robolectric.buildActivity(Activity::class.java).create().get()
        BaseConstance.appId = "app-1"
        BaseConstance.sid = "pack-1"
        LYSDKLayoutTool.m()
        // Every test needs the keys fetched first; if checkKeys answers false, setUp fails and no
        // test body runs.
        assertTrue(runBlocking { repository.checkKeys() })
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun configGuestTokenAndDetailAreOpenedFromTheEnvelope() = runBlocking {
        val config = repository.getConfig() as ApiSuccessResponse
        assertEquals(0, config.data!!.common_config.force_realname)
        assertEquals(listOf("google", "facebook"), config.data!!.common_config.channel_login_config)

        val auth = (repository.guestToken() as ApiSuccessResponse).data!!
        assertTrue(accounts.accountOf(auth.access_token).isGuest)
        // getUserDetail takes the session from BaseConstance.user_app_token, as the 303 case below
        // shows, so the guest's token is stored there first.
        BaseConstance.user_app_token = auth.access_token
        val detail = (repository.getUserDetail() as ApiSuccessResponse).data!!
        assertEquals(accounts.accountOf(auth.access_token).uid, detail.uid)
        assertEquals(0, detail.isUpgrade())
    }

    @Test
    fun serverErrorCodesReachTheCaller() = runBlocking {
        // The server does not know this token, so getUserDetail comes back failed with code 303.
        BaseConstance.user_app_token = "not-a-session"
        val expired = repository.getUserDetail() as ApiFailedResponse
        assertEquals(303, expired.code)

        // The server's next /v2/config reply carries code 109 and this message, and handleResult
        // passes both to onFailed unchanged.
        accounts.failNext("/v2/config", 109, "Check your clock")
        var failed: Pair<Int, String?>? = null
        repository.getConfig()!!.handleResult(onFailed = { code, message -> failed = code to message })
        assertEquals(109 to "Check your clock", failed)
    }

    @Test
    fun noNetworkGivesTheUntoastedNetworkFailure() = runBlocking {
        // With the server stopped the request cannot connect, and the repository returns a
        // response with code -1000 instead of throwing.
        server.stop()
        val response = repository.guestToken()
        assertEquals(-1000, response.code)
        assertFalse(response.isSuccess)
    }
}
