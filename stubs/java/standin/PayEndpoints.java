package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's pay servers: the order server of a logged-in session (under
 * /unionchannel, the payframework's FOREIGN_BASE_URL) and the pay server (under /pay, its
 * PAY_BASE_URL), sharing one order book in memory. Creating an order answers an id computed from
 * the request; a Google receipt is accepted for an unpaid order it created for the same app, user
 * and product (or again for the purchase token that paid one), and refused otherwise. Every reply
 * is {"code":0,"msg":"","data":{...}}, or {"code":N,"msg":"..."} for an error. It prints each order
 * it creates ("pay server: order ID sku SKU amount N").
 */
public final class PayEndpoints {
    static final int BAD_REQUEST = 600001;
    static final int NO_ORDER = 600404;

    private static final class Order {
        final String id;
        final Map<String, String> fields;
        String purchaseToken;

        Order(String id, Map<String, String> fields) {
            this.id = id;
            this.fields = fields;
        }
    }

    private final Map<String, Order> orders = new HashMap<>();

    public PayEndpoints(StandInServer server) {
        server.route("POST", "/unionchannel/order", this::createOrder);
        server.route("POST", "/pay/union_order", this::createOrder);
        server.route("POST", "/unionchannel/order/receipt/googlepay", this::googleReceipt);
        server.route("POST", "/pay/union_order/receipt/googlepay", this::googleReceipt);
    }

    private synchronized StandInServer.Response createOrder(StandInServer.Request request) throws Exception {
        String appId = request.param("appId");
        String skuId = request.param("skuId");
        if (isEmpty(appId) || isEmpty(skuId)) return error(BAD_REQUEST, "appId and skuId are required");
        String id = "U" + Integer.toHexString((appId + "|" + request.param("cpOrderNum") + "|" + skuId + "|"
                + request.param("openid")).hashCode());
        if (orders.putIfAbsent(id, new Order(id, new HashMap<>(request.params))) == null) {
            System.out.println("pay server: order " + id + " sku " + skuId + " amount " + request.param("payMoney"));
        }
        JSONObject data = new JSONObject().put("unionOrderId", id);
        if ("xsolla_store".equals(request.param("payMethod"))) {
            data.put("orderResult", new JSONObject().put("token", "xsolla-" + id));
        }
        return ok(data);
    }

    private synchronized StandInServer.Response googleReceipt(StandInServer.Request request) throws Exception {
        String token = new JSONObject(request.param("receiptData")).optString("token");
        if (isEmpty(token)) return error(BAD_REQUEST, "receiptData has no token");
        for (Order order : orders.values()) {
            if (token.equals(order.purchaseToken)) return ok(new JSONObject().put("unionOrderId", order.id));
        }
        for (Order order : orders.values()) {
            if (order.purchaseToken == null && "googlepay".equals(order.fields.get("payMethod"))
                    && order.fields.get("appId").equals(request.param("appId"))
                    && String.valueOf(order.fields.get("openid")).equals(request.param("openid"))
                    && order.fields.get("skuId").equals(request.param("productId"))) {
                order.purchaseToken = token;
                return ok(new JSONObject().put("unionOrderId", order.id));
            }
        }
        return error(NO_ORDER, "no unpaid order for this receipt");
    }

    private static StandInServer.Response ok(JSONObject data) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("code", 0).put("msg", "").put("data", data).toString());
    }

    private static StandInServer.Response error(int code, String msg) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("code", code).put("msg", msg).toString());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
