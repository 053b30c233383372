/*
 * Stand-in for the backend's download descriptors and media files, part of the backend stand-in.
 * GET playback/downloads/{id} answers the descriptor of downloads.json with its validity counted
 * from now and its stream and subtitle paths made URLs of this server; one that needs an
 * entitlement is refused (403), as no purchase here grants one. GET media/{file} serves a file of
 * media/.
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
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class DownloadsHandler {

    private final File dataDir;

    private DownloadsHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Serves media/; BackendServer hands on the playback/downloads/ calls to descriptor. */
    static DownloadsHandler register(HttpServer server, File dataDir) {
        DownloadsHandler handler = new DownloadsHandler(dataDir);
        server.createContext("/media/", handler::media);
        return handler;
    }

    void descriptor(HttpExchange exchange) throws IOException {
        String id = lastSegment(exchange);
        JsonObject descriptors;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "downloads.json").toPath(), StandardCharsets.UTF_8)) {
            descriptors = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("descriptors");
        }
        JsonObject stored = descriptors.getAsJsonObject(id);
        if (stored == null) {
            BackendServer.send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (stored.has("entitlement")) {
            BackendServer.send(exchange, 403, "application/json", "{\"error\":\"entitlement required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        long expiresAt = System.currentTimeMillis() + stored.get("validForSeconds").getAsLong() * 1000;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject validity = new JsonObject();
        validity.addProperty("expiresAt", iso.format(new Date(expiresAt)));
        validity.addProperty("expiresAtTimestamp", expiresAt);
        JsonObject downloadInfo = new JsonObject();
        downloadInfo.add("videoStreams", withUrls(stored.getAsJsonArray("videoStreams"), base));
        downloadInfo.add("subtitles", withUrls(stored.getAsJsonArray("subtitles"), base));
        JsonObject answer = new JsonObject();
        answer.add("validity", validity);
        answer.add("downloadInfo", downloadInfo);
        BackendServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Copies of the entries with each "url", a path of this server, made a URL. */
    private static JsonArray withUrls(JsonArray entries, String base) {
        JsonArray copies = new JsonArray();
        for (JsonElement entry : entries) {
            JsonObject copy = entry.getAsJsonObject().deepCopy();
            copy.addProperty("url", base + copy.get("url").getAsString());
            copies.add(copy);
        }
        return copies;
    }

    private void media(HttpExchange exchange) throws IOException {
        File file = new File(new File(dataDir, "media"), lastSegment(exchange));
        if (!file.isFile()) {
            BackendServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".vtt") ? "text/vtt" : "video/mp4";
        BackendServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
