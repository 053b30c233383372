/*
 * Stand-in for the backend's sign-in and account service, which can't be had: a plain stand-in,
 * no real accounts. It checks a password against the accounts in accounts.json, registers new
 * accounts into memory, issues the codes for signing in on another device and for pay-TV provider
 * sign-in and reports a code as confirmed only once a test's own call confirms it (the other
 * device's or the provider portal's part), and answers a signed-in user's profile, favourites and
 * progress calls, and the preferences question (preferencesForm), recording the options chosen in
 * the profile once they are checked against it; a user without chosen preferences is prompted for
 * them at sign-in. Registered by BackendServer on auth/, user/ and tve/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import javax.imageio.ImageIO;

public final class AuthHandler {

    private final JsonObject data;
    private final List<JsonObject> accounts = new ArrayList<>();
    /** Session token: the account's userId. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Other-device code: its expiry and, once confirmed, the account's userId. */
    private final Map<String, JsonObject> codes = new HashMap<>();
    /** Pay-TV code: the account's userId once the provider portal confirmed it, else "". */
    private final Map<String, String> tveCodes = new HashMap<>();

    private final UserLists lists;

    private AuthHandler(JsonObject data, UserLists lists) {
        this.lists = lists;
        this.data = data;
        data.getAsJsonArray("accounts").forEach(a -> accounts.add(a.getAsJsonObject().deepCopy()));
    }

    /** Serves the sign-in service's calls on the server, with the accounts of dataDir. */
    static AuthHandler register(HttpServer server, File dataDir, UserLists lists) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "accounts.json").toPath(), StandardCharsets.UTF_8)) {
            AuthHandler handler = new AuthHandler(JsonParser.parseReader(reader).getAsJsonObject(), lists);
            for (String context : new String[] {"/auth", "/tve"}) {
                server.createContext(context, handler::handle);
            }
            return handler;
        }
    }

    /** The userId of the session that an Authorization header ("Bearer" and the token) names, or null. */
    synchronized String userOf(String authorization) {
        return authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String method = exchange.getRequestMethod();
        Map<String, String> query = BackendServer.query(exchange.getRequestURI().getRawQuery());
        JsonObject body = new JsonObject();
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            // No body, or not an object: the call's checks report what is missing.
        }
        String base = "http://localhost:" + exchange.getLocalAddress().getPort() + "/";
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject account = token == null ? null : find("userId", sessions.get(token.replaceFirst("^Bearer ", "")));
        if (path.equals("auth/secondscreen/qr")) {
            BackendServer.send(exchange, 200, "image/png", qr(base + "activate?code=" + query.get("code")));
            return;
        }
        Answer answer;
        try {
            answer = answer(method + " " + path, body, query, base, account, token);
        } catch (RuntimeException e) {
            answer = new Answer(400, error("", null));
        }
        if (answer == null) answer = new Answer(404, error("Not found.", null));
        BackendServer.send(exchange, answer.status, "application/json; charset=utf-8", answer.body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Answer answer(String call, JsonObject body, Map<String, String> query, String base, JsonObject account, String token) {
        switch (call) {
            case "GET auth/login":
                return new Answer(200, data.get("loginForm"));
            case "POST auth/login":
                return login(body);
            case "GET auth/register":
                return new Answer(200, data.get("registrationForm"));
            case "POST auth/register":
                return register(body);
            case "POST auth/logout":
                if (token != null) sessions.remove(token.replaceFirst("^Bearer ", ""));
                return new Answer(200, new JsonObject());
            case "GET auth/secondscreen":
                return secondScreen(base);
            case "GET auth/secondscreen/status":
                return secondScreenStatus(query.get("code"));
            case "POST auth/secondscreen/confirm":
                return secondScreenConfirm(body);
            case "GET tve/auth":
                return tveAuth(query.get("authorizationCode"), base);
            case "POST tve/confirm":
                return tveConfirm(body);
            case "GET tve/check":
                return account == null ? new Answer(401, error("Sign in first.", null))
                    : new Answer(200, tveMeta(account.get("mvpd").isJsonNull() ? "pending" : "success", null, account, base));
            default:
                return account == null ? null : user(call, body, account);
        }
    }

    private Answer login(JsonObject body) {
        JsonObject validation = required(body, "email", "password");
        if (validation.size() > 0) return new Answer(422, error("", validation));
        JsonObject account = find("email", body.get("email").getAsString());
        if (account == null || !account.get("password").getAsString().equals(body.get("password").getAsString())) {
            return new Answer(401, error(message("wrongPassword"), null));
        }
        return new Answer(200, success(account));
    }

    private Answer register(JsonObject body) {
        JsonObject validation = required(body, "email", "password");
        String email = text(body, "email");
        String password = text(body, "password");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            add(validation, "email", message("emailInvalid"));
        } else if (find("email", email) != null) {
            add(validation, "email", message("emailTaken"));
        }
        if (!password.isEmpty() && password.length() < 8) add(validation, "password", message("passwordShort"));
        if (validation.size() > 0) return new Answer(422, error("", validation));
        JsonObject account = new JsonObject();
        account.addProperty("userId", "user-" + UUID.randomUUID());
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.add("mvpd", JsonNull.INSTANCE);
        JsonObject attributes = new JsonObject();
        body.entrySet().stream().filter(e -> !e.getKey().equals("password")).forEach(e -> attributes.add(e.getKey(), e.getValue()));
        JsonObject profile = new JsonObject();
        profile.add("attributes", attributes);
        profile.add("preferences", new JsonObject());
        account.add("profile", profile);
        account.add("entitlements", new JsonObject());
        accounts.add(account);
        return new Answer(201, success(account));
    }

    /** A new code for signing in on another device, valid for codeLifetimeSeconds. */
    private Answer secondScreen(String base) {
        String code = newCode();
        long expires = System.currentTimeMillis() + data.get("codeLifetimeSeconds").getAsLong() * 1000;
        JsonObject entry = new JsonObject();
        entry.addProperty("code", code);
        entry.addProperty("expiresAt", iso(expires));
        entry.addProperty("expiresAtTimestamp", expires);
        codes.put(code, entry.deepCopy());
        JsonObject secondScreen = new JsonObject();
        secondScreen.addProperty("url", base + "activate");
        secondScreen.addProperty("qrCodeUrl", base + "auth/secondscreen/qr?code=" + code);
        JsonObject validation = new JsonObject();
        validation.addProperty("url", base + "auth/secondscreen/status");
        validation.add("pollingIntervalSeconds", data.get("pollingIntervalSeconds"));
        JsonObject answer = new JsonObject();
        answer.add("secondScreen", secondScreen);
        answer.add("codeEntry", entry);
        answer.add("validation", validation);
        return new Answer(200, answer);
    }

    private Answer secondScreenStatus(String code) {
        JsonObject entry = code == null ? null : codes.get(code);
        if (entry == null) return null;
        JsonObject answer = new JsonObject();
        if (entry.has("userId")) {
            answer.addProperty("status", "FLOW_COMPLETED");
            answer.add("auth", success(find("userId", entry.get("userId").getAsString())).getAsJsonObject("metadata").get("auth"));
            codes.remove(code);
        } else if (entry.get("expiresAtTimestamp").getAsLong() <= System.currentTimeMillis()) {
            answer.addProperty("status", "EXPIRED");
        } else {
            answer.addProperty("status", "PENDING_SECOND_SCREEN_ACTION");
        }
        return new Answer(200, answer);
    }

    /** The other device's part: the user signs in there and confirms the code. */
    private Answer secondScreenConfirm(JsonObject body) {
        JsonObject entry = codes.get(text(body, "code"));
        if (entry == null || entry.get("expiresAtTimestamp").getAsLong() <= System.currentTimeMillis()) return null;
        Answer login = login(body);
        if (login.status != 200) return login;
        entry.addProperty("userId", find("email", text(body, "email")).get("userId").getAsString());
        return new Answer(200, new JsonObject());
    }

    /** The pay-TV poll: a new code without one, the code again while pending, then the sign-in. */
    private Answer tveAuth(String code, String base) {
        if (code == null || code.isEmpty()) {
            code = newCode();
            tveCodes.put(code, "");
        }
        String userId = tveCodes.get(code);
        if (userId == null) return null;
        if (userId.isEmpty()) return new Answer(200, tveMeta("secondScreen", code, null, base));
        tveCodes.remove(code);
        return new Answer(200, tveMeta("success", null, find("userId", userId), base));
    }

    /** The provider portal's part: the user signs in with the provider and enters the code. */
    private Answer tveConfirm(JsonObject body) {
        String code = text(body, "code");
        if (!"".equals(tveCodes.get(code))) return null;
        JsonObject account = new JsonObject();
        account.addProperty("userId", "tve-" + code);
        account.addProperty("email", "");
        account.addProperty("password", UUID.randomUUID().toString());
        account.add("mvpd", data.get("mvpd"));
        account.add("profile", new JsonObject());
        account.add("entitlements", new JsonObject());
        accounts.add(account);
        tveCodes.put(code, account.get("userId").getAsString());
        return new Answer(200, new JsonObject());
    }

    private JsonObject tveMeta(String type, String code, JsonObject account, String base) {
        JsonObject meta = new JsonObject();
        meta.addProperty("type", type);
        if (code != null) {
            JsonObject secondScreen = new JsonObject();
            secondScreen.addProperty("portalUrl", base + "tve/activate");
            secondScreen.addProperty("authorizationCode", code);
            meta.add("secondScreen", secondScreen);
        }
        JsonObject answer = new JsonObject();
        answer.add("_meta", meta);
        if (account != null) answer.add("auth", success(account).getAsJsonObject("metadata").get("auth"));
        return answer;
    }

    /** The signed-in user's calls. */
    private Answer user(String call, JsonObject body, JsonObject account) {
        List<String> favorites = lists.of(account.get("userId").getAsString(), "favorites");
        switch (call) {
            case "GET user/profile":
                JsonObject profile = new JsonObject();
                profile.add("userId", account.get("userId"));
                profile.add("profile", account.get("profile"));
                profile.add("entitlements", account.get("entitlements"));
                return new Answer(200, profile);
            case "DELETE user":
                accounts.remove(account);
                sessions.values().removeIf(account.get("userId").getAsString()::equals);
                return new Answer(200, new JsonObject());
            case "GET user/favorites":
            case "GET user/progress":
                JsonArray items = new JsonArray();
                if (call.endsWith("favorites")) {
                    synchronized (favorites) {
                        favorites.forEach(id -> {
                            JsonObject item = new JsonObject();
                            item.addProperty("objectId", id);
                            items.add(item);
                        });
                    }
                }
                JsonObject list = new JsonObject();
                list.add("data", items);
                return new Answer(200, list);
            case "POST user/favorites":
                synchronized (favorites) {
                    favorites.remove(body.get("id").getAsString());
                    favorites.add(0, body.get("id").getAsString());
                }
                return new Answer(200, new JsonObject());
            case "DELETE user/favorites":
                synchronized (favorites) {
                    favorites.remove(body.get("id").getAsString());
                }
                return new Answer(200, new JsonObject());
            case "GET user/preferences/component":
                return new Answer(200, data.get("preferencesForm"));
            case "POST user/preferences":
                return savePreferences(body, account);
            default:
                return null;
        }
    }

    /** Records the options chosen for each question of the preferences form; unknown questions or options are refused. */
    private Answer savePreferences(JsonObject body, JsonObject account) {
        JsonObject validation = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            JsonObject question = null;
            for (JsonElement display : data.getAsJsonObject("preferencesForm").getAsJsonArray("display")) {
                if (display.getAsJsonObject().get("key").getAsString().equals(entry.getKey())) question = display.getAsJsonObject();
            }
            List<String> options = new ArrayList<>();
            if (question != null) question.getAsJsonArray("options").forEach(o -> options.add(o.getAsJsonObject().get("key").getAsString()));
            if (question == null || !entry.getValue().isJsonArray()) {
                add(validation, entry.getKey(), message("unknownPreference"));
            } else {
                entry.getValue().getAsJsonArray().forEach(o -> {
                    if (!options.contains(o.getAsString())) add(validation, entry.getKey(), message("unknownPreference"));
                });
            }
        }
        if (validation.size() > 0) return new Answer(422, error("", validation));
        JsonObject profile = account.getAsJsonObject("profile");
        if (!profile.has("preferences")) profile.add("preferences", new JsonObject());
        body.entrySet().forEach(e -> profile.getAsJsonObject("preferences").add(e.getKey(), e.getValue()));
        return new Answer(200, new JsonObject());
    }

    /** A sign-in's answer: a new session for the account. */
    private JsonObject success(JsonObject account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.get("userId").getAsString());
        JsonObject principal = new JsonObject();
        principal.add("userId", account.get("userId"));
        principal.add("mvpd", account.get("mvpd"));
        JsonObject preferences = new JsonObject();
        JsonObject profile = account.getAsJsonObject("profile");
        preferences.addProperty("prompt", profile.has("preferences") && profile.getAsJsonObject("preferences").size() == 0);
        JsonObject auth = new JsonObject();
        auth.add("principal", principal);
        auth.addProperty("token", token);
        auth.addProperty("refreshToken", UUID.randomUUID().toString());
        auth.addProperty("expiration", iso(System.currentTimeMillis() + 24 * 3600 * 1000L));
        auth.add("preferences", preferences);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("type", "success");
        metadata.add("auth", auth);
        JsonObject answer = new JsonObject();
        answer.add("metadata", metadata);
        return answer;
    }

    private JsonObject error(String message, JsonObject validation) {
        JsonObject error = new JsonObject();
        error.add("validation", validation == null ? new JsonObject() : validation);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("type", "error");
        metadata.addProperty("message", message);
        metadata.add("error", error);
        JsonObject answer = new JsonObject();
        answer.add("metadata", metadata);
        return answer;
    }

    private JsonObject required(JsonObject body, String... keys) {
        JsonObject validation = new JsonObject();
        for (String key : keys) {
            if (text(body, key).isBlank()) add(validation, key, message("required"));
        }
        return validation;
    }

    private static void add(JsonObject validation, String key, String message) {
        if (!validation.has(key)) validation.add(key, new JsonArray());
        validation.getAsJsonArray(key).add(message);
    }

    private JsonObject find(String key, String value) {
        return value == null ? null : accounts.stream().filter(a -> a.get(key).getAsString().equals(value)).findFirst().orElse(null);
    }

    private String message(String key) {
        return data.getAsJsonObject("messages").get(key).getAsString();
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : "";
    }

    private String newCode() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase();
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The QR code of the text as a PNG, drawn by ZXing. */
    private static byte[] qr(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }
}
