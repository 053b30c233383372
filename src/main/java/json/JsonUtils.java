package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of org.json values for the config and media parsers: a null object, a missing key
 * or a JSON null gives null instead of an exception.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Returns the object of the given JSON text, or null when the text is null or not a JSON object.
     */
    public static JSONObject parse(String text) {
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean hasKey(String key, JSONObject json) {
        return json != null && json.has(key);
    }

    /**
     * Any value but null is given as text: numbers and booleans as written, objects and arrays as
     * their JSON text.
     */
    public static String getString(String key, JSONObject json) {
        if (json == null || json.isNull(key)) return null;
        return json.opt(key).toString();
    }

    public static JSONObject getJsonObject(String key, JSONObject json) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJsonArray(String key, JSONObject json) {
        return json == null ? null : json.optJSONArray(key);
    }
}
