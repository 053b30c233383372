/*
 * Stand-in for the backend's playback service, which can't be had (a part of BackendServer). Per
 * item of playback.json it answers:
 *   GET  playback/{id}                  the playback descriptor: the item's HLS stream (with its video
 *                                       asset at the ad server, adId), its ads and subtitles on this
 *                                       server, its markers, where the user stopped watching (the last
 *                                       position reported) and the refs below;
 *   POST playback/{id}/progress|interrupt?position=S   records the position (seconds), and puts
 *                                       the item at the front of the signed-in user's watch history;
 *   POST playback/{id}/resume           counts a resumed playback;
 *   GET  playback/{id}/next             the feed of what plays next, with its kind in meta.type;
 *   GET  playback/stream/{id}.m3u8, playback/stream/{id}/{n}.aac, playback/stream/{id}.vtt
 *                                       the stream: a VOD playlist of two-second segments of silent
 *                                       AAC (ADTS), made on request, and a WebVTT subtitle file.
 * An item with an entitlement is refused (403), as no purchase here grants one.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaybackHandler {
    private static final int SEGMENT_SECONDS = 2;
    /** AAC frames (1024 samples at 44.1 kHz) in one segment. */
    private static final int FRAMES_PER_SEGMENT = 44100 * SEGMENT_SECONDS / 1024;

    private final File dataDir;
    private final AuthHandler auth;
    private final UserLists lists;
    /** The last position (seconds) reported per item, and the resumes counted. */
    public final Map<String, Integer> positions = new ConcurrentHashMap<>();
    public final Map<String, Integer> resumes = new ConcurrentHashMap<>();

    public PlaybackHandler(File dataDir, AuthHandler auth, UserLists lists) {
        this.dataDir = dataDir;
        this.auth = auth;
        this.lists = lists;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            JsonObject playback = read("playback.json");
            if (path.length >= 3 && path[1].equals("stream")) {
                String name = path[2].replaceAll("\\.[a-z0-9]+$", "");
                JsonObject item = playback.getAsJsonObject(name);
                if (item != null && path.length == 3 && path[2].endsWith(".m3u8")) {
                    body = playlist(name, item.get("seconds").getAsInt());
                    type = "application/vnd.apple.mpegurl";
                } else if (item != null && path.length == 3 && path[2].endsWith(".vtt")) {
                    body = ("WEBVTT\n\n00:00:00.000 --> 00:00:02.000\n" + name + "\n").getBytes(StandardCharsets.UTF_8);
                    type = "text/vtt";
                } else if (item != null && path.length == 4 && path[3].endsWith(".aac")) {
                    body = segment(Integer.parseInt(path[3].replace(".aac", "")));
                    type = "audio/aac";
                }
            } else if (path.length >= 2 && playback.has(path[1]) && playback.getAsJsonObject(path[1]).has("entitlement")) {
                byte[] refused = "{\"error\":\"entitlement required\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(403, refused.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(refused);
                }
                return;
            } else if (path.length >= 2 && playback.has(path[1])) {
                body = answer(exchange, path, query, playback);
            }
        } catch (RuntimeException e) {
            body = null;
        }
        boolean found = body != null;
        if (!found) {
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(HttpExchange exchange, String[] path, String query, JsonObject playback) throws IOException {
        String id = path[1];
        JsonObject item = playback.getAsJsonObject(id);
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonElement answer = null;
        if (path.length == 2 && !post) {
            answer = descriptor(exchange, id, item);
        } else if (path.length == 3 && post && (path[2].equals("progress") || path[2].equals("interrupt"))) {
            positions.put(id, Integer.parseInt(query.replaceAll(".*position=(-?\\d+).*", "$1")));
            String userId = auth.userOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (userId != null) {
                List<String> history = lists.of(userId, "history");
                synchronized (history) {
                    history.remove(id);
                    history.add(0, id);
                }
            }
            answer = new JsonObject();
        } else if (path.length == 3 && post && path[2].equals("resume")) {
            resumes.merge(id, 1, Integer::sum);
            answer = new JsonObject();
        } else if (path.length == 3 && !post && path[2].equals("next")) {
            answer = next(item.getAsJsonObject("next"));
        }
        return answer == null ? null : ImagesHandler.withUrls(answer, exchange).toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject descriptor(HttpExchange exchange, String id, JsonObject item) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/playback/stream/" + id;
        JsonObject stream = new JsonObject();
        stream.addProperty("url", base + ".m3u8");
        stream.addProperty("streamType", "HLS");
        if (item.has("adId")) {
            JsonObject extras = new JsonObject();
            extras.add("adId", item.get("adId"));
            stream.add("extras", extras);
        }
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonArray subtitles = new JsonArray();
        if (item.has("subtitles")) {
            for (JsonElement subtitle : item.getAsJsonArray("subtitles")) {
                JsonObject track = subtitle.getAsJsonObject().deepCopy();
                track.addProperty("url", base + ".vtt");
                track.addProperty("type", "WEBVTT");
                track.addProperty("internalId", id + "-" + track.get("languageCode").getAsString());
                subtitles.add(track);
            }
        }
        JsonObject playbackInfo = new JsonObject();
        playbackInfo.add("videoStreams", streams);
        playbackInfo.add("subtitles", subtitles);
        if (item.has("advertisements")) {
            playbackInfo.add("advertisements", item.get("advertisements"));
        }

        JsonObject markers = item.getAsJsonObject("markers");
        int position = positions.getOrDefault(id, 0);
        int seconds = item.get("seconds").getAsInt();
        JsonObject progress = new JsonObject();
        progress.addProperty("percentage", position * 100 / seconds);
        progress.addProperty("seconds", position);
        progress.addProperty("finished", position >= markers.get("end").getAsInt());
        JsonObject watched = new JsonObject();
        watched.addProperty("ref", "playback/" + id + "/progress");
        watched.add("progress", progress);

        JsonObject refs = new JsonObject();
        refs.addProperty("interrupt", "playback/" + id + "/interrupt");
        refs.addProperty("beacon", "playback/" + id + "/progress");
        refs.addProperty("resume", "playback/" + id + "/resume");

        JsonObject descriptor = new JsonObject();
        descriptor.add("playbackInfo", playbackInfo);
        descriptor.add("markers", markers);
        descriptor.add("watched", watched);
        descriptor.add("refs", refs);
        return descriptor;
    }

    /** The next items as a one-page feed, its kind (BINGE or UP_NEXT) in meta. */
    private JsonObject next(JsonObject next) throws IOException {
        JsonObject items = read("content.json").getAsJsonObject("items");
        JsonArray data = new JsonArray();
        for (JsonElement id : next.getAsJsonArray("items")) {
            data.add(items.get(id.getAsString()));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("page", 1);
        pageInfo.addProperty("pageSize", data.size());
        pageInfo.addProperty("total", data.size());
        pageInfo.addProperty("hasMore", false);
        JsonObject meta = new JsonObject();
        meta.addProperty("type", next.get("type").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("pageInfo", pageInfo);
        answer.add("meta", meta);
        return answer;
    }

    private static byte[] playlist(String id, int seconds) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
            .append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < seconds / SEGMENT_SECONDS; i++) {
            playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(id).append('/').append(i).append(".aac\n");
        }
        return playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Silent AAC frames (LC, 44.1 kHz, stereo) in ADTS, after the ID3 tag that packed audio starts
     * with: a PRIV frame with the segment's start time (90 kHz clock).
     */
    private static byte[] segment(int index) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1);
        long timestamp = (long) index * SEGMENT_SECONDS * 90000;
        int frameSize = owner.length + 8;
        byte[] id3 = new byte[10 + 10 + frameSize];
        System.arraycopy(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (10 + frameSize)}, 0, id3, 0, 10);
        System.arraycopy(new byte[] {'P', 'R', 'I', 'V', 0, 0, 0, (byte) frameSize, 0, 0}, 0, id3, 10, 10);
        System.arraycopy(owner, 0, id3, 20, owner.length);
        for (int i = 0; i < 8; i++) {
            id3[20 + owner.length + i] = (byte) (timestamp >> (56 - 8 * i));
        }
        int length = 7 + 32;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = 0x50;
        frame[3] = (byte) (0x80 | (length >> 11));
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        byte[] segment = new byte[id3.length + FRAMES_PER_SEGMENT * length];
        System.arraycopy(id3, 0, segment, 0, id3.length);
        for (int i = id3.length; i < segment.length; i++) {
            segment[i] = frame[(i - id3.length) % length];
        }
        return segment;
    }

    private JsonObject read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
