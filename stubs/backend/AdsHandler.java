/*
 * Stand-in for the ad server that the FreeWheel SDK asks (a part of BackendServer), which can't be
 * had. Per video asset of ads.json it answers:
 *   GET ads/request?caid={asset}&...      the asset's slots and their ads (404 for an asset without
 *                                         ads), each ad with its creative, callback and click URLs
 *                                         on this server; the request's parameters are recorded;
 *   GET ads/creative/{adId}.aac           the ad's creative: silent AAC (ADTS) of the ad's length;
 *   GET ads/beacon/{adId}?...             a beacon about the ad, recorded;
 *   GET ads/click/{adId}                  the ad's click-through, recorded as a beacon too.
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
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsHandler {
    /** The parameters of each ad request and of each beacon received, in order. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> beacons = new CopyOnWriteArrayList<>();

    private final File dataDir;

    private AdsHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void register(HttpServer server, File dataDir) {
        server.createContext("/ads/", new AdsHandler(dataDir)::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = BackendServer.query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ads/";
        int status = 404;
        byte[] body = new byte[0];
        String type = "application/json; charset=utf-8";
        JsonObject assets;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "ads.json").toPath())) {
            assets = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (path.length == 2 && path[1].equals("request")) {
            requests.add(query);
            JsonObject asset = query.containsKey("caid") ? assets.getAsJsonObject(query.get("caid")) : null;
            if (asset != null) {
                status = 200;
                body = answer(asset, base).toString().getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.length == 3) {
            String adId = path[2].replace(".aac", "");
            JsonObject ad = find(assets, adId);
            if (ad != null && path[1].equals("creative")) {
                status = 200;
                body = silence(ad.get("duration").getAsInt());
                type = "audio/aac";
            } else if (ad != null && (path[1].equals("beacon") || path[1].equals("click"))) {
                query.put("adId", adId);
                query.put("path", path[1]);
                beacons.add(query);
                status = 200;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The asset's slots, each ad with the URLs of its creative, callbacks and click on this server. */
    private static JsonObject answer(JsonObject asset, String base) {
        JsonObject answer = asset.deepCopy();
        for (JsonElement slot : answer.getAsJsonArray("slots")) {
            for (JsonElement element : slot.getAsJsonObject().getAsJsonArray("ads")) {
                JsonObject ad = element.getAsJsonObject();
                String id = ad.get("adId").getAsString();
                ad.addProperty("creative", base + "creative/" + id + ".aac");
                ad.addProperty("callback", base + "beacon/" + id + "?creative.assetLocation=");
                ad.addProperty("click", base + "click/" + id);
            }
        }
        return answer;
    }

    private static JsonObject find(JsonObject assets, String adId) {
        for (Map.Entry<String, JsonElement> asset : assets.entrySet()) {
            if (!asset.getValue().isJsonObject()) continue;
            for (JsonElement slot : asset.getValue().getAsJsonObject().getAsJsonArray("slots")) {
                for (JsonElement ad : slot.getAsJsonObject().getAsJsonArray("ads")) {
                    if (ad.getAsJsonObject().get("adId").getAsString().equals(adId)) {
                        return ad.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Silent AAC frames (LC, 44.1 kHz, stereo) in ADTS, seconds long. */
    private static byte[] silence(int seconds) {
        int length = 7 + 32;
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | (length >> 11)), (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
        byte[] clip = new byte[44100 * seconds / 1024 * length];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = i % length < frame.length ? frame[i % length] : 0;
        }
        return clip;
    }
}
