/*
 * Robolectric tests that boot the game's launcher activity through GameHost and drive it with text
 * commands. They check the splash, the privacy prompt, SDK start-up, reports, crash records and
 * device commands. GameMessages captures what the shell sends to the game. ShadowLog and the crash
 * reporter's database are read for effects that land later. Commands answer with text, such as "->
 * " followed by a value, or "started: " followed by an intent.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDebug;
import android.widget.TextView;
import android.widget.VideoView;

import com.game.host.GameHost;
import com.obrelin.autochessmini.R;
import com.obrelin.autochessmini.lyOverseas.LyOverseasPlatform;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import support.DataSdk;
import support.GameMessages;

/** The shell's jobs, through the launcher activity as the start creates it and the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        DataSdk.reset();
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The stored privacy choice is 0 when nothing was saved; these tests expect 1 after agree.
     */
    private static int privacyAgree(Activity activity) {
        return activity.getSharedPreferences("__privacy__", Context.MODE_PRIVATE).getInt("__privacy_agree__", 0);
    }

    @Test
    public void startPlaysTheSplashOnceAndFinishesIt() throws Exception {
        // GameMessages is opened before boot so that messages sent during start-up are captured;
        // try-with-resources closes it at the end.
        try (GameMessages sent = new GameMessages()) {
            GameActivity activity = (GameActivity) GameHost.boot();
            assertTrue(activity.platform instanceof LyOverseasPlatform);
            assertEquals("SDKMain", activity.platform.gameObject);
            VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.vv1);
            assertTrue(org.robolectric.Shadows.shadowOf(video).getVideoURIString().endsWith("/" + R.raw.longyuanen));
            // Focus is lost and then regained; the count below must still be 1, not one per focus
            // change.
            activity.onWindowFocusChanged(false);
            activity.onWindowFocusChanged(true);
            GameHost.settle();
            assertEquals(1, sent.count("SDKMain.OnSplashFinish"));
        }
    }

    @Test
    public void privacyAgreeIsStoredAndThePromptNeverReturns() throws Exception {
        Activity activity = GameHost.boot();
        assertEquals("Example Games User Agreement and Privacy Policy", ((TextView) GameHost.view(activity, "title")).getText().toString());
        assertEquals("started: android.intent.action.VIEW https://www.game-publisher.example/Index/child_privacy.html",
                GameHost.command(activity, "click content 《Children's Privacy Protection Guidelines》"));
        GameHost.command(activity, "click agree");
        // After agree no dialog remains and the flag reads 1; the second boot shows no prompt at
        // all.
        assertNull(GameHost.topDialog());
        assertEquals(1, privacyAgree(activity));
        GameHost.boot();
        assertNull(GameHost.topDialog());
    }

    @Test
    public void backLeavesThePrivacyPromptAsItIs() throws Exception {
        Activity activity = GameHost.boot();
        // Back leaves the prompt open, with agree still shown and nothing stored.
        GameHost.command(activity, "back");
        assertTrue(GameHost.view(activity, "agree").isShown());
        assertEquals(0, privacyAgree(activity));
    }

    @Test
    public void privacyRefuseFinishesTheActivity() throws Exception {
        Activity activity = GameHost.boot();
        GameHost.command(activity, "click refused");
        assertTrue(activity.isFinishing());
        assertEquals(0, privacyAgree(activity));
    }

    @Test
    public void sdkInitStartsCrashReportsChannelAndDataSdk() throws Exception {
        try (GameMessages sent = new GameMessages()) {
            Activity activity = GameHost.boot();
            GameHost.command(activity, "doSDKInit debug");
            assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
            assertEquals("lyOverseas", CrashReport.getAppChannel());
            // Replies start with the three characters "-> " (an empty report reads "-> "), so
            // substring(3) leaves only the id.
            assertEquals(GameHost.command(activity, "getDevicesId").substring(3), CrashReport.getUserId());
            // (a data SDK started by an earlier test may still answer, so its answers are not counted)
            assertTrue(sent.lines().contains("MiniXZSDK.onXZSDKInit android init success"));
        }
    }

    @Test
    public void reportDataOnceTheDataSdkRuns() throws Exception {
        Activity activity = GameHost.boot();
        assertEquals("-> ", GameHost.command(activity, "getReportData"));
        GameHost.command(activity, "doSDKInit debug");
        // After init the report is JSON, with ip set to the loopback address and fxToken set to
        // "deviceId_" plus the device id.
        JSONObject data = new JSONObject(GameHost.command(activity, "getReportData").substring(3));
        assertEquals("127.0.0.1", data.getString("ip"));
        assertEquals("deviceId_" + GameHost.command(activity, "getDevicesId").substring(3), data.getString("fxToken"));
    }

    @Test
    public void reportErrorPostsToTheCrashReporter() throws Exception {
        Activity activity = GameHost.boot();
        GameHost.command(activity, "doSDKInit release");
        int before = crashes();
        GameHost.command(activity, "reportError LuaError stack");
        // The record may be written after the command returns, so the count is polled every 100 ms
        // for up to 10 s. It must then be exactly one more than before.
        long end = System.currentTimeMillis() + 10_000;
        while (crashes() == before && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals(before + 1, crashes());
    }

    /** The crash records in the crash reporter's database, which stays open from its first start in this process. */
    private static int crashes() {
        // This scans the process's open databases and counts the t_cr rows of the first one whose
        // path ends in /bugly_db_. If none is open, the test fails.
        for (SQLiteDebug.DbStats open : SQLiteDebug.getDatabaseInfo().dbStats) {
            if (!open.dbName.endsWith("/bugly_db_")) continue;
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(open.dbName, null, SQLiteDatabase.OPEN_READONLY)) {
                return (int) DatabaseUtils.queryNumEntries(db, "t_cr");
            }
        }
        throw new AssertionError("the crash reporter has no database");
    }

    @Test
    public void thirdPartyReportIsTakenByAdjustAndFirebase() throws Exception {
        Activity activity = GameHost.boot();
        GameHost.command(activity, "doSDKInit debug");
        GameHost.command(activity, "do3rdSDKReport Purchase {\"Revenue\":\"4.99\",\"Currency\":\"USD\"}");
        // each library's own log line, as the start shows it: Adjust queues the event, Firebase's service logs it
        String adjust = "event(4.99000 USD, 'bqbgja')";
        String firebase = "Logging event: origin=app,name=Purchase,params=Bundle[{Revenue=4.99";
        long end = System.currentTimeMillis() + 10_000;
        while (!(logged("Adjust", adjust) && logged("FA", firebase)) && System.currentTimeMillis() < end) GameHost.settle();
        assertTrue(logged("Adjust", adjust));
        assertTrue(logged("FA", firebase));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void vibrate() throws Exception {
        // An argument of 100 is answered with a 500 ms vibration.
        assertEquals("vibrating 500 ms", GameHost.command(GameHost.boot(), "doVibrate 100"));
    }

    @Test
    public void deviceIdStaysAcrossStarts() throws Exception {
        String id = GameHost.command(GameHost.boot(), "getDevicesId");
        // The reply must hold more than the "-> " prefix, and a second boot must return the same
        // id.
        assertTrue(id.length() > 3);
        assertEquals(id, GameHost.command(GameHost.boot(), "getDevicesId"));
    }

    @Test
    public void launchReviewAnswersTheGame() throws Exception {
        try (GameMessages sent = new GameMessages()) {
            GameHost.command(GameHost.boot(), "doLaunchReview");
            // Only the last OnLaunchReview message is checked, and it must be the -1 error.
            assertEquals("ReviewError: -1", sent.last("SDKMain.OnLaunchReview"));
        }
    }

    @Test
    public void restartStartsTheLauncherThenEndsTheProcess() throws Exception {
        Activity activity = GameHost.boot();
        // The reply names the started launcher, which is this activity's own class, then an exit
        // with status 0.
        assertEquals("started: " + activity.getClass().getName() + "\nexit 0", GameHost.command(activity, "doRestartApplication"));
    }
}
