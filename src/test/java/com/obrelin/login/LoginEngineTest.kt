package com.obrelin.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.SdkManager
import com.obrelin.provider.common.getHistoryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The login engine's jobs through SdkManager, called as LyChannelImpl calls it.
 */
@RunWith(RobolectricTestRunner::class)
class LoginEngineTest : LoginTestBase() {

    @Test
    fun initFetchesKeysAndConfigThenAccountLoginSavesTheHistory() {
        await { BaseConstance.initSuccess }
        assertNotNull(BaseConstance.respModel)
        assertTrue(SdkManager.getInstance().isLoginHistoryEmpty())
        accounts.register("ann@example.com", "secret12")

        SdkManager.getInstance().login()
        type("ds_login_account_input_account_et", "ann@example.com")
        type("ds_login_account_input_pwd_et", "secret12")
        click("ds_login_account_tv")

        await { events.any { it.startsWith("loginSuccess 200 ") } }
        assertEquals("ann@example.com", getHistoryData()!![0].username)
        assertFalse(SdkManager.getInstance().isLoginHistoryEmpty())
    }
}
