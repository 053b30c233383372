/*
 * Holds a platform name plus an optional map of string identifiers, and converts both to and from
 * a JSON object with the keys platform_name and identifiers. fromJson requires the name and every
 * identifier value to be strings. It keeps the map null when the identifiers entry gives no map.
 * toJsonValue writes the name with put but the identifiers with putOpt.
 */
package app.contacts;

import java.util.HashMap;
import java.util.Map;

import app.json.JsonException;
import app.json.JsonMap;
import app.json.JsonSerializable;
import app.json.JsonValue;

/**
 * Platform identifiers.
 */
public class PlatformIdentifiers implements JsonSerializable {

    public final String platformName;
    public final Map<String, String> identifiers;

    /**
     * Default constructor
     *
     * @param platformName The platform name.
     * @param identifiers The identifiers.
     */
    public PlatformIdentifiers(String platformName, Map<String, String> identifiers) {
        this.platformName = platformName;
        this.identifiers = identifiers;
    }

    /**
     * Creates PlatformIdentifiers from json.
     *
     * @param value The JsonValue.
     * @return The PlatformIdentifiers.
     * @throws JsonException If the JsonValue does not contain platform identifiers.
     */
    public static PlatformIdentifiers fromJson(JsonValue value) throws JsonException {
        // requireString makes a missing or non-string platform_name end the parse with
        // JsonException rather than produce a null name.
        String platformName = value.optMap().opt("platform_name").requireString();
        JsonMap identifiersJson = value.optMap().opt("identifiers").getMap();
        // Stays null rather than empty when getMap gives null, so a caller can tell an absent
        // identifiers entry from an empty one.
        Map<String, String> identifiers = null;
        if (identifiersJson != null) {
            identifiers = new HashMap<>();
            for (Map.Entry<String, JsonValue> entry : identifiersJson.entrySet()) {
                // One non-string value fails the whole parse instead of being skipped; for example
                // {"a":"x","b":1} throws on b.
                identifiers.put(entry.getKey(), entry.getValue().requireString());
            }
        }
        return new PlatformIdentifiers(platformName, identifiers);
    }

    public Map<String, String> getIdentifiers() {
        return identifiers;
    }

    public String getPlatformName() {
        return platformName;
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .put("platform_name", platformName)
                .putOpt("identifiers", identifiers)
                .build()
                .toJsonValue();
    }

}
