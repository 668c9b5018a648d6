/*
 * Registers five routes on the given StandInServer in the constructor and keeps the last instance
 * built in a static field, which current() returns. A client first posts to the token route, then
 * sends the issued token as its Authorization header to config, sync and activate; expired or
 * unknown tokens get the unauthorized reply. Those handlers, like events() and activated(), lock
 * on the instance because they share the token, batch and activation collections; region reads
 * none of them. events() flattens the stored batches and writes each batch's appId into the stored
 * event objects themselves.
 */
package standin;

import com.weltazo.tool.CryptoKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the data SDK's servers: the ingest server (https://ingest.analytics.example) and the
 * activation host (https://reports.example). It knows the app's key pair (the one GameActivity
 * inits with) and gives a token for a request signed with it (HMAC-SHA256 of "AK,appId,signTime"
 * with the secret key, lowercase hex); the other calls need that token as Authorization. It keeps
 * every batch that /sync/data receives, decoded by its encoding (0 JSON, 1 Base64, 2 AES with the
 * SDK's CryptoKeys then Base64), prints a line for each, and the app ids activated. Replies are
 * {"code":0,"data":{...}} or {"code":N,"msg":"..."}.
 */
public final class IngestEndpoints {
    static final int BAD_REQUEST = 400;
    static final int UNAUTHORIZED = 401;
    private static final long TOKEN_SECONDS = 7200;

    private static IngestEndpoints current;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<JSONObject> batches = new ArrayList<>();
    private final Set<String> activated = new HashSet<>();

    public IngestEndpoints(StandInServer server) {
        secrets.put("YOUR_APP_KEY", "YOUR_APP_SECRET");
        server.route("POST", "/iam/credential/token", this::token);
        server.route("GET", "/server/config", this::config);
        server.route("GET", "/ip2region", this::region);
        server.route("POST", "/sync/data", this::sync);
        server.route("GET", "/api/v1/report/startup", this::activate);
        current = this;
    }

    /** The ingest server of the stand-in server started last. */
    public static IngestEndpoints current() {
        return current;
    }

    /** Every event received so far, in order, each with its batch's "appId". */
    public synchronized List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject batch : batches) {
            JSONArray data = batch.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                events.add(data.getJSONObject(i).put("appId", batch.optString("appId")));
            }
        }
        return events;
    }

    public synchronized boolean activated(String appId) {
        return activated.contains(appId);
    }

    private synchronized StandInServer.Response token(StandInServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String accessKey = body.optString("access_key");
        String secret = secrets.get(accessKey);
        if (secret == null) return error(UNAUTHORIZED, "unknown access key");
        String signed = accessKey + "," + body.optString("app_id") + "," + body.optString("sign_time");
        if (!hmacSha256(signed, secret).equals(body.optString("signature"))) return error(UNAUTHORIZED, "bad signature");
        String token = UUID.randomUUID().toString();
        long now = System.currentTimeMillis() / 1000;
        tokens.put(token, now + TOKEN_SECONDS);
        return ok(new JSONObject().put("access_token", token).put("access_expire", now + TOKEN_SECONDS)
                .put("refresh_after", now + TOKEN_SECONDS / 2).put("company", "").put("project", body.optString("app_id")));
    }

    private synchronized boolean authorized(StandInServer.Request request) {
        Long expiry = tokens.get(String.valueOf(request.header("Authorization")));
        return expiry != null && expiry > System.currentTimeMillis() / 1000;
    }

    private synchronized StandInServer.Response config(StandInServer.Request request) throws Exception {
        if (!authorized(request)) return error(UNAUTHORIZED, "invalid token");
        return ok(new JSONObject().put("server_time", System.currentTimeMillis()).put("session_id", UUID.randomUUID().toString()));
    }

    /** The caller's region by its address: this stand-in knows only the reserved ranges. */
    private StandInServer.Response region(StandInServer.Request request) throws Exception {
        InetAddress address = InetAddress.getByName(request.address);
        boolean loopback = address.isLoopbackAddress();
        boolean reserved = loopback || address.isSiteLocalAddress() || address.isLinkLocalAddress();
        String place = loopback ? "Loopback" : reserved ? "Private network" : "unknown";
        return ok(new JSONObject().put("country", reserved ? "Reserved" : "unknown").put("province", place)
                .put("city", place).put("IP", request.address).put("country_code", reserved ? "ZZ" : "unknown"));
    }

    private synchronized StandInServer.Response sync(StandInServer.Request request) throws Exception {
        if (!authorized(request)) return error(UNAUTHORIZED, "invalid token");
        JSONObject batch;
        try {
            batch = new JSONObject(decode(request.param("data"), request.param("encoding")));
        } catch (Exception e) {
            return error(BAD_REQUEST, "undecodable data: " + e);
        }
        batches.add(batch);
        JSONArray data = batch.optJSONArray("data");
        StringBuilder line = new StringBuilder("ingest: " + batch.optString("appId") + " encoding " + request.param("encoding") + ":");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject event = data.getJSONObject(i);
            line.append(' ').append(event.optString("event")).append('#').append(event.optInt("tick"));
        }
        System.out.println(line);
        return ok(null);
    }

    private synchronized StandInServer.Response activate(StandInServer.Request request) throws Exception {
        if (!authorized(request)) return error(UNAUTHORIZED, "invalid token");
        if (request.param("appId") == null) return error(BAD_REQUEST, "appId is required");
        activated.add(request.param("appId"));
        return ok(null);
    }

    private static String decode(String data, String encoding) throws Exception {
        if ("0".equals(encoding)) return data;
        byte[] bytes = Base64.getDecoder().decode(data);
        if ("2".equals(encoding)) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoKeys.getSecretKey().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(CryptoKeys.getIv().getBytes(StandardCharsets.UTF_8)));
            bytes = cipher.doFinal(bytes);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String hmacSha256(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static StandInServer.Response ok(JSONObject data) throws Exception {
        JSONObject reply = new JSONObject().put("code", 0);
        return StandInServer.Response.json((data == null ? reply : reply.put("data", data)).toString());
    }

    private static StandInServer.Response error(int code, String msg) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("code", code).put("msg", msg).toString());
    }
}
