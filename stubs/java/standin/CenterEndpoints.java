package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.StandInServer.Request;

import static standin.AccountEndpoints.fail;
import static standin.AccountEndpoints.obj;

/**
 * Stand-in for the user-center endpoints of the maker's account server (/account-center/…, the
 * e-mail's code and binding, the unbinding of a phone, /device/list, /channel/link and /links). They
 * answer in the account server's {len, res} envelope from the accounts that {@link AccountEndpoints}
 * keeps, so a bound e-mail shows once it was bound and a changed password is the one that logs in.
 * The phone's code and binding (POST /account/code/sms, /account/phone) are AccountEndpoints' own.
 */
public final class CenterEndpoints {
    private final AccountEndpoints accounts = AccountEndpoints.current();

    public CenterEndpoints(StandInServer server) {
        route(server, "GET", "/account-center/home", (q, a) -> obj("money", String.valueOf(a.money)));
        route(server, "GET", "/account-center/security-home", (q, a) ->
                obj("bindEmail", a.email.isEmpty() ? 0 : 1, "bindMobile", a.phone.isEmpty() ? 0 : 1));
        route(server, "GET", "/account-center/email", (q, a) -> a.email);
        route(server, "GET", "/account-center/mobile", (q, a) -> a.phone);
        route(server, "GET", "/account-center/real-name", (q, a) ->
                obj("verify", a.realName.isEmpty() ? 0 : a.verify, "realname", a.realName, "idcard", a.idCard));
        route(server, "GET", "/account-center/is-password-reset", (q, a) ->
                a.name.isEmpty() ? fail(1103, "Set a user name first") : "");
        route(server, "POST", "/account-center/verification-password", (q, a) ->
                a.password.equals(q.param("password")) ? "" : fail(401, "Incorrect password"));
        route(server, "POST", "/account-center/password", (q, a) -> {
            String password = q.param("password");
            if (password == null || password.length() < 6 || password.length() > 16) fail(400, "Invalid password");
            a.password = password;
            return "";
        });
        route(server, "GET", "/account-center/orders", (q, a) -> a.orders);
        // asked without a token: the order is found by its number
        server.route("GET", "/account-center/orders/{outTradeNo}", r -> accounts.reply(r, q -> {
            for (AccountEndpoints.Account a : accounts.accounts) {
                for (int i = 0; i < a.orders.size(); i++) {
                    JsonObject order = a.orders.get(i).getAsJsonObject();
                    if (order.get("outTradeNo").getAsString().equals(q.param("outTradeNo"))) return order;
                }
            }
            return fail(404, "No such order");
        }));
        route(server, "POST", "/account/code/email", (q, a) -> {
            String email = q.param("email");
            if ("UNBIND_EMAIL".equals(q.param("purpose")) ? !a.email.equals(email) : taken(email, a)) {
                fail(409, "This e-mail can't be used here");
            }
            accounts.sendCode(email);
            return "";
        });
        route(server, "POST", "/account/email", (q, a) -> {
            String email = q.param("email");
            check(email, q.param("code"));
            if (taken(email, a)) fail(409, "This e-mail can't be used here");
            a.email = email;
            return "";
        });
        route(server, "DELETE", "/account/code/email", (q, a) -> {
            check(q.param("email"), q.param("code"));
            if (!a.email.equals(q.param("email"))) fail(409, "This e-mail is not bound");
            a.email = "";
            return "";
        });
        // asked without a token: the phone names the account
        server.route("DELETE", "/account/code/sms", r -> accounts.reply(r, q -> {
            check(q.param("phone"), q.param("code"));
            AccountEndpoints.Account a = accounts.find(q.param("phone"));
            if (a == null || !a.phone.equals(q.param("phone"))) fail(409, "This phone is not bound");
            a.phone = "";
            return "";
        }));
        route(server, "GET", "/device/list", (q, a) -> {
            JsonArray newest = new JsonArray();
            int limit = Math.min(a.devices.size(), Integer.parseInt(q.param("limit")));
            for (int i = 0; i < limit; i++) newest.add(a.devices.get(a.devices.size() - 1 - i));
            return newest;
        });
        route(server, "GET", "/channel/links", (q, a) -> a.links);
        route(server, "POST", "/channel/link", (q, a) -> {
            String channel = q.param("channel");
            if (channel == null || channel.isEmpty() || q.param("identity") == null) fail(400, "Nothing to link");
            if (!a.links.contains(channel)) a.links.add(channel);
            return "";
        });
    }

    private interface AccountAnswer {
        Object answer(Request request, AccountEndpoints.Account account);
    }

    /** An endpoint of the signed-in account (accessToken or access_token). */
    private void route(StandInServer server, String method, String path, AccountAnswer answer) {
        server.route(method, path, r -> accounts.reply(r, q -> answer.answer(q, accounts.session(q))));
    }

    private void check(String target, String code) {
        if (!accounts.codeMatches(target, code)) fail(402, "Wrong verification code");
    }

    /** Whether the e-mail is empty or another account's. */
    private boolean taken(String email, AccountEndpoints.Account account) {
        AccountEndpoints.Account owner = accounts.find(email);
        return email == null || email.isEmpty() || owner != null && owner != account;
    }
}
