package com.game.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.game.main.GameActivity;
import standin.PlayStore;
import standin.StandInServer;

/**
 * Stands in for the Unity game: boots the app's launcher activity under Robolectric (the Android
 * host here), starts the stand-in servers, then reads commands from standard input, one a line:
 * <pre>
 *   METHOD ARGS...    call GameActivity's METHOD by name, as the game does (an argument in double
 *                     quotes may hold spaces; the last one takes the rest of the line, so JSON may
 *                     hold spaces); a call that throws prints "error: " and the cause
 *   MiniXZSDK.METHOD ARGS...  call METHOD of the data SDK's object the activity created, likewise
 *   screen            print the dialog on top (or the activity): each view's id, type, text, state
 *   type ID TEXT      type TEXT into the view ID
 *   click ID [TEXT]   click the view ID, or the link TEXT in it, or the view inside ID (or ID itself)
 *                     whose text is TEXT through its nearest clickable parent (a list's row), or
 *                     the Nth view named ID where several are, or ID's Nth image without an id;
 *                     a disabled view takes no click
 *   back              press back; with an activity the app started for a result on top, that
 *                     activity ends RESULT_CANCELED
 *   quit
 * </pre>
 * An ID of the platform is named as android:NAME (e.g. android:button1, an AlertDialog's confirm).
 * What the app sends to the game is printed by UnityPlayer as "object.method message".
 * Not a test: main runs it with JUnitCore, since Robolectric is its host.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameHost.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.out.flush();
        // Robolectric and the SDKs leave non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        Activity activity = boot();
        System.out.println("READY " + activity.getClass().getName() + " servers at " + server.baseUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        long last = System.currentTimeMillis();
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            // the app's clock keeps pace with the player's: what fell due since the last line runs now
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            try {
                String answer = command(activity, line);
                // no Play Store here: once the init made the Google pay core, its billing is the stand-in
                PlayStore.install();
                if (answer != null) System.out.println(answer);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
            if (exited != null) break;
        }
        server.stop();
        System.out.println("BYE");
    }

    private static CharSequence lastToast;
    /** What each activity started for a result and is still waiting for, the last on top. */
    private static final Map<Activity, Deque<Intent>> forResult = new WeakHashMap<>();
    /** The status the app ended its process with, or null while it runs. */
    public static Integer exited;

    /**
     * Creates the manifest's content providers (Android does so when the process starts, Robolectric
     * does not), then creates, starts, resumes and shows the manifest's launcher activity, with
     * window focus. From here on the app's System.exit ends the current command instead of the host.
     */
    public static Activity boot() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // as a device's install: the manifest's permissions granted; the analytics libraries' own debug
        // logging on (Firebase's FA tag, Facebook's app events, Adjust's even in production), which
        // -Drobolectric.logging=stdout shows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(packages.getPackageInfo(name, PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        com.adjust.sdk.Logger adjustLog = new com.adjust.sdk.Logger();
        adjustLog.setLogLevel(LogLevel.VERBOSE, false);
        adjustLog.lockLogLevel();
        AdjustFactory.setLogger(adjustLog);
        // Robolectric binds a manifest's service with a null binder: Firebase's own service answers its bind
        Intent measurement = new Intent("com.google.android.gms.measurement.START").setComponent(new ComponentName(name, AppMeasurementService.class.getName()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(measurement, measurement.getComponent(),
                Robolectric.buildService(AppMeasurementService.class).create().get().onBind(measurement));
        ProviderInfo[] providers = packages.getPackageInfo(name, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // no platform credential service: Credential Manager uses the manifest's provider (standin.GoogleIdProvider)
        ShadowServiceManager.setServiceAvailability("credential", false);
        exited = null;
        if (!(System.getSecurityManager() instanceof ExitTrap)) System.setSecurityManager(new ExitTrap());
        Intent launch = packages.getLaunchIntentForPackage(name);
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().windowFocusChanged(true).get();
        settle();
        return activity;
    }

    /** Runs one command line; returns what to print, or null. */
    public static String command(Activity activity, String line) throws Exception {
        String[] words = words(line, 3);
        String answer;
        switch (words[0]) {
            case "screen":
                return screen(activity);
            case "type":
                ((TextView) view(activity, words[1])).setText(words.length > 2 ? words[2] : "");
                answer = null;
                break;
            case "click":
                View view = view(activity, words[1]);
                ClickableSpan link = words.length < 3 ? null : link(view, words[2]);
                View target = words.length < 3 || link != null ? view : target(activity, view, words[2]);
                answer = target.isEnabled() ? null : "disabled: " + line.substring(6);
                if (answer == null && link != null) link.onClick(view);
                if (answer == null && link == null) target.performClick();
                break;
            case "back":
                back(activity);
                answer = null;
                break;
            default:
                if (line.startsWith("MiniXZSDK.")) {
                    Field sdk = GameActivity.class.getDeclaredField("xzSDKUtils");
                    sdk.setAccessible(true);
                    answer = call(sdk.get(activity), line.substring("MiniXZSDK.".length()));
                } else {
                    answer = call(activity, line);
                }
        }
        settle();
        StringBuilder out = new StringBuilder(answer == null ? "" : answer);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            line(out, "toast: " + toast);
        }
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            shadowOf(activity).getNextStartedActivity();
            Intent started = next.intent;
            if (next.requestCode >= 0) forResult.computeIfAbsent(activity, a -> new ArrayDeque<>()).push(started);
            line(out, "started: " + (started.getData() != null
                    ? started.getAction() + " " + started.getDataString() : started.getComponent().getClassName()));
        }
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        if (vibrator.isVibrating()) {
            line(out, "vibrating " + vibrator.getMilliseconds() + " ms");
            ShadowVibrator.reset();
        }
        if (exited != null) line(out, "exit " + exited);
        return out.length() == 0 ? null : out.toString();
    }

    /** The line's words, at most n: a word in double quotes may hold spaces, the last takes the rest of the line. */
    private static String[] words(String line, int n) {
        List<String> words = new ArrayList<>();
        Matcher word = Pattern.compile("\"([^\"]*)\"(?=\\s|$)|\\S+").matcher(line);
        for (int at = 0; word.find(at); at = word.end()) {
            boolean rest = words.size() == n - 1 && word.end() < line.length();
            words.add(rest ? line.substring(word.start()) : word.group(1) != null ? word.group(1) : word.group());
            if (rest) break;
        }
        return words.toArray(new String[0]);
    }

    private static void line(StringBuilder out, String line) {
        out.append(out.length() == 0 ? "" : "\n").append(line);
    }

    /** Turns the app's System.exit (SDKPlatform's) into an exception, noted in {@link #exited}. */
    private static final class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            if (StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("com.game.main.")))) {
                exited = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        }
    }

    /** Calls the target's method named by the line's first word, as the game does, with the rest as its arguments. */
    public static String call(Object target, String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name)) continue;
                Class<?>[] types = m.getParameterTypes();
                String[] words = words(line, types.length + 1);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = i + 1 < words.length ? words[i + 1] : "";
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(word)
                            : types[i] == boolean.class ? (Object) Boolean.parseBoolean(word) : word;
                }
                m.setAccessible(true);
                Object result;
                try {
                    result = m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // the app's System.exit is printed as "exit N"
                    return exited != null ? null : "error: " + e.getCause();
                }
                settle();
                return m.getReturnType() == void.class ? null : "-> " + result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the main looper until it has stayed idle for a while, so background replies arrive. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            endVideo(topDialog() == null ? null : topDialog().getWindow().getDecorView());
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Robolectric's VideoView plays nothing: a video it is playing ends as a device ends the
     * splash's placeholder, which no player can play, with an error.
     */
    private static void endVideo(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getCurrentVideoState() == ShadowVideoView.START) {
            ((VideoView) view).stopPlayback();
            shadowOf((VideoView) view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endVideo(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The dialog on top, or null. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static View root(Activity activity) {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The view with this id name (android:NAME for the platform's) on the dialog on top (or the activity). */
    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : root(activity).findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        return view;
    }

    public static void back(Activity activity) {
        Deque<Intent> started = forResult.get(activity);
        if (started != null && !started.isEmpty()) {
            shadowOf(activity).receiveResult(started.pop(), Activity.RESULT_CANCELED, null);
            return;
        }
        Dialog dialog = topDialog();
        if (dialog == null) {
            activity.onBackPressed();
            return;
        }
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static String screen(Activity activity) {
        Dialog dialog = topDialog();
        StringBuilder out = new StringBuilder(dialog == null ? "activity " + activity.getClass().getSimpleName()
                : "dialog " + dialog.getClass().getName());
        describe(root(activity), out);
        return out.toString();
    }

    /** The link TEXT in this view's text, or null. */
    private static ClickableSpan link(View view, String text) {
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : "";
        int at = shown.toString().indexOf(text);
        ClickableSpan[] links = at < 0 || !(shown instanceof Spanned) ? new ClickableSpan[0]
                : ((Spanned) shown).getSpans(at, at + text.length(), ClickableSpan.class);
        return links.length == 0 ? null : links[0];
    }

    /**
     * What `click ID TEXT` taps: the nearest clickable parent of the view inside a view named ID (or
     * that view itself) whose text is TEXT (a list's row takes its tap); else, TEXT a number N, the
     * Nth view named ID where several are (a list's rows), or ID's Nth image without an id.
     */
    private static View target(Activity activity, View view, String text) {
        List<View> named = views(root(activity), v -> v.getId() == view.getId(), new ArrayList<>());
        List<View> found = new ArrayList<>();
        for (View v : named) views(v, w -> w instanceof TextView && ((TextView) w).getText().toString().equals(text), found);
        if (found.isEmpty() && text.matches("\\d+")) {
            return (named.size() > 1 ? named : views(view, v -> v instanceof ImageView && v.getId() == View.NO_ID
                    && v.hasOnClickListeners(), new ArrayList<>())).get(Integer.parseInt(text) - 1);
        }
        if (found.isEmpty()) throw new IllegalArgumentException("no link or view " + text);
        View target = found.get(0);
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        return target.isClickable() ? target : found.get(0);
    }

    /** The views in this view (and itself) that are such, in screen order. */
    private static List<View> views(View view, Predicate<View> such, List<View> found) {
        if (such.test(view)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), such, found);
        }
        return found;
    }

    private static void describe(View view, StringBuilder out) {
        boolean named = view.getId() != View.NO_ID && view.getId() > 0x7f000000;
        boolean platform = view.getId() >>> 24 == 0x01;
        if (named || view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("\n  ").append(platform ? "android:" : "")
                    .append(named || platform ? view.getResources().getResourceEntryName(view.getId()) : "-")
                    .append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
            out.append(view.isShown() ? " shown" : " hidden").append(view.isEnabled() ? "" : " disabled");
        } else if (view instanceof ImageView && view.hasOnClickListeners() && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append("\n  - ImageView ").append(image > 0 ? view.getResources().getResourceEntryName(image) : "")
                    .append(view.isShown() ? " shown" : " hidden");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }
}
