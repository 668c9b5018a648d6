/*
 * Robolectric tests drive the data SDK through an SDKUtils built with "MiniXZSDK", the prefix of
 * the messages the game receives, such as "MiniXZSDK.onXZSDKInit". Each test resets DataSdk,
 * starts a StandInServer, records messages with GameMessages and attaches a freshly set-up
 * Activity; tearDown closes the recorder and stops the server. init and initAndStart call initSDK
 * and then spin the main looper through await until the init answer and, for a good start, the
 * startup event have arrived. Received events are read back from IngestEndpoints and filtered by
 * name with arrived. Several tests point the SDK elsewhere through the StandInServer.SETTING
 * property or GamerCenter.mServerUrl and put the old value back.
 */
package com.velteria.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrelin.base.utils.GamerCenterUtils;
import com.sun.net.httpserver.HttpServer;
import com.weltazo.database.dao.PostDateDao;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.GamerCenter;
import com.weltazo.tool.LocationManager;
import com.weltazo.tool.XZLoginCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.IngestEndpoints;
import standin.StandInServer;
import support.DataSdk;
import support.GameMessages;

/**
 * The data SDK's jobs through SDKUtils as the game calls it ("MiniXZSDK"), against the stand-in
 * ingest server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSdkJobsTest {
    /**
     * The app id given at init; the same value is checked in the activation, in the base data and
     * in the stored rows PostDateDao is asked for.
     */
    private static final String APP_ID = "YOUR_RELEASE_APP_ID";
    private StandInServer server;
    private GameMessages sent;
    private ActivityController<Activity> controller;
    private SDKUtils sdk;

    @Before
    public void setUp() throws Exception {
        DataSdk.reset();
        server = StandInServer.start();
        sent = new GameMessages();
        // setup runs the activity through create, start and resume, so the pause test can later
        // drive it with controller.pause().
        controller = Robolectric.buildActivity(Activity.class).setup();
        sdk = new SDKUtils("MiniXZSDK");
        sdk.currentActivity(controller.get());
    }

    @After
    public void tearDown() {
        sent.close();
        server.stop();
    }

    private void init(String secret) throws Exception {
        // Only the secret varies between tests; the answer comes back as the onXZSDKInit message.
        sdk.initSDK(APP_ID, "YOUR_APP_KEY", secret, "lyOverseas", "", "onXZSDKInit");
        // Waits for any answer, success or failure, because the bad-secret and server-down tests
        // expect "android init failed".
        await("the init's answer", () -> sent.last("MiniXZSDK.onXZSDKInit") != null);
    }

    private void initAndStart() throws Exception {
        init("YOUR_APP_SECRET");
        // (a failed init of an earlier test may still answer late, so it is not counted)
        await("the init's success", () -> sent.lines().contains("MiniXZSDK.onXZSDKInit android init success"));
        // The startup event is what a successful init sends, so waiting for it ensures the session
        // is running before a test goes on.
        await("the startup event", () -> !arrived("startup").isEmpty());
    }

    /** Runs the main looper (the sender's 1 s delay, its 60 s tick) until the condition holds. */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time; each round moves looper time 2 s and then sleeps 100
        // ms so network threads can answer, e.g. the 60 s tick is reached after 30 rounds, about 3
        // s of real time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(100);
        }
    }

    /** sendDataImmediately, past the sender's 1 s guard against repeated flushes. */
    private void flush() throws Exception {
        // Real time must pass because the guard is not looper time; eachEncodingArrivesDecodable
        // flushes three times in a row and each flush must count.
        Thread.sleep(1100);
        sdk.sendDataImmediately();
    }

    private static List<JSONObject> arrived(String event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Scans every event the server received and keeps those whose "event" field equals the
        // name; an event without that field reads as "" and never matches.
        for (JSONObject e : IngestEndpoints.current().events()) if (e.optString("event").equals(event)) found.add(e);
        return found;
    }

    private static String eventIds(List<JSONObject> events) {
        List<String> ids = new ArrayList<>();
        for (JSONObject e : events) ids.add(e.optString("eventId"));
        // Sorted so the result does not depend on arrival order, giving e.g. "[LoginError, shop]".
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    @Test
    public void initAuthenticatesActivatesLocatesAndReportsTheStart() throws Exception {
        initAndStart();
        // The ingest server must record an activation for this app id.
        await("the activation", () -> IngestEndpoints.current().activated(APP_ID));
        await("the location event", () -> {
            // Flushes on every round, so the location event goes out whenever it was queued.
            sdk.sendDataImmediately();
            return !arrived("location").isEmpty();
        });
        assertEquals("ZZ", arrived("location").get(0).getString("state"));
        assertFalse(sdk.getGamerCenter().session.isEmpty());
        // getSDKTime is a millisecond timestamp string, checked within 5 s of this machine's
        // clock.
        assertEquals(System.currentTimeMillis(), Long.parseLong(sdk.getSDKTime()), 5000);
        assertEquals(sdk.getDeviceId(), arrived("location").get(0).getString("nodeId"));
        // The base data is JSON, and its appId is the id passed in.
        assertEquals(APP_ID, new JSONObject(sdk.getBaseDataWithAccountId(APP_ID, "acc-1", "s1")).getString("appId"));
        sdk.getLocationInfo("onLocation");
        await("the location", () -> sent.last("MiniXZSDK.onLocation") != null);
        // The ip reported to the game is the loopback address the local server saw.
        assertEquals("127.0.0.1", new JSONObject(sent.last("MiniXZSDK.onLocation")).getString("ip"));
    }

    @Test
    public void aLoginReplyBeforeInitRegistersTheCenterStillStartsTheSession() throws Exception {
        // Gamer.init's steps, with the login's reply handled before init puts the center in its map
        Gamer.gamerCenterMap = new HashMap<>();
        Gamer.gameAppId = APP_ID;
        List<String> answers = new CopyOnWriteArrayList<>();
        // The center is built directly with the server URL from the property; its login starts
        // when it is constructed, before it is registered anywhere.
        GamerCenter center = new GamerCenter(controller.get(), System.getProperty(StandInServer.SETTING), APP_ID, "lyOverseas", null,
                "YOUR_APP_KEY", "YOUR_APP_SECRET", new XZLoginCallBack() {
                    @Override
                    public void onLoginSuccess() {
                        answers.add("success");
                    }

                    @Override
                    public void onLoginFailed() {
                        answers.add("failed");
                    }
                });
        // Ends on either outcome, a session set or a failure answered, so the assertion below
        // decides which one happened.
        await("the session or a failure", () -> center.session != null || answers.contains("failed"));
        // Registered and made current only after the reply, the reverse of Gamer.init's order.
        Gamer.gamerCenterMap.put(APP_ID, center);
        Gamer.gamerCenter = center;
        // Exactly one answer, and it is success.
        assertEquals("[success]", answers.toString());
        await("the startup event", () -> !arrived("startup").isEmpty());
    }

    @Test
    public void pauseReportsTheSessionOnlineAndFlushes() throws Exception {
        initAndStart();
        // Over a second of real time passes between the start and the pause, so the session has a
        // measurable span.
        Thread.sleep(1100);
        controller.pause();
        await("the online event", () -> !arrived("online").isEmpty());
        JSONObject online = arrived("online").get(0);
        assertTrue(online.getLong("end") >= online.getLong("start"));
    }

    @Test
    public void collectedEventsArriveCountedAndOnceEventsOnlyOnce() throws Exception {
        initAndStart();
        // Two collects of the same event, so two battle events are expected.
        sdk.collectEvent("battle", "{\"stage\":3}");
        sdk.collectEvent("battle", "{\"stage\":4}");
        // Called twice, but the tutorial event must arrive once.
        sdk.onceCollectEvent("tutorial", "{}");
        sdk.onceCollectEvent("tutorial", "{}");
        sdk.setCustomEventWithEventName("shop", "{\"item\":\"sword\"}");
        // This error report arrives as a customevents event with the eventId LoginError, next to
        // the shop event.
        GamerCenterUtils.INSTANCE.reportError(true, 2, 500, "timeout", "{}", null);
        flush();
        await("the events", () -> arrived("battle").size() == 2 && arrived("customevents").size() == 2);
        List<JSONObject> battles = arrived("battle");
        // Checked as a sum, so it holds whichever battle event the server received first.
        assertEquals(battles.get(0).getInt("tick") + battles.get(1).getInt("tick"), 3);
        assertEquals(1, arrived("tutorial").size());
        assertEquals("[LoginError, shop]", eventIds(arrived("customevents")));
    }

    @Test
    public void eachEncodingArrivesDecodable() throws Exception {
        initAndStart();
        for (int encoding = 0; encoding < 3; encoding++) {
            // Encodings 0, 1 and 2 are each used in turn; the text's accented letter, "&", "+" and
            // "=" must all survive the encoding.
            Gamer.setEncode(encoding);
            String name = "encoded" + encoding;
            sdk.collectEvent(name, "{\"text\":\"héllo & 1+1=2\"}");
            flush();
            // Each round uses its own event name, so it waits only for that round's event.
            await(name, () -> !arrived(name).isEmpty());
            assertEquals("héllo & 1+1=2", arrived(name).get(0).getString("text"));
        }
    }

    @Test
    public void aFailedSendIsRetried() throws Exception {
        initAndStart();
        // Kept so the working URL can be put back for the retry.
        String serverUrl = sdk.getGamerCenter().mServerUrl;
        // Nothing listens on port 1 of the loopback address, so the send fails.
        sdk.getGamerCenter().mServerUrl = "http://127.0.0.1:1";
        sdk.collectEvent("battle", "{}");
        flush();
        // The failure is seen as a row stored for this app with SendType.FAIL.
        await("the failed send", () -> !PostDateDao.queryByAppIdAndTypes(controller.get(), APP_ID, SendType.FAIL).isEmpty());
        sdk.getGamerCenter().mServerUrl = serverUrl;
        flush();
        // Exactly one battle event, so the retry sends the failed row once.
        await("the retry", () -> arrived("battle").size() == 1);
    }

    @Test
    public void pendingEventsAreSentPastAnotherAppsUnsentRows() throws Exception {
        initAndStart();
        // One hundred FAIL rows of another app sit in the same table; the battle event must still
        // go out past them.
        for (int i = 0; i < 100; i++) {
            PostDateTable row = new PostDateTable();
            row.appId = "OTHER_APP_ID";
            row.sendType = SendType.FAIL;
            row.data = "{\"event\":\"other\"}";
            PostDateDao.insertPostDate(controller.get(), row);
        }
        sdk.collectEvent("battle", "{}");
        flush();
        await("the battle", () -> arrived("battle").size() == 1);
    }

    @Test
    public void aLoginReplyThatIsNoJsonLogsInAgainAtTheNextEvent() throws Exception {
        String base = System.getProperty(StandInServer.SETTING);
        // The /down path gives a login reply that is not JSON; finally restores the property even
        // if init throws.
        System.setProperty(StandInServer.SETTING, base + "/down");
        try {
            init("YOUR_APP_SECRET");
        } finally {
            System.setProperty(StandInServer.SETTING, base);
        }
        assertEquals("android init failed", sent.last("MiniXZSDK.onXZSDKInit"));
        // After the failed init the center is pointed back at the working server.
        sdk.getGamerCenter().mServerUrl = base;
        sdk.collectEvent("battle", "{}");
        // Polls real time for up to 5 s, without spinning the looper, until the next event's login
        // has set tokenModel.
        long end = System.currentTimeMillis() + 5000;
        while (sdk.getGamerCenter().tokenModel == null && System.currentTimeMillis() < end) Thread.sleep(100);
        assertNotNull(sdk.getGamerCenter().tokenModel);
        // The startup event then arrives, so the late login also completes the start.
        await("the startup event", () -> !arrived("startup").isEmpty());
    }

    @Test
    public void initFailsWhenTheLoginReplyBreaksOff() throws Exception {
        // Port 0 picks a free port; the handler promises a 100-byte body but writes only the 9
        // bytes of a cut-off JSON object before closing, so the reply breaks off early.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 100);
            OutputStream out = exchange.getResponseBody();
            out.write("{\"code\":0".getBytes(StandardCharsets.UTF_8));
            out.close();
        });
        broken.start();
        String base = System.getProperty(StandInServer.SETTING);
        System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + broken.getAddress().getPort());
        try {
            init("YOUR_APP_SECRET");
        } finally {
            System.setProperty(StandInServer.SETTING, base);
            // Stops at once, with no delay for open exchanges.
            broken.stop(0);
        }
        assertEquals("android init failed", sent.last("MiniXZSDK.onXZSDKInit"));
    }

    @Test
    public void aLocationServerErrorKeepsTheSavedLocation() throws Exception {
        initAndStart();
        sdk.getLocationInfo("onLocation");
        await("the location", () -> sent.last("MiniXZSDK.onLocation") != null);
        // a next start of the app, while the location server answers with an error page
        java.lang.reflect.Field cache = LocationManager.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        sdk.getGamerCenter().mServerUrl = System.getProperty(StandInServer.SETTING) + "/down";
        sdk.getLocationInfo("onLocationAgain");
        await("the location again", () -> sent.last("MiniXZSDK.onLocationAgain") != null);
        // The earlier location is still reported after the error.
        assertEquals("127.0.0.1", new JSONObject(sent.last("MiniXZSDK.onLocationAgain")).getString("ip"));
    }

    @Test
    public void traceRouteGoesOutAsAnEvent() throws Exception {
        initAndStart();
        // Traces the loopback host, so the first hop of the route is the loopback address too.
        sdk.setTraceRouteEventWithHost("127.0.0.1");
        await("the traceroute event", () -> !arrived("traceroute").isEmpty());
        JSONObject route = arrived("traceroute").get(0);
        assertEquals("127.0.0.1", route.getString("host"));
        assertEquals("127.0.0.1", new JSONArray(route.getString("route")).getJSONObject(0).getString("ip"));
    }

    @Test
    public void aBadSecretFailsTheInitAndSendsNothing() throws Exception {
        // A wrong secret, against which init is expected to fail.
        init("NOT_THE_SECRET");
        assertEquals("android init failed", sent.last("MiniXZSDK.onXZSDKInit"));
        sdk.collectEvent("battle", "{}");
        flush();
        // Looper time moves 61 s, past the sender's 60 s tick, and the short sleep gives any send
        // thread time to reach the server, which must still have no events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(500);
        assertTrue(IngestEndpoints.current().events().isEmpty());
    }

    @Test
    public void initFailsWhileTheServerIsDown() throws Exception {
        // Stopped before init, so the init's request finds nothing listening.
        server.stop();
        init("YOUR_APP_SECRET");
        assertEquals("android init failed", sent.last("MiniXZSDK.onXZSDKInit"));
    }
}
