/*
 * Stand-in for the backend's search, TV guide and user-data services, which can't be had; it sits
 * beside BackendServer and reads browse.json and content.json. It serves the search page
 * (pages/search), filters the content's items by a query (content/search?q=), lists the TV
 * channels (epg/channels) and a channel's programmes between two times
 * (epg/channels/{id}/schedules?from=&to=, each channel's programmes repeating from midnight UTC),
 * and records and returns each user's favourites and watch history (user/{userId}/favorites or
 * history: GET pages the items, POST {"id": ...} adds one at the front, DELETE .../{itemId}
 * removes one). Feeds are paged by offset and size, as BackendServer pages them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BrowseHandler implements HttpHandler {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC);

    private final File dataDir;
    private final UserLists userLists;

    private BrowseHandler(File dataDir, UserLists userLists) {
        this.dataDir = dataDir;
        this.userLists = userLists;
    }

    /** Registers the search and guide calls; BackendServer hands on the user lists' calls. */
    static BrowseHandler register(HttpServer server, File dataDir, UserLists userLists) {
        BrowseHandler handler = new BrowseHandler(dataDir, userLists);
        for (String path : new String[] {"/pages/search", "/content/search", "/epg"}) {
            server.createContext(path, handler);
        }
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = BackendServer.query(exchange.getRequestURI().getRawQuery());
        JsonElement body;
        try {
            body = ImagesHandler.withUrls(answer(exchange.getRequestMethod(), path, query, exchange), exchange);
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String method, String[] path, Map<String, String> query, HttpExchange exchange) throws IOException {
        JsonObject data = read("browse.json");
        switch (path[0]) {
            case "pages":
                return data.getAsJsonObject("pages").get(path[1]);
            case "content":
                return search(query.getOrDefault("q", ""), query);
            case "epg":
                return path.length == 2 ? page(channels(data.getAsJsonArray("channels")), about("channels"), query)
                    : schedule(data.getAsJsonArray("channels"), path[2], query);
            case "user":
                return userList(method, path, query, exchange);
            default:
                return null;
        }
    }

    /** The items whose title holds the query, whatever the case; none for a blank query. */
    private JsonElement search(String text, Map<String, String> query) throws IOException {
        JsonArray found = new JsonArray();
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        for (Map.Entry<String, JsonElement> item : read("content.json").getAsJsonObject("items").entrySet()) {
            JsonElement title = item.getValue().getAsJsonObject().get("title");
            if (!wanted.isEmpty() && title != null && title.getAsString().toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(item.getValue());
            }
        }
        return page(found, about("search"), query);
    }

    /** The channels, without their programmes. */
    private static JsonArray channels(JsonArray all) {
        JsonArray channels = new JsonArray();
        for (JsonElement channel : all) {
            JsonObject copy = channel.getAsJsonObject().deepCopy();
            copy.remove("programmes");
            channels.add(copy);
        }
        return channels;
    }

    /** A channel's programmes that are on air at some time between from and to. */
    private JsonElement schedule(JsonArray channels, String channelId, Map<String, String> query) {
        JsonObject channel = null;
        for (JsonElement known : channels) {
            if (known.getAsJsonObject().get("id").getAsString().equals(channelId)) {
                channel = known.getAsJsonObject();
            }
        }
        if (channel == null) {
            return null;
        }
        Instant from = Instant.from(ISO.parse(query.get("from")));
        Instant to = Instant.from(ISO.parse(query.get("to")));
        JsonArray rotation = channel.getAsJsonArray("programmes");
        JsonArray programmes = new JsonArray();
        for (Instant day = from.truncatedTo(ChronoUnit.DAYS); day.isBefore(to) && rotation.size() > 0; day = day.plus(Duration.ofDays(1))) {
            Instant start = day;
            Instant midnight = day.plus(Duration.ofDays(1));
            for (int i = 0; start.isBefore(midnight); i = (i + 1) % rotation.size()) {
                JsonObject programme = rotation.get(i).getAsJsonObject();
                Instant end = start.plus(Duration.ofMinutes(programme.get("minutes").getAsLong()));
                if (end.isAfter(midnight)) {
                    end = midnight;
                }
                if (end.isAfter(from) && start.isBefore(to)) {
                    programmes.add(programme(channel, programme, start, end));
                }
                start = end;
            }
        }
        return page(programmes, about(channelId), Map.of("size", String.valueOf(Math.max(programmes.size(), 1))));
    }

    private static JsonObject programme(JsonObject channel, JsonObject programme, Instant start, Instant end) {
        JsonObject item = new JsonObject();
        String title = programme.get("title").getAsString();
        item.addProperty("id", channel.get("id").getAsString() + "-" + start.getEpochSecond());
        item.addProperty("type", "Programme");
        item.addProperty("title", title);
        item.addProperty("channelId", channel.get("id").getAsString());
        item.addProperty("scheduleTitle", title);
        item.addProperty("scheduleSubTitle", programme.get("subtitle").getAsString());
        item.addProperty("scheduleDescription", programme.get("description").getAsString());
        item.addProperty("scheduleStartsAt", ISO.format(start));
        item.addProperty("scheduleEndsAt", ISO.format(end));
        item.addProperty("scheduleDuration", Duration.between(start, end).toMinutes() + " min");
        item.addProperty("scheduleAirTime", CLOCK.format(start) + " - " + CLOCK.format(end));
        return item;
    }

    /** user/{userId}/{list}: the list's items (GET), one more at the front (POST), one less (DELETE). */
    private JsonElement userList(String method, String[] path, Map<String, String> query, HttpExchange exchange) throws IOException {
        if (path.length < 3 || !(path[2].equals("favorites") || path[2].equals("history"))) {
            return null;
        }
        List<String> ids = userLists.of(path[1], path[2]);
        synchronized (ids) {
            if (method.equals("POST")) {
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    String id = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
                    ids.remove(id);
                    ids.add(0, id);
                }
            } else if (method.equals("DELETE") && path.length > 3) {
                ids.remove(path[3]);
            }
            JsonObject items = read("content.json").getAsJsonObject("items");
            JsonArray listed = new JsonArray();
            for (String id : ids) {
                if (items.has(id)) {
                    listed.add(items.get(id));
                }
            }
            return page(listed, about(path[2]), query);
        }
    }

    /** The feed's items from offset on, at most size of them, with the page's place in the feed. */
    private static JsonObject page(JsonArray all, JsonObject collection, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            page.add(all.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("page", offset / Math.max(size, 1) + 1);
        pageInfo.addProperty("pageSize", size);
        pageInfo.addProperty("total", all.size());
        pageInfo.addProperty("hasMore", offset + size < all.size());
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        answer.add("pageInfo", pageInfo);
        answer.add("collection", collection);
        return answer;
    }

    private static JsonObject about(String id) {
        JsonObject collection = new JsonObject();
        collection.addProperty("id", id);
        return collection;
    }

    private JsonObject read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
