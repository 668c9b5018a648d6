package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's account server (login, and the user center's account state): accounts,
 * guests, sessions and the codes it "sends" are kept in memory. Every reply but /keys/v3 and
 * /server/ts goes in the {len, res} envelope that the app's LYSDKLayoutTool.d opens: res is Base64
 * of the body's UTF-8 bytes XOR-ed with this server's key (handed out at /keys/v3), len the body's
 * byte length. The body is {"errno": 200 or an error, "errinfo": text, "data": ...}.
 * The config switches the real-name, minor and bind-phone gates off unless a test or the system
 * property standin.account.config turns them on ({@link #config}); the property standin.account
 * sets each new account's fields (e.g. verify=0,question=First pet?,answer=cat);
 * {@link #failNext} makes a path answer an errno once.
 */
public final class AccountEndpoints {
    /** The last one made, for the tests and the center endpoints. */
    private static volatile AccountEndpoints current;

    public static final class Account {
        public final String uid;
        public String name = "";
        public String password = "";
        public String email = "";
        public String phone = "";
        /** The guest id of a guest account ("" for others). */
        public String guestId = "";
        /** "google", "facebook" … and the provider's user for third-party accounts. */
        public String provider = "";
        public String question = "";
        public String answer = "";
        public String transferCode = "";
        public int verify = 1;
        public int age = 20;
        public int upgraded;
        public long childLeftTime = 3600;
        public long guestLeftTime = 3600;
        public String realName = "";
        public String idCard = "";
        /** Balance in cents. */
        public long money;
        /** Its logins, oldest first: {"deviceName", "loginTime"}. */
        public final JsonArray devices = new JsonArray();
        /** Its orders: {"outTradeNo", "productName", "amount", "status", "createTime", "finishTime", "payMethod"}. */
        public final JsonArray orders = new JsonArray();
        /** The third-party channels linked to it. */
        public final List<String> links = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }

        public boolean isGuest() {
            return !guestId.isEmpty() && upgraded == 0;
        }
    }

    /** The switches of /v2/config's common_config; a test or standin.account.config may change them. */
    public final Map<String, Object> config = new HashMap<>();
    /** The texts of /dict/client per language ("zh", "zh_tw", "jp", "en"), and their version. */
    public final Map<String, Map<String, String>> dictionary = new HashMap<>();
    public int dictionaryVersion = 1;
    private final byte[] key = new byte[16];
    final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> failures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;

    public AccountEndpoints(StandInServer server) {
        random.nextBytes(key);
        config.put("force_realname", 0);
        config.put("time_limit_minor", 0);
        config.put("need_bind_phone", 0);
        config.put("time_limit_guest", 0);
        config.put("guest_login", 1);
        config.put("guest_pay", 1);
        config.put("config_register_type", 2);
        config.put("channel_login_config", List.of("google", "facebook"));
        StandInServer.setting("standin.account.config").forEach((k, v) -> config.put(k, Integer.valueOf(v)));
        dictionary.put("en", new HashMap<>(Map.of(
                "SDK_POPUP_ADDICTION_UNDERAGE_TIPS", "Your play time for today is used up.",
                "SDK_POPUP_ADDICTION_UNDERAGE_BAN", "Minors can't play at this hour.")));
        current = this;

        server.route("GET", "/keys/v3", r -> Response.json(obj("len", String.valueOf(key.length),
                "res", Base64.getEncoder().encodeToString(key)).toString()));
        server.route("GET", "/server/ts", r -> Response.json(body(200, "ok",
                obj("time", System.currentTimeMillis() / 1000)).toString()));
        server.route("GET", "/v2/config", r -> reply(r, this::config));
        server.route("POST", "/v2/oauth/token", r -> reply(r, this::token));
        server.route("POST", "/v2/oauth/session", r -> reply(r, q -> login(session(q))));
        server.route("GET", "/Oauth/User/detail", r -> reply(r, q -> detail(session(q))));
        // codes sent to an e-mail or phone, and their checks; registering and upgrading first ask
        // for the code in a picture (verifyToken is the picture's key)
        server.route("POST", "/account/code/img", r -> reply(r, q -> picture()));
        for (String path : new String[]{"/v2/register/email-code", "/v2/account/guest/email-code"}) {
            server.route("POST", path, r -> reply(r, q -> {
                check(q.param("verifyToken"), q.param("verifyCode"));
                return send(q.param("email"));
            }));
        }
        server.route("POST", "/api/sendMailCode", r -> reply(r, q -> send(q.param("email"))));
        server.route("POST", "/V201601/Sms/resetpwd", r -> reply(r, q -> send(q.param("mobile"))));
        server.route("POST", "/V201601/Sms/login", r -> reply(r, q -> send(q.param("mobile"))));
        server.route("GET", "/api/oauth/sms_code_send", r -> reply(r, q -> send(q.param("phone"))));
        server.route("POST", "/account/code/sms", r -> reply(r, q -> send(q.param("phone"))));
        for (String path : new String[]{"/api/verifyRegisterMailCode", "/api/verifyMailCode", "/v2/account/guest/email-code/check"}) {
            server.route("POST", path, r -> reply(r, q -> check(q.param("email"), q.param("code"))));
        }
        server.route("POST", "/V201601/Sms/resetpwdCodeCheck", r -> reply(r, q -> check(q.param("mobile"), q.param("code"))));
        // registration
        server.route("POST", "/api/verifyUsername", r -> reply(r, q -> find(q.param("username")) == null ? ""
                : fail(409, "This account already exists")));
        server.route("POST", "/register/email", r -> reply(r, this::registerEmail));
        // forget password: by e-mail code, by phone code, by security question
        server.route("POST", "/api/resetpwdByEmail", r -> reply(r, q -> reset(q.param("email"), q.param("code"), q.param("password"))));
        server.route("POST", "/V201601/User/resetpwd", r -> reply(r, q -> reset(q.param("mobile"), q.param("code"), q.param("password"))));
        server.route("POST", "/api/getQuestionByUsername", r -> reply(r, q -> question(q).question));
        server.route("POST", "/api/verifyQuestionAnswer", r -> reply(r, q -> answered(q) ? "" : fail(403, "Wrong answer")));
        server.route("POST", "/api/resetpwdByquestion", r -> reply(r, q -> {
            if (!answered(q)) return fail(403, "Wrong answer");
            question(q).password = q.param("password");
            return "";
        }));
        // real name
        server.route("PATCH", "/nppa/authentication/check", r -> reply(r, this::realName));
        server.route("GET", "/nppa/authentication/query", r -> reply(r, q -> obj("verify", session(q).verify)));
        // play time of minors and guests
        server.route("POST", "/account/remain/play", r -> reply(r, q -> childTime(session(q))));
        server.route("POST", "/account/sync/play", r -> reply(r, q -> obj("leftTime", session(q).childLeftTime = num(q, "leftTime"))));
        server.route("POST", "/account/remain/play/guest", r -> reply(r, q -> {
            Account a = session(q);
            return obj("leftTime", a.guestLeftTime, "tipsTime", 600, "syncTime", 10);
        }));
        server.route("POST", "/account/sync/play/guest", r -> reply(r, q -> obj("leftTime", session(q).guestLeftTime = num(q, "leftTime"))));
        // the server's texts, when the app's version is older; the idle report of an ended session is told to leave
        server.route("POST", "/dict/client", r -> reply(r, q -> num(q, "version") >= dictionaryVersion
                ? obj("version", dictionaryVersion) : obj("version", dictionaryVersion, "zh", dictionary.get("zh"),
                "zh_tw", dictionary.get("zh_tw"), "jp", dictionary.get("jp"), "en", dictionary.get("en"))));
        server.route("PATCH", "/nppa/idle", r -> reply(r, q -> accountOf(q.param("accessToken")) == null
                ? fail(701, "Your session has ended") : ""));
        // guest upgrade and phone binding
        server.route("PATCH", "/account/guest/email", r -> reply(r, this::upgradeGuest));
        server.route("POST", "/account/phone", r -> reply(r, q -> bindPhone(q, session(q))));
        server.route("GET", "/api/user/bindPhone", r -> reply(r, q -> bindPhone(q, session(q))));
    }

    public static AccountEndpoints current() {
        return current;
    }

    /** Adds an account that logs in with name (or its e-mail) and password. */
    public synchronized Account register(String name, String password) {
        Account account = new Account(String.valueOf(nextUid++));
        account.name = name;
        account.password = password;
        if (name.contains("@")) account.email = name;
        StandInServer.setFields(account, "standin.account");
        accounts.add(account);
        return account;
    }

    /** The account with this name, e-mail, phone or uid, or null. */
    public synchronized Account find(String principal) {
        if (principal == null || principal.isEmpty()) return null;
        for (Account a : accounts) {
            if (principal.equals(a.name) || principal.equals(a.email) || principal.equals(a.phone) || principal.equals(a.uid)) return a;
        }
        return null;
    }

    /** The account an access token or app session belongs to, or null. */
    public synchronized Account accountOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Ends every session of the account (its tokens stop working). */
    public synchronized void endSessions(Account account) {
        sessions.values().removeIf(a -> a == account);
    }

    /** The last code sent to this e-mail or phone (what its owner would read), or null. */
    public synchronized String codeSentTo(String target) {
        return codes.get(target);
    }

    /** The next request to path answers errno with errinfo, whatever it asks. */
    public synchronized void failNext(String path, int errno, String errinfo) {
        failures.put(path, body(errno, errinfo, null));
    }

    /** An enveloped reply, for the endpoints of the same server kept in other classes. */
    public Response envelope(int errno, String errinfo, Object data) {
        byte[] plain = body(errno, errinfo, data).toString().getBytes(StandardCharsets.UTF_8);
        byte[] coded = plain.clone();
        for (int i = 0; i < coded.length; i++) coded[i] ^= key[i % key.length];
        return Response.json(obj("len", String.valueOf(plain.length), "res", Base64.getEncoder().encodeToString(coded)).toString());
    }

    // ---------------------------------------------------------------------------------------------

    interface Answer {
        Object answer(Request request);
    }

    /** An errno other than 200: the reply's errno and errinfo. */
    static final class Failure extends RuntimeException {
        final int errno;

        Failure(int errno, String errinfo) {
            super(errinfo);
            this.errno = errno;
        }
    }

    static <T> T fail(int errno, String errinfo) {
        throw new Failure(errno, errinfo);
    }

    synchronized Response reply(Request request, Answer answer) {
        JsonObject failure = failures.remove(request.path);
        if (failure != null) {
            return envelope(failure.get("errno").getAsInt(), failure.get("errinfo").getAsString(), null);
        }
        try {
            return envelope(200, "ok", answer.answer(request));
        } catch (Failure f) {
            return envelope(f.errno, f.getMessage(), null);
        }
    }

    private Object config(Request request) {
        return obj("server_time", System.currentTimeMillis() / 1000, "area", "overseas", "mainland_ip", false,
                "common_config", new Gson().toJsonTree(config), "wx_config", obj("wx_appid", "", "wx_pay", 0),
                "activationMethod", obj("activationMethodCode", 0));
    }

    private Object token(Request q) {
        String type = q.param("type");
        String principal = q.param("principal");
        String identity = q.param("identity");
        Account account;
        switch (type == null ? "" : type) {
            case "user":
            case "email":
                account = find(principal);
                if (account == null || account.isGuest()) fail(404, "This account does not exist");
                if (!account.password.equals(identity)) fail(401, "Incorrect account or password");
                break;
            case "guest":
                if (principal == null || principal.isEmpty()) fail(400, "No guest id");
                account = accounts.stream().filter(a -> a.guestId.equals(principal)).findFirst().orElse(null);
                if (account == null) {
                    account = register("", "");
                    account.guestId = principal;
                }
                break;
            case "phone":
                // an SMS code; a new phone gets an account when autoRegister asks for one
                check(principal, identity);
                account = find(principal);
                if (account == null && "true".equals(q.param("autoRegister"))) {
                    account = register("", "");
                    account.phone = principal;
                }
                if (account == null) fail(404, "This account does not exist");
                break;
            case "TRANSFER_CODE":
                account = find(principal);
                String code = identity == null ? "" : identity.split("#")[0];
                if (account == null || account.transferCode.isEmpty() || !account.transferCode.equals(code)) {
                    fail(401, "Incorrect ID or transfer code");
                }
                break;
            default:
                // a provider's token: its account is found or made for the token's user
                String user = providerUser(identity);
                if (user.isEmpty()) fail(401, "Sign-in failed");
                String provider = type + ":" + user;
                account = accounts.stream().filter(a -> a.provider.equals(provider)).findFirst().orElse(null);
                if (account == null) {
                    account = register("", "");
                    account.provider = provider;
                }
        }
        account.devices.add(obj("deviceName", String.valueOf(q.header("User-Agent")), "loginTime", System.currentTimeMillis() / 1000));
        return login(account);
    }

    private Object login(Account account) {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(accessToken, account);
        sessions.put(session, account);
        return obj("access_token", accessToken, "app_session", session);
    }

    Account session(Request q) {
        String token = q.param("access_token");
        if (token == null) token = q.param("accessToken");
        Account account = accountOf(token);
        return account != null ? account : fail(303, "Your login has expired, please log in again");
    }

    private Object detail(Account a) {
        return obj("uid", a.uid, "id", a.guestId.isEmpty() ? a.uid : a.guestId, "name", a.name, "phone", a.phone,
                "email", a.email, "verify", a.verify, "age", a.age, "is_upgrade", a.upgraded,
                "is_email_band", a.email.isEmpty() ? 0 : 1);
    }

    /** Sends a new code to this e-mail or phone (it is kept as the last one sent there). */
    public synchronized String sendCode(String target) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(target, code);
        // the e-mail or SMS that carries it, for a player at the start command
        System.out.println("account server: code " + code + " sent to " + target);
        return code;
    }

    /** Whether code is the last one sent to this e-mail or phone. */
    public synchronized boolean codeMatches(String target, String code) {
        return code != null && code.equals(codes.get(target));
    }

    private Object send(String target) {
        if (target == null || target.isEmpty()) fail(400, "No e-mail or phone");
        sendCode(target);
        return "";
    }

    /** A picture of a new 4-digit code (PNG, Base64) under a new key; the code is kept for the key. */
    private Object picture() {
        String key = UUID.randomUUID().toString();
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(key, code);
        System.out.println("account server: picture shows " + code);
        return obj("key", key, "image", Base64.getEncoder().encodeToString(png(code)));
    }

    /** Digits 3x5, each row 3 bits. */
    private static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The text's digits, black on white, 4 pixels a dot, as a greyscale PNG. */
    private static byte[] png(String text) {
        int scale = 4, w = (text.length() * 4 + 1) * scale, h = 7 * scale;
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1, cy = y / scale - 1, digit = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && digit < text.length() && col < 3
                        && (DIGITS[text.charAt(digit) - '0'][cy] >> (2 - col) & 1) == 1;
                raw.write(on ? 0 : 255);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0).array());
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private Object check(String target, String code) {
        if (!codeMatches(target, code)) fail(402, "Wrong verification code");
        return "";
    }

    private Object registerEmail(Request q) {
        String email = q.param("email");
        check(email, q.param("code"));
        if (find(email) != null) fail(409, "This account already exists");
        register(email, q.param("password"));
        return "";
    }

    private Object reset(String target, String code, String password) {
        check(target, code);
        Account account = find(target);
        if (account == null) fail(404, "This account does not exist");
        account.password = password;
        return "";
    }

    private Account question(Request q) {
        Account account = find(q.param("username"));
        if (account == null || account.question.isEmpty()) fail(404, "No security question for this account");
        return account;
    }

    private boolean answered(Request q) {
        return question(q).answer.equals(q.param("answer"));
    }

    private Object realName(Request q) {
        Account account = session(q);
        String card = q.param("idCard");
        String name = q.param("realName");
        if (card == null || card.length() < 15 || name == null || name.isEmpty()) fail(400, "Invalid ID");
        account.verify = 1;
        account.realName = name;
        account.idCard = card;
        // an 18-digit ID carries the birth date at 7-14 (yyyymmdd)
        if (card.length() == 18 && card.substring(6, 14).matches("\\d{8}")) {
            LocalDate birth = LocalDate.of(Integer.parseInt(card.substring(6, 10)),
                    Integer.parseInt(card.substring(10, 12)), Integer.parseInt(card.substring(12, 14)));
            account.age = java.time.Period.between(birth, LocalDate.now()).getYears();
        }
        return obj("verify", 1);
    }

    private Object childTime(Account a) {
        return obj("leftTime", a.childLeftTime, "tipsTime", 600, "syncTime", 10, "nightTime", 22, "morningTime", 8,
                "is_holiday", 0, "clacTime", a.childLeftTime, "hasTips", false);
    }

    private Object upgradeGuest(Request q) {
        Account account = session(q);
        String email = q.param("email");
        check(email, q.param("code"));
        if (!account.isGuest()) fail(409, "Not a guest account");
        if (find(email) != null) fail(409, "This account already exists");
        account.name = email;
        account.email = email;
        account.password = q.param("password");
        account.upgraded = 1;
        return login(account);
    }

    private Object bindPhone(Request q, Account account) {
        String phone = q.param("phone");
        check(phone, q.param("code"));
        account.phone = phone;
        // a guest upgrading by phone signs its new password
        String sign = q.param("sign");
        if (sign != null && account.isGuest() && sign.startsWith("{")) {
            account.name = phone;
            account.password = JsonParser.parseString(sign).getAsJsonObject().get("password").getAsString();
            account.upgraded = 1;
        }
        return login(account);
    }

    private static long num(Request q, String name) {
        try {
            return Long.parseLong(q.param(name));
        } catch (RuntimeException e) {
            return fail(400, "Bad " + name);
        }
    }

    /** The user a provider's identity names: its "token" when it is JSON, else the text itself. */
    private static String providerUser(String identity) {
        if (identity == null || identity.isEmpty()) return "";
        try {
            JsonElement parsed = JsonParser.parseString(identity);
            if (parsed.isJsonObject() && parsed.getAsJsonObject().has("token")) {
                return parsed.getAsJsonObject().get("token").getAsString();
            }
        } catch (RuntimeException ignored) {
            // a plain token
        }
        return identity;
    }

    private static JsonObject body(int errno, String errinfo, Object data) {
        return obj("errno", errno, "errinfo", errinfo, "data", data);
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            object.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return object;
    }
}
