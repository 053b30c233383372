/*
 * Stand-in for the app's backend (config, bootstrap, menus, locales, translations, pages and
 * content feeds), which can't be had. It serves the data files beside this one and does each
 * call's work: picks the variation, locale or page asked for, and pages a feed by the request's
 * offset and size. Start: BackendServer.start(0) on a free loopback port, or run main([port]).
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendServer {

    private final HttpServer server;
    private final File dataDir;
    /** The paths of the calls answered here (config, pages, feeds, ...), in the order received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private BackendServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts serving the data files in stubs/backend on the loopback port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        File dataDir = new File(System.getProperty("backend.data", "stubs/backend"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(server, dataDir);
        server.createContext("/", backend::handle);
        UserLists lists = new UserLists();
        AuthHandler auth = AuthHandler.register(server, dataDir, lists);
        BrowseHandler browse = BrowseHandler.register(server, dataDir, lists);
        // user/{userId}/{list} is the user-data service's; the signed-in user's calls are the sign-in service's.
        server.createContext("/user", exchange -> {
            if (exchange.getRequestURI().getPath().matches("/user/[^/]+/(favorites|history)(/.*)?")) {
                browse.handle(exchange);
            } else {
                auth.handle(exchange);
            }
        });
        DownloadsHandler downloads = DownloadsHandler.register(server, dataDir);
        PlaybackHandler playback = new PlaybackHandler(dataDir, auth, lists);
        // playback/downloads/{id} is the download descriptors' service; the other playback calls are the player's.
        server.createContext("/playback/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/playback/downloads/")) {
                downloads.descriptor(exchange);
            } else {
                playback.handle(exchange);
            }
        });
        IapHandler.register(server, dataDir);
        ImagesHandler.register(server, dataDir);
        AdsHandler.register(server, dataDir);
        server.start();
        return backend;
    }

    /** The base URL that the app's api setting takes, e.g. "http://localhost:43121/". */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonElement body;
        try {
            body = ImagesHandler.withUrls(answer(path, query), exchange);
        } catch (RuntimeException e) {
            body = null;
        }
        // A data file names this server as {{backend}}/.
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString().replace("{{backend}}/", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a call, or null when what it asks for doesn't exist. */
    private JsonElement answer(String[] path, Map<String, String> query) throws IOException {
        switch (path[0]) {
            case "config":
                return read("config.json");
            case "menu":
                return read("menu.json");
            case "locales":
                return read("locales.json");
            case "bootstrap":
                return bootstrap(path.length > 1 ? path[1] : "default");
            case "translations":
                return translations(path[1]);
            case "pages":
                return read("pages.json").getAsJsonObject().get(path[1]);
            case "content":
                return feed(path, query);
            default:
                return null;
        }
    }

    /** The assignment of a known service variation. */
    private JsonElement bootstrap(String variation) throws IOException {
        JsonArray variations = read("bootstrap.json").getAsJsonObject().getAsJsonArray("variations");
        for (JsonElement known : variations) {
            if (known.getAsString().equals(variation)) {
                JsonObject bootstrap = new JsonObject();
                bootstrap.addProperty("serviceVariation", variation);
                return bootstrap;
            }
        }
        return null;
    }

    /** A locale's translations, each namespace as JSON text, with the default namespace parsed. */
    private JsonElement translations(String locale) throws IOException {
        JsonObject namespaces = read("translations.json").getAsJsonObject().getAsJsonObject(locale);
        if (namespaces == null) {
            return null;
        }
        JsonObject byNamespace = new JsonObject();
        namespaces.entrySet().forEach(e -> byNamespace.addProperty(e.getKey(), e.getValue().toString()));
        JsonObject answer = new JsonObject();
        answer.addProperty("locale", locale);
        answer.add("jsonByNamespace", byNamespace);
        answer.add("dictionary", namespaces.get("translations"));
        return answer;
    }

    /**
     * content/collections/{id} or content/items/{id}/{field}: the feed's items from offset on, at
     * most size of them, with the page's place in the feed.
     */
    private JsonElement feed(String[] path, Map<String, String> query) throws IOException {
        JsonObject content = read("content.json").getAsJsonObject();
        JsonObject items = content.getAsJsonObject("items");
        JsonObject collection;
        if (path[1].equals("collections")) {
            collection = content.getAsJsonObject("collections").getAsJsonObject(path[2]);
        } else if (path[1].equals("items") && path.length == 3) {
            return items.get(path[2]);
        } else if (path[1].equals("items") && items.has(path[2])) {
            JsonObject item = items.getAsJsonObject(path[2]);
            collection = new JsonObject();
            collection.addProperty("title", item.get("title").getAsString());
            collection.add("items", item.getAsJsonArray(path[3]));
        } else {
            return null;
        }
        JsonArray ids = collection.getAsJsonArray("items");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + size); i++) {
            page.add(items.get(ids.get(i).getAsString()));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("page", offset / Math.max(size, 1) + 1);
        pageInfo.addProperty("pageSize", size);
        pageInfo.addProperty("total", ids.size());
        pageInfo.addProperty("hasMore", offset + size < ids.size());
        JsonObject about = collection.deepCopy();
        about.remove("items");
        about.addProperty("id", path[path.length - 1]);
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        answer.add("pageInfo", pageInfo);
        answer.add("collection", about);
        return answer;
    }

    /** A data file, less its "_about" line. */
    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            data.remove("_about");
            return data;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Answers with the body as the given content type. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.url() + ", data in " + backend.dataDir.getPath());
    }
}
