package ads.firetv.bidder;

import java.util.List;

import player.util.PlayerLog;
import player.util.PlayerUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats the fields of an ad break as a JSON object nested under {@code "content"}, the string
 * form of which is passed to {@link com.amazon.device.ads.aftv.AdBreakPattern.Builder#withJsonString(String)}.
 */
public class AdBreakMetadata {
  public static final String TAG = "d";

  public final String id;
  public final String rating;
  public final List<String> genres;
  public final String channel;
  public final long lengthSeconds;
  public final String json;

  /**
   * @param id ID for the content of ad break.
   * @param rating Rating of the content of ad break.
   * @param genres Genre(s) of the content of ad break.
   * @param channel Channel (or app) name in which ad break occurred.
   * @param lengthSeconds Length (duration) of ad break.
   */
  public AdBreakMetadata(String id,
                         String rating,
                         List<String> genres,
                         String channel,
                         long lengthSeconds) {
    this.id = id;
    this.rating = PlayerUtils.requireNonNull(rating);
    this.genres = PlayerUtils.requireNonEmpty(genres);
    this.channel = channel;
    this.lengthSeconds = lengthSeconds;
    // All fields are final, so the JSON is built once here and toString returns the same string.
    this.json = toJsonString();

    PlayerLog.logDebug(TAG, json);
  }

  public final JSONObject toJsonObject() throws JSONException {

    final JSONObject jsonObject = new JSONObject();
    // With org.json, putting a null value removes the key, so a null id or channel leaves that key
    // out.
    jsonObject.put("id", id);
    jsonObject.put("rating", rating);
    putGenres(jsonObject);
    jsonObject.put("channel", channel);
    // Length goes out as a string: 30 becomes "30". Zero or negative lengths are sent as an empty
    // string.
    jsonObject.put("length", lengthString());

    return jsonObject;
  }

  public final String lengthString() {
    String str = "";

    if (lengthSeconds > 0L) {
      str = String.valueOf(lengthSeconds);
    }

    return str;
  }

  public final void putGenres(JSONObject jsonObject) throws JSONException {
    if (genres != null && !genres.isEmpty()) {
      JSONArray jsonArray = new JSONArray(genres);
      jsonObject.put("genre", jsonArray);
    }
  }

  /**
   * Wraps the fields as {"content": {...}}. A JSONException is logged and yields an empty string
   * instead of propagating.
   */
  public final String toJsonString() {
    String str = "";

    try {
      JSONObject pattern = toJsonObject();
      JSONObject content = new JSONObject();

      content.put("content", pattern);
      str = content.toString();
    } catch (JSONException e) {
      PlayerLog.logError(TAG, "toJson() Exception: " + e);
    }

    return str;
  }

  @Override
  public String toString() {
    return json;
  }
}
