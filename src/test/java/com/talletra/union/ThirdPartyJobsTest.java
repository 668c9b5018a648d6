/*
 * Robolectric tests drive the game's login dialog and its analytics calls while four shadow
 * classes stand in for the Firebase, Facebook, AppsFlyer and Adjust entry points, each appending
 * one line to the static reported list. Before each test a StandInServer is started, reported is
 * cleared, and the SDK's per-channel init state and the Google and Facebook login managers are
 * reset. After each test the Google account is restored from a system property and the server is
 * stopped. Sign-in tests open the dialog with loginDialog, tap a button found by its icon, and
 * read what the game heard through GameMessages. Report tests compare reported with an exact,
 * ordered list, and Adjusts also keeps the last AdjustConfig so its flags can be checked.
 */
package com.talletra.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.appevents.AppEventsLogger;
import com.game.host.GameHost;
import com.game.main.GameActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrelin.base.utils.FormatUtils;
import com.obrelin.base.utils.UiUtils;
import com.obrelin.login.R;
import com.obrelin.provider.common.ProviderConstant;
import com.talletra.sdk.common.core.DSChannelManager;
import com.talletra.sdk.common.event.LoginCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.AccountEndpoints;
import standin.GoogleIdProvider;
import standin.StandInServer;
import support.GameMessages;

/**
 * The third-party services' jobs through the game's calls and the login dialog's buttons: Google
 * and Facebook sign-in, and the analytics reports (each library's entry records what it is given).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdPartyJobsTest.Firebase.class, ThirdPartyJobsTest.Facebook.class,
        ThirdPartyJobsTest.AppsFlyer.class, ThirdPartyJobsTest.Adjusts.class})
public class ThirdPartyJobsTest {
    /** What the analytics libraries were handed, one line a call: "library event values". */
    static final List<String> reported = new ArrayList<>();
    // Started fresh in start and stopped in stop, so no test sees another test's server state.
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // The list is static and shared by every test and shadow, so it must be emptied here or
        // one test's calls would break the next test's exact-list comparison.
        reported.clear();
        // each test launches the game as in a new process: the SDK's channels init again
        Field initStatus = LoginCore.class.getDeclaredField("initStatusMap");
        // The map is reached by reflection with access forced, and the instance it is read from is
        // the Companion singleton the game uses.
        initStatus.setAccessible(true);
        ((Map<?, ?>) initStatus.get(LoginCore.Companion.getInstance())).clear();
        // Both managers are nulled so that no manager or identity left by an earlier test's
        // sign-in is seen by this one; the Google test reads the manager its own boot creates.
        ProviderConstant.INSTANCE.setGoogleLoginManager(null);
        ProviderConstant.INSTANCE.setFbLoginManager(null);
    }

    @After
    public void stop() {
        // Undoes the setAccount calls the Google tests make by putting back the account named by
        // the standin.google.account property; if that property is unset this passes null, the
        // same value the no-account test sets.
        GoogleIdProvider.setAccount(System.getProperty("standin.google.account"));
        server.stop();
    }

    /** The login dialog as the game opens it: privacy agreed, SDK initialised, doLogin. */
    private static Activity loginDialog() throws Exception {
        // The commands follow the game's own order: boot, agree to privacy, init in debug, then
        // doLogin, which is what shows the dialog whose ll_login_type row tap searches.
        Activity activity = GameHost.boot();
        GameHost.command(activity, "click agree");
        GameHost.command(activity, "doSDKInit debug");
        GameHost.command(activity, "doLogin");
        return activity;
    }

    /** Taps the sign-in button that shows this icon in the dialog's row of login types. */
    private static void tap(Activity activity, int iconAttr) throws Exception {
        ViewGroup row = (ViewGroup) GameHost.view(activity, "ll_login_type");
        // The theme attribute is resolved to a drawable id with FormatUtils.getAttrId and that
        // drawable's ConstantState is kept; the == test below relies on drawables loaded from one
        // resource sharing a ConstantState.
        Drawable.ConstantState icon = row.getContext().getDrawable(FormatUtils.INSTANCE.getAttrId(row.getContext(), iconAttr)).getConstantState();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the row is cast to ImageView, so a child of any other view type would
            // throw ClassCastException instead of being skipped.
            ImageView button = (ImageView) row.getChildAt(i);
            if (button.getDrawable().getConstantState() == icon) {
                button.performClick();
                // Lets the work the click posted run before the caller asserts.
                GameHost.settle();
                return;
            }
        }
        // Reached when no button's icon matched, meaning that login type is not offered in the
        // row.
        throw new AssertionError("no such login button shown");
    }

    @Test
    public void googleSignInWithTheDevicesAccountLogsIn() throws Exception {
        // The account GoogleIdProvider hands out when the sign-in asks for a credential.
        GoogleIdProvider.setAccount("player@gmail.test");
        try (GameMessages sent = new GameMessages()) {
            Activity activity = loginDialog();
            tap(activity, R.attr.ds_sdk_login_type_google);
            // The last OnLogin line itself is the assertion's message, so a failure shows what the
            // game actually heard.
            assertTrue(sent.last("SDKMain.OnLogin"), sent.last("SDKMain.OnLogin").contains("\"msg\":\"success\""));
            // the game's logout signs out of Google too: the identity is gone
            assertTrue(ProviderConstant.INSTANCE.getGoogleLoginManager().getIdentity().contains("token"));
            // Logout goes through the same command path the game uses; after it, the manager's
            // identity must be the empty string.
            GameHost.command(activity, "doLogout x");
            assertEquals("", ProviderConstant.INSTANCE.getGoogleLoginManager().getIdentity());
        }
    }

    @Test
    public void googleSignInWithoutAnAccountStaysOnTheLoginDialog() throws Exception {
        GoogleIdProvider.setAccount(null);
        try (GameMessages sent = new GameMessages()) {
            Activity activity = loginDialog();
            tap(activity, R.attr.ds_sdk_login_type_google);
            // "no credential" (1014) is only reported: the loading closes, the game hears nothing
            assertFalse(UiUtils.INSTANCE.getDialog().isShowing());
            // The row of login types is still visible, so the player is left on the dialog.
            assertTrue(GameHost.view(activity, "ll_login_type").isShown());
            assertNull(sent.last("SDKMain.OnLogin"));
        }
    }

    @Test
    public void facebookCancelTellsTheGameLoginFailed() throws Exception {
        try (GameMessages sent = new GameMessages()) {
            Activity activity = loginDialog();
            tap(activity, R.attr.ds_sdk_login_type_fb);
            // Robolectric records a start-for-result instead of launching it; this takes the
            // launch the Facebook button made.
            ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
            // Facebook's screen closes unanswered: the result comes back through the activity
            shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
            // Runs the result callback so the game's OnLogin message is sent before the check.
            GameHost.settle();
            assertTrue(sent.last("SDKMain.OnLogin"), sent.last("SDKMain.OnLogin").contains("\"msg\":\"failed\""));
        }
    }

    @Test
    public void thirdPartyReportReachesEachService() throws Exception {
        // Cast because do3rdSDKReport is declared on GameActivity; reports need only init, with no
        // privacy click or login.
        GameActivity game = (GameActivity) GameHost.boot();
        GameHost.command(game, "doSDKInit debug");
        game.do3rdSDKReport("register", "{}");
        game.do3rdSDKReport("tutorial Complete", "{\"step\":\"3\"}");
        game.do3rdSDKReport("Purchase", "{\"Revenue\":\"0.99\",\"Currency\":\"USD\"}");
        game.do3rdSDKReport("level_up", "{\"level\":7}");
        // A null JSON argument is expected to produce the same four lines as the first "{}"
        // register call.
        game.do3rdSDKReport("register", null);
        // Each call yields lines in the order Firebase, Facebook, AppsFlyer, Adjust; Facebook gets
        // its own event names and Purchase goes to logPurchase, AppsFlyer gets af_purchase with
        // the ADJUST_ keys, and level_up produces no adjust line.
        assertEquals(List.of(
                "firebase register {}", "facebook fb_mobile_complete_registration",
                "appsFlyer register {}", "adjust y6ho7x null null",
                "firebase tutorial Complete {step=3}", "facebook fb_mobile_tutorial_completion",
                "appsFlyer tutorial Complete {step=3}", "adjust 9npr63 null null",
                "firebase Purchase {Currency=USD, Revenue=0.99}", "facebook purchase 0.99 USD",
                "appsFlyer af_purchase {ADJUST_CURRENCY=USD, ADJUST_REVENUE=0.99}", "adjust bqbgja 0.99 USD",
                "firebase level_up {level=7}", "facebook level_up",
                "appsFlyer level_up {level=7}",
                "firebase register {}", "facebook fb_mobile_complete_registration",
                "appsFlyer register {}", "adjust y6ho7x null null"), reported);
    }

    @Test
    public void firebaseLogsAnEventWithoutParameters() throws Exception {
        GameHost.command(GameHost.boot(), "doSDKInit debug");
        // With null parameters Firebase still logs the event, and the shadow prints an empty map,
        // as in "firebase level_up {}".
        DSChannelManager.getInstance().firebaseReport("level_up", null);
        assertEquals(List.of("firebase level_up {}"), reported);
    }

    @Test
    public void adjustInitKeepsTheFlagsTurnedOff() throws Exception {
        Activity game = GameHost.boot();
        GameHost.command(game, "doSDKInit debug");
        // Both flags are put in explicitly as false, so the check is that preInit passes them
        // through rather than leaving defaults on.
        Map<String, Object> params = new HashMap<>();
        params.put("isCostDataAttr", false);
        params.put("isSendingInBg", false);
        // Initialising the "adjust" channel builds the AdjustConfig that the Adjusts shadow
        // captures in initSdk.
        DSChannelManager.getInstance().preInit(game.getApplication(), "adjust", params);
        // assertNotEquals against TRUE accepts both false and an unset null, since the getter
        // returns a Boolean.
        assertNotEquals(Boolean.TRUE, Adjusts.config.getCostDataInAttributionEnabled());
        assertFalse(Adjusts.config.isSendingInBackgroundEnabled());
    }

    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        @Implementation
        public void logEvent(String name, Bundle params) {
            // A TreeMap sorts the keys so the line does not depend on Bundle order; "Currency" is
            // printed before "Revenue".
            Map<String, Object> values = new TreeMap<>();
            for (String key : params.keySet()) values.put(key, params.get(key));
            reported.add("firebase " + name + " " + values);
        }
    }

    @Implements(AppEventsLogger.class)
    public static class Facebook {
        @Implementation
        public void logEvent(String name) {
            reported.add("facebook " + name);
        }

        @Implementation
        public void logPurchase(BigDecimal amount, Currency currency) {
            // BigDecimal and Currency print as their plain values, giving "facebook purchase 0.99
            // USD".
            reported.add("facebook purchase " + amount + " " + currency);
        }
    }

    @Implements(AppsFlyerLib.class)
    public static class AppsFlyer {
        @Implementation
        public void logEvent(android.content.Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
            // Copied into a TreeMap so keys print sorted, e.g. ADJUST_CURRENCY before
            // ADJUST_REVENUE.
            reported.add("appsFlyer " + name + " " + new TreeMap<>(values));
        }
    }

    @Implements(Adjust.class)
    public static class Adjusts {
        /**
         * Static, holding the config of the last initSdk call in the JVM;
         * adjustInitKeepsTheFlagsTurnedOff reads it after preInit.
         */
        static AdjustConfig config;

        @Implementation
        public static void initSdk(AdjustConfig config) {
            Adjusts.config = config;
            // Forwards to the real default instance so the SDK still initialises after the config
            // is captured.
            Adjust.getDefaultInstance().initSdk(config);
        }

        @Implementation
        public static void trackEvent(AdjustEvent event) {
            // An event without revenue prints "null null", as the expected "adjust y6ho7x null
            // null" lines show.
            reported.add("adjust " + event.getEventToken() + " " + event.getRevenue() + " " + event.getCurrency());
        }
    }
}
