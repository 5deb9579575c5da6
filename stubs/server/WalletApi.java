/*
 * Stand-in for the app's backend (which can't be had): the wallet. Transactions (paged),
 * packages, payment gateways, and payment orders for JazzCash, Easypaisa, card and bank transfer.
 * This is a billing stand-in: every order stays UNPAID; only a test's own call to
 * BackendServer.markPaid sets one paid.
 */
package server;

import server.BackendServer.ApiError;
import server.BackendServer.Reply;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.Views.o;

class WalletApi {
    private static final String MERCHANT = "MC00000", STORE_ID = "10000", HASH_KEY = "standin-salt";
    private final BackendServer server;
    private final Store s;

    WalletApi(BackendServer server) {
        this.server = server;
        this.s = server.store;
    }

    void register() {
        server.on("GET", "/api/wallet/transactions", r -> {
            Store.User u = r.user();
            List<Store.Txn> mine = new ArrayList<>();
            for (Store.Txn t : s.txns) if (t.userId.equals(u.id)) mine.add(0, t);
            int size = s.setting("pageSize", 10), page = Math.max(1, r.num("page", 1)), from = (page - 1) * size;
            List<Object> list = new ArrayList<>();
            for (int i = from; i < Math.min(mine.size(), from + size); i++) list.add(Views.txn(mine.get(i)));
            return Reply.ok(o("transactions", list, "page", page, "totalPages", (mine.size() + size - 1) / size,
                    "count", mine.size(), "limit", size), "");
        });

        server.on("GET", "/api/packages", r -> {
            r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Pack p : s.seed.packages) list.add(o("id", p.id, "name", p.name, "amount", p.amount, "passes", p.passes));
            return Reply.ok(list, "");
        });

        server.on("GET", "/api/paymentGateways", r -> {
            r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Gateway g : s.seed.paymentGateways) list.add(o("id", g.id, "name", g.name));
            return Reply.ok(list, "");
        });

        server.on("GET", "/api/payments/jazzcash/{packageId}", r -> {
            Store.User u = r.user();
            Store.Order order = order(u, pack(r.p("packageId")), "jazzcash");
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            LocalDateTime now = LocalDateTime.now();
            Map<String, String> pp = new TreeMap<>();
            pp.put("Amount", String.valueOf(order.amount * 100));
            pp.put("BillReference", "bill" + order.id);
            pp.put("Description", "Wallet top-up for " + u.fullName);
            pp.put("DiscountedAmount", "");
            pp.put("DiscountedBank", "");
            pp.put("Language", "EN");
            pp.put("MerchantID", MERCHANT);
            pp.put("Password", "standin");
            pp.put("ReturnURL", server.getBaseUrl() + "api/payments/pay/" + order.id);
            pp.put("SubMerchantID", "");
            pp.put("TxnCurrency", "PKR");
            pp.put("TxnDateTime", now.format(f));
            pp.put("TxnExpiryDateTime", now.plusDays(1).format(f));
            pp.put("TxnRefNumber", order.id);
            pp.put("TxnType", "MWALLET");
            pp.put("Version", "1.1");
            for (int i = 1; i <= 5; i++) pp.put("ppmpf_" + i, i == 1 ? u.contact : "");
            Map<String, Object> data = new TreeMap<>(pp);
            data.put("Securehash", hmac(pp));
            data.put("HashKey", HASH_KEY);
            data.put("PostURL", server.getBaseUrl() + "api/payments/jazzcash/post");
            return Reply.ok(data, "");
        });

        // the payment page the app's web view posts the JazzCash form to; its form takes the
        // browser back to the posted return URL with the order's result, as the gateway does
        server.on("POST", "/api/payments/jazzcash/post", r -> {
            String ref = r.f("pp_TxnRefNo") != null ? r.f("pp_TxnRefNo") : r.f("TxnRefNumber");
            Store.Order o = s.orders.get(ref == null ? "" : ref);
            String page = page(o), back = r.f("pp_ReturnURL");
            if (o != null && back != null)
                page = page.replace("</body>", "<form method=\"post\" action=\"" + back.replace("&", "&amp;").replace("\"", "&quot;") + "\">"
                        + "<input type=\"hidden\" name=\"pp_TxnRefNo\" value=\"" + o.id + "\">"
                        + "<input type=\"hidden\" name=\"pp_ResponseMessage\" value=\"" + o.status + "\">"
                        + "<button type=\"submit\">Back to the app</button></form></body>");
            return Reply.raw("text/html; charset=utf-8", page);
        });

        server.on("GET", "/api/payments/pay/{orderId}", r -> Reply.raw("text/html; charset=utf-8", page(s.orders.get(r.p("orderId")))));
        server.on("POST", "/api/payments/pay/{orderId}", r -> Reply.raw("text/html; charset=utf-8", page(s.orders.get(r.p("orderId")))));

        server.on("GET", "/api/payments/orders/{orderId}", r -> {
            Store.User u = r.user();
            Store.Order o = s.orders.get(r.p("orderId"));
            if (o == null || !o.userId.equals(u.id)) throw new ApiError(404, "No such order");
            return Reply.ok(o("id", o.id, "orderId", o.id, "status", o.status, "amount", o.amount, "gateway", o.gateway), "");
        });

        server.on("GET", "/api/payments/easypaisa", r -> {
            Store.User u = r.user();
            Store.Order order = order(u, pack(r.q("packageId")), "easypaisa");
            return Reply.ok(o("storeId", STORE_ID, "storeName", "Airlift wallet", "orderId", order.id,
                    "expiryToken", Long.toHexString(order.createdAt + 24L * 3600 * 1000), "hashKey", HASH_KEY,
                    "baseUrl", server.getBaseUrl() + "api/easypay"), "");
        });

        // the Easypay SDK's feedback call goes to the baseUrl above; it isn't the app's envelope
        server.on("POST", "/api/easypay/checkout/feedback/initiate-transaction", r -> {
            Store.Record rec = new Store.Record();
            rec.id = s.newId();
            rec.userId = "";
            rec.kind = "easypayFeedback";
            rec.fields = new TreeMap<>(r.form);
            s.records.add(rec);
            return Reply.raw("application/json; charset=utf-8",
                    BackendServer.GSON.toJson(o("status", o("code", "0", "message", "Thank you for your feedback")))); 
        });

        server.on("GET", "/api/payments/order", r -> {
            Store.User u = r.user();
            Store.Pack p = pack(r.q("packageId"));
            int amount = r.num("amount", p.amount);
            if (amount != p.amount) throw new ApiError(400, "The amount does not match the package");
            Store.Order order = order(u, p, "card");
            return Reply.ok(o("redirectUrl", server.getBaseUrl() + "api/payments/pay/" + order.id), "");
        });

        server.on("POST", "/api/payments/receipt", r -> {
            Store.User u = r.user();
            int amount = r.num("amount", 0);
            if (amount <= 0) throw new ApiError(400, "Please enter the amount you transferred");
            String image = r.need("image", "a photo of the receipt");
            String txnId = r.need("transactionId", "the transaction id");
            Store.Order order = new Store.Order();
            order.id = s.newId();
            order.userId = u.id;
            order.gateway = "bank transfer";
            order.amount = amount;
            s.orders.put(order.id, order);
            Store.Record rec = new Store.Record();
            rec.id = order.id;
            rec.userId = u.id;
            rec.kind = "receipt";
            rec.fields = new TreeMap<>(Map.of("amount", String.valueOf(amount), "image", image, "transactionId", txnId));
            s.records.add(rec);
            return Reply.ok(o("id", order.id, "status", order.status),
                    "We got your receipt. Rs " + amount + " reaches your wallet once the transfer is checked.");
        });
    }

    private Store.Pack pack(String id) throws ApiError {
        try {
            Store.Pack p = s.pack(Integer.parseInt(id.trim()));
            if (p != null) return p;
        } catch (Exception ignored) {
        }
        throw new ApiError(404, "No such package");
    }

    private Store.Order order(Store.User u, Store.Pack p, String gateway) {
        Store.Order o = new Store.Order();
        o.id = s.newId();
        o.userId = u.id;
        o.packageId = p.id;
        o.amount = p.amount;
        o.gateway = gateway;
        s.orders.put(o.id, o);
        System.out.println("[backend stand-in] payment order " + o.id + " (" + gateway + ", Rs " + o.amount + ") is UNPAID");
        return o;
    }

    private static String page(Store.Order o) {
        String body = o == null ? "<h2>No such order</h2>"
                : "<h2>Order " + o.id + "</h2><p>Rs " + o.amount + " by " + o.gateway + "</p><p id=\"status\">" + o.status + "</p>"
                + ("PAID".equals(o.status) ? "<p>Your wallet was topped up.</p>" : "<p>This payment has not been made.</p>");
        return "<html><body>" + body + "</body></html>";
    }

    /** HMAC-SHA256 of the key and the non-empty values in name order, hex. */
    private static String hmac(Map<String, String> fields) {
        try {
            StringBuilder sb = new StringBuilder(HASH_KEY);
            for (String v : fields.values()) if (!v.isEmpty()) sb.append('&').append(v);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HASH_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
