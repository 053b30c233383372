/*
 * Builds a MediaPayload from one media JSON object by filling three lists: sources, DRM entries
 * from the keys object, and tracks. The payload is given its title, poster and duration first, and
 * the three lists only at the end. The sections share only the reused jsonContent local, and the
 * static method keeps no state between calls.
 */
package media.feed;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonUtils;
import model.DrmInfo;
import model.MediaPayload;
import model.MediaSource;
import model.Track;

public class MediaJsonParser {

    /**
     * Each list handed to the payload is a fresh ArrayList, so when source, keys or track are
     * absent the payload gets an empty list rather than null.
     */
    public static MediaPayload parse(JSONObject jsonObject) {
        MediaPayload mediaInfo = new MediaPayload();

        String duration = null;
        JSONArray jsonSource = null;
        MediaSource source = null;
        JSONArray jsonTrack = null;
        Track track = null;
        JSONObject jsonKeys = null;
        JSONObject jsonContent = null;
        DrmInfo drmInfo = null;

        List<Track> tracks = new ArrayList<>();
        List<MediaSource> sources = new ArrayList<>();
        List<DrmInfo> drmList = new ArrayList<>();

        mediaInfo.setTitle(JsonUtils.getString("title", jsonObject));
        mediaInfo.setThumbnailUrl(JsonUtils.getString("poster", jsonObject));
        duration = JsonUtils.getString("duration", jsonObject);
        // Duration must be a whole-number string: "90" gives 90 and a missing value gives 0, but
        // "90.5" makes Integer.valueOf throw NumberFormatException, which parse does not catch.
        mediaInfo.setDuration(duration != null ? Integer.valueOf(duration) : 0);
        jsonSource = JsonUtils.getJsonArray("source", jsonObject);
        jsonTrack = JsonUtils.getJsonArray("track", jsonObject);
        jsonKeys = JsonUtils.getJsonObject("keys", jsonObject);

        // A top-level src wins: the object itself becomes the single MediaSource and the source
        // array is never read, even if present.
        if (JsonUtils.getString("src", jsonObject) != null) {
            source = new MediaSource();
            source.setSrc(JsonUtils.getString("src", jsonObject));
            source.setType(JsonUtils.getString("type", jsonObject));
            source.setContentSourceId(JsonUtils.getString("contentSourceId", jsonObject));
            source.setVideoId(JsonUtils.getString("videoId", jsonObject));
            source.setAssetKey(JsonUtils.getString("assetKey", jsonObject));
            sources.add(source);
        } else if (jsonSource != null) {
            // Each array element is mapped with the same five fields as the top-level case,
            // keeping array order.
            for (int i = 0; i < jsonSource.length(); i++) {
                 jsonContent = JsonUtils.getJsonObject(jsonSource, i);
                 source = new MediaSource();
                 source.setSrc(JsonUtils.getString("src", jsonContent));
                 source.setType(JsonUtils.getString("type", jsonContent));
                 source.setContentSourceId(JsonUtils.getString("contentSourceId", jsonContent));
                 source.setVideoId(JsonUtils.getString("videoId", jsonContent));
                 source.setAssetKey(JsonUtils.getString("assetKey", jsonContent));
                 sources.add(source);
            }
        }

        // Widevine is checked before PlayReady, so when both key-system entries exist the list
        // holds Widevine first; other key-system names are ignored.
        if (jsonKeys != null) {
            // WIDEVINE
            jsonContent = JsonUtils.getJsonObject("com.widevine.alpha", jsonKeys);
            if (jsonContent != null) {
                drmInfo = new DrmInfo();
                drmInfo.setScheme(DrmScheme.WIDEVINE);
                drmInfo.setLicenseUrl(JsonUtils.getString("serverURL", jsonContent));
                drmList.add(drmInfo);
            }
            // PLAYREADY
            jsonContent = JsonUtils.getJsonObject("com.microsoft.playready", jsonKeys);
            if (jsonContent != null) {
                drmInfo = new DrmInfo();
                drmInfo.setScheme(DrmScheme.PLAYREADY);
                drmInfo.setLicenseUrl(JsonUtils.getString("serverURL", jsonContent));
                drmList.add(drmInfo);
            }
        }

        // Tracks
        if (jsonTrack != null) {
            for (int i = 0; i < jsonTrack.length(); i++) {
                jsonContent = JsonUtils.getJsonObject(jsonTrack, i);
                track = new Track();
                track.setType(JsonUtils.getString("type", jsonContent));
                track.setSrc(JsonUtils.getString("src", jsonContent));
                track.setLanguage(JsonUtils.getString("language", jsonContent));
                track.setKind(JsonUtils.getString("kind", jsonContent));
                tracks.add(track);
            }
        }

        // Lists are attached only after every section finishes, so an exception midway leaves no
        // payload returned.
        mediaInfo.setSources(sources);
        mediaInfo.setTracks(tracks);
        mediaInfo.setDrmInfos(drmList);

        return mediaInfo;
    }
}
