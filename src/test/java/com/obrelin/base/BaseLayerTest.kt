/*
 * Exercises the saved login history and a few base-layer types under Robolectric. setUp gives
 * BaseConstance an activity, marks init as done, hands a fixed byte array to LYSDKLayoutTool.a and
 * empties the stored list. Each history test then writes through saveAddHistory or updateUserName
 * and reads back through getHistoryData and isHaveHistoryRecord. The last two tests round-trip a
 * RespModel through Java serialization and inject ProxyFragment next to androidx's ReportFragment.
 */
package com.obrelin.base

import android.app.Activity
import androidx.lifecycle.ReportFragment
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.proxy.life.ProxyFragment
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.provider.common.getHistoryData
import com.obrelin.provider.common.isHaveHistoryRecord
import com.obrelin.provider.common.saveAddHistory
import com.obrelin.provider.common.updateHistoryData
import com.obrelin.provider.common.updateUserName
import com.obrelin.wb.util.LYSDKLayoutTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The saved login history, written encrypted through LYSDKLayoutTool.e and read back with d(…, 0).
 */
@RunWith(RobolectricTestRunner::class)
class BaseLayerTest {

    @Before
    fun setUp() {
        BaseConstance.activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // initSuccess starts true because historyIsUnreadableBeforeInitAndUnderAnotherKey shows
        // that getHistoryData returns null while it is false.
        BaseConstance.initSuccess = true
        // Every test starts with these same four bytes in place. After the call is repeated with
        // other bytes, history written under these reads back as null.
        LYSDKLayoutTool.a(null, byteArrayOf(7, 42, 99, 5), 4)
        // Emptying the stored list keeps entries from an earlier test out of the order and count
        // assertions.
        updateHistoryData(emptyList())
    }

    @Test
    fun historyIsStoredEncodedAndReadBackNewestFirst() {
        saveAddHistory(LoginHistoryData().apply { username = "ann@example.com"; password = "secret1"; type = 3; lastLogin = true })
        saveAddHistory(LoginHistoryData().apply { username = "bob"; password = "hunter22"; type = 1; lastLogin = true })
        // The third save repeats the first username with a new password. The expected list has two
        // entries, that username first with the newer password, so a repeated username replaces
        // its entry and moves it to the front.
        saveAddHistory(LoginHistoryData().apply { username = "ann@example.com"; password = "secret2"; type = 3; lastLogin = true })

        // The raw preference value under HISTORY_LOGIN_NEW_DATA must not hold any of the saved
        // passwords as plain text.
        assertFalse(AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA").contains("secret"))
        val history = getHistoryData()!!
        assertEquals(listOf("ann@example.com", "bob"), history.map { it.username })
        assertEquals("secret2", history[0].password)
        // Every save passed lastLogin true, yet only the newest entry keeps it.
        assertTrue(history[0].isLastLogin)
        assertFalse(history[1].isLastLogin)
        assertTrue(isHaveHistoryRecord)
    }

    @Test
    fun historyIsUnreadableBeforeInitAndUnderAnotherKey() {
        saveAddHistory(LoginHistoryData().apply { username = "bob"; type = 1 })

        // With initSuccess off the stored list reads as null. With it back on but other bytes
        // passed in, it still reads as null and isHaveHistoryRecord turns false.
        BaseConstance.initSuccess = false
        assertNull(getHistoryData())
        BaseConstance.initSuccess = true
        LYSDKLayoutTool.a(null, byteArrayOf(1, 2, 3, 4), 4)
        assertNull(getHistoryData())
        assertFalse(isHaveHistoryRecord)
    }

    @Test
    fun renamingTheLastLoginWithoutHistoryLeavesItEmpty() {
        // A rename with no history leaves getHistoryData null. Once one entry exists, the same
        // call renames that entry.
        updateUserName("carol")
        assertNull(getHistoryData())
        saveAddHistory(LoginHistoryData().apply { username = "bob"; type = 1 })
        updateUserName("carol")
        assertEquals(listOf("carol"), getHistoryData()!!.map { it.username })
    }

    @Test
    fun theConfigWithItsNestedPartsIsWrittenAndReadBack() {
        val model = RespModel().apply {
            activationMethod = RespModel.ActivationMethod().apply { activationMethodCode = 2 }
            common_config = RespModel.CommonConfig().apply { force_realname = 1 }
            wx_config = RespModel.WxConfig().apply { wx_appid = "wx1" }
        }
        // RespModel and each nested part it holds must be Serializable, or writeObject throws
        // NotSerializableException.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(model) } }.toByteArray()
        val back = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as RespModel
        assertEquals(2, back.activationMethod.activationMethodCode)
        assertEquals(1, back.common_config.force_realname)
        assertEquals("wx1", back.wx_config.wx_appid)
    }

    @Test
    fun theProxyFragmentJoinsAnAndroidxActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // as androidx's ComponentActivity does at its creation
        ReportFragment.injectIfNeededIn(activity)
        // ProxyFragment goes in after ReportFragment. Idling the main looper runs whatever the
        // injection posted before getProxyFragment looks it up.
        ProxyFragment.injectIfNeededIn(activity)
        ShadowLooper.idleMainLooper()
        assertNotNull(ProxyFragment.getProxyFragment(activity))
    }
}
