package standin;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the maker's union channel server (openapi.gamesdk.example/unionchannel): the login
 * chain after a channel's own login and the checks it turns on. /config/init answers the checks
 * set here (all off unless a test turns them on); /auth gives the channel's login a player (openid:
 * the account its login session belongs to, see AccountEndpoints) and a new session; /auth/info
 * and the /addiction endpoints answer for that session: whether its player is verified, the play time left today (kept per
 * player) and the hours of play, a real-name form (an ID number of 18 characters holding the birth
 * date, checked when next asked) and a birth date. Replies are flat JSON; the real-name ones are
 * {"code":N,"data":{...}}. An unknown session or missing value is an HTTP error whose body says why.
 * At the start the system property standin.union ("field=value,...", e.g. verifyLimitLevel=1) sets the checks.
 */
public final class UnionEndpoints {
    private static final String BASE = "/unionchannel";
    private static UnionEndpoints current;

    /** What /config/init answers: 0 turns a check off. */
    public int durationLimitLevel;
    public int verifyLimitLevel;
    public int verifyMode;
    /** A limited player's play time a day, the countdown's step and when to hint, in seconds. */
    public int dailySeconds = 3600;
    public int interval = 60;
    public int tips = 300;
    /** The hours of play ("HH:mm"); empty for any hour. */
    public String beginTime = "";
    public String endTime = "";

    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> remain = new HashMap<>();
    private final Map<String, Boolean> adults = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private final Map<String, Integer> failures = new HashMap<>();

    public UnionEndpoints(StandInServer server) {
        current = this;
        StandInServer.setFields(this, "standin.union");
        route(server, "POST", "/config/init", this::config);
        route(server, "POST", "/auth", this::auth);
        route(server, "GET", "/auth/info", r -> json("verify", adults.containsKey(player(r)),
                "addictionStatus", status(player(r))));
        route(server, "GET", "/addiction/duration", this::duration);
        route(server, "POST", "/addiction/duration", this::keepDuration);
        route(server, "POST", "/addiction/verify", this::realName);
        route(server, "GET", "/addiction/verify", this::verified);
        route(server, "POST", "/addiction/birth", this::birth);
    }

    private void route(StandInServer server, String method, String path, StandInServer.Handler handler) {
        server.route(method, BASE + path, r -> {
            try {
                Integer status = takeFailure(path);
                if (status != null) throw new Failure(status, "server error");
                return handler.handle(r);
            } catch (Failure e) {
                return new StandInServer.Response(e.status, e.getMessage(), "text/plain; charset=utf-8");
            }
        });
    }

    /** The next request to the path (e.g. "/auth") answers this HTTP status, as a failing server does. */
    public synchronized void failNext(String path, int status) {
        failures.put(path, status);
    }

    private synchronized Integer takeFailure(String path) {
        return failures.remove(path);
    }

    /** The union server of the last StandInServer.start(). */
    public static UnionEndpoints current() {
        return current;
    }

    private StandInServer.Response config(StandInServer.Request r) throws Exception {
        required(r, "appId");
        return json("payWeixinAppId", "", "durationLimitLevel", durationLimitLevel,
                "verifyLimitLevel", verifyLimitLevel, "verifyMode", verifyMode);
    }

    private synchronized StandInServer.Response auth(StandInServer.Request r) throws Exception {
        required(r, "appId");
        required(r, "channel");
        AccountEndpoints accounts = AccountEndpoints.current();
        AccountEndpoints.Account account = accounts == null ? null : accounts.accountOf(required(r, "channelAuthInfo"));
        if (account == null) throw new Failure(401, "the channel login is not valid");
        String session = UUID.randomUUID().toString();
        sessions.put(session, "O" + account.uid);
        return json("session", session, "openid", "O" + account.uid, "channelUid", account.uid);
    }

    private synchronized StandInServer.Response duration(StandInServer.Request r) throws Exception {
        String openId = player(r);
        return json("remain", remain.getOrDefault(openId, dailySeconds), "serverTime", System.currentTimeMillis() / 1000,
                "interval", interval, "tips", tips, "beginTime", beginTime, "endTime", endTime);
    }

    private synchronized StandInServer.Response keepDuration(StandInServer.Request r) throws Exception {
        remain.put(player(r), Integer.parseInt(required(r, "remain")));
        return json();
    }

    /** A well-formed form is checked when next asked (500204 until then); a wrong one is 500201. */
    private synchronized StandInServer.Response realName(StandInServer.Request r) throws Exception {
        String openId = player(r);
        String idCard = required(r, "idCard");
        Calendar birth = idCard.length() == 18 && !required(r, "name").isEmpty()
                ? date(idCard.substring(6, 14), "yyyyMMdd") : null;
        if (birth == null) return verify(500201, openId);
        adults.put(openId, isAdult(birth));
        pending.add(openId);
        return verify(500204, openId);
    }

    private synchronized StandInServer.Response verified(StandInServer.Request r) throws Exception {
        String openId = player(r);
        pending.remove(openId);
        return verify(adults.containsKey(openId) ? 0 : 500201, openId);
    }

    private synchronized StandInServer.Response birth(StandInServer.Request r) throws Exception {
        String openId = player(r);
        Calendar birth = date(required(r, "birth"), "yyyy-MM-dd");
        if (birth != null) adults.put(openId, isAdult(birth));
        return json("verify", birth != null);
    }

    private StandInServer.Response verify(int code, String openId) throws Exception {
        JSONObject data = new JSONObject().put("addictionStatus", status(openId));
        return StandInServer.Response.json(new JSONObject().put("code", code).put("data", data).toString());
    }

    /** 1 for a verified adult, whom no check limits; 0 for a player under the checks. */
    private int status(String openId) {
        return Boolean.TRUE.equals(adults.get(openId)) && !pending.contains(openId) ? 1 : 0;
    }

    private synchronized String player(StandInServer.Request r) throws Failure {
        String openId = sessions.get(required(r, "session"));
        if (openId == null) throw new Failure(401, "unknown session");
        return openId;
    }

    private static String required(StandInServer.Request r, String name) throws Failure {
        String value = r.param(name);
        if (value == null || value.isEmpty()) throw new Failure(400, name + " is missing");
        return value;
    }

    private static Calendar date(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(format.parse(text));
            return date.before(Calendar.getInstance()) ? date : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isAdult(Calendar birth) {
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        return !birth.after(adult);
    }

    private static StandInServer.Response json(Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
        return StandInServer.Response.json(json.toString());
    }

    /** An answer other than 2xx. */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
