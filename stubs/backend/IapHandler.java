/*
 * Stand-in for the backend's purchases service, part of the backend stand-in: a plain stand-in
 * with no store behind it. GET iap/{provider}/products answers the products of iap.json for the
 * app's package, those granting one of entitlementsToBuy when given; POST iap/{provider}/validate
 * and .../restore check the store purchases they receive: a signed-in caller, and for "google" a
 * receipt of this app's package for a known product, purchased, with a purchase token and an order
 * that no other caller has validated; for "amazon" a user and a receipt id of no other caller.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IapHandler {

    private final JsonObject data;
    /** The caller that validated each order or receipt. */
    private final Map<String, String> validatedOrders = new ConcurrentHashMap<>();

    private IapHandler(JsonObject data) {
        this.data = data;
    }

    static void register(HttpServer server, File dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "iap.json").toPath(), StandardCharsets.UTF_8)) {
            server.createContext("/iap/", new IapHandler(JsonParser.parseReader(reader).getAsJsonObject())::handle);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String caller = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ?", "");
        JsonArray products = path.length == 3 ? data.getAsJsonObject("products").getAsJsonArray(path[1]) : null;
        if (products == null) {
            send(exchange, 404, "unknown store or call");
        } else if (caller.isEmpty() || caller.equals("null")) {
            send(exchange, 401, "not signed in");
        } else if (path[2].equals("products")) {
            products(exchange, products);
        } else if (path[2].equals("validate") || path[2].equals("restore")) {
            JsonObject body;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonArray purchases = path[2].equals("restore") ? body.getAsJsonArray("purchases") : new JsonArray();
            if (path[2].equals("validate")) {
                purchases.add(body);
            }
            for (JsonElement purchase : purchases) {
                String refusal = refusal(path[1], purchase.getAsJsonObject(), products, caller);
                if (refusal != null) {
                    send(exchange, 400, refusal);
                    return;
                }
            }
            send(exchange, 200, null);
        } else {
            send(exchange, 404, "unknown call");
        }
    }

    private void products(HttpExchange exchange, JsonArray products) throws IOException {
        Map<String, String> query = BackendServer.query(exchange.getRequestURI().getRawQuery());
        String packageName = query.get("packageName");
        List<String> wanted = query.containsKey("entitlementsToBuy") ? Arrays.asList(query.get("entitlementsToBuy").split(",")) : null;
        if (!data.get("packageName").getAsString().equals(packageName)) {
            send(exchange, 404, "unknown package");
            return;
        }
        JsonArray offered = new JsonArray();
        JsonArray skus = new JsonArray();
        for (JsonElement product : products) {
            JsonArray entitlements = product.getAsJsonObject().getAsJsonArray("entitlements");
            boolean grantsWanted = wanted == null;
            for (JsonElement entitlement : entitlements) {
                grantsWanted |= wanted != null && wanted.contains(entitlement.getAsString());
            }
            if (grantsWanted) {
                offered.add(product);
                skus.add(product.getAsJsonObject().get("sku"));
            }
        }
        JsonObject catalog = new JsonObject();
        catalog.add("productSkus", skus);
        catalog.add("products", offered);
        sendJson(exchange, 200, catalog);
    }

    /** Why the purchase is not valid, or null when it is; a valid order is recorded for the caller. */
    private String refusal(String provider, JsonObject purchase, JsonArray products, String caller) {
        String order;
        if (provider.equals("amazon")) {
            order = text(purchase, "receiptId");
            if (text(purchase, "amazonUserId").isEmpty() || order.isEmpty()) return "no user or receipt";
        } else {
            JsonObject receipt = purchase.has("receipt") ? purchase.getAsJsonObject("receipt") : new JsonObject();
            order = text(receipt, "orderId");
            if (!text(receipt, "packageName").equals(data.get("packageName").getAsString())) return "receipt of another app";
            boolean known = false;
            for (JsonElement product : products) {
                known |= text(product.getAsJsonObject(), "sku").equals(text(receipt, "productId"));
            }
            if (!known) return "unknown product";
            if (!text(receipt, "purchaseState").equals("0")) return "not purchased";
            if (text(receipt, "purchaseToken").isEmpty() || order.isEmpty()) return "no purchase token or order";
        }
        String validatedBy = validatedOrders.putIfAbsent(order, caller);
        return validatedBy == null || validatedBy.equals(caller) ? null : "order of another user";
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static void send(HttpExchange exchange, int status, String error) throws IOException {
        JsonObject body = new JsonObject();
        if (error != null) body.addProperty("error", error);
        sendJson(exchange, status, body);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
