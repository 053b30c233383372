/*
 * Stand-in for the backend's image service, part of the backend stand-in. GET images/{file} serves a
 * placeholder PNG of images/ (a plain solid shape each: movie, series, episode). An item's image
 * in the data files is a path of this server; withUrls makes it a URL of the server that answers.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class ImagesHandler {

    private ImagesHandler() {
    }

    static void register(HttpServer server, File dataDir) {
        server.createContext("/images/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(new File(dataDir, "images"), path.substring(path.lastIndexOf('/') + 1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", file.isFile() ? "image/png" : "text/plain");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The answer with each path of images/ in it made a URL of the server that the exchange reached. */
    static JsonElement withUrls(JsonElement answer, HttpExchange exchange) {
        if (answer == null || answer.isJsonPrimitive() || answer.isJsonNull()) {
            return answer;
        }
        if (answer.isJsonArray()) {
            for (JsonElement element : answer.getAsJsonArray()) {
                withUrls(element, exchange);
            }
            return answer;
        }
        JsonObject object = answer.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsString().startsWith("images/")) {
                entry.setValue(new JsonPrimitive("http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + value.getAsString()));
            } else {
                withUrls(value, exchange);
            }
        }
        return answer;
    }
}
