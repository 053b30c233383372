package app.contacts;

import app.json.JsonException;
import app.json.JsonMap;
import app.json.JsonSerializable;
import app.json.JsonValue;

/**
 * Push sender info.
 */
public class SenderInfo implements JsonSerializable {

    public final String senderId;

    /**
     * Default constructor.
     *
     * @param senderId The push provider's sender ID.
     */
    public SenderInfo(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Creates the sender info from JSON.
     *
     * @param value The JsonValue.
     * @return The SenderInfo.
     * @throws JsonException If the JsonValue does not contain sender info.
     */
    public static SenderInfo fromJson(JsonValue value) throws JsonException {
        // sender_id is mandatory. A missing or non-string value throws JsonException.
        String senderId = value.optMap().opt("sender_id").requireString();
        return new SenderInfo(senderId);
    }

    public String getSenderId() {
        return senderId;
    }

    @Override
    public JsonValue toJsonValue() {
        // Writes the same key fromJson reads, so the output parses back to an equal SenderInfo.
        return JsonMap.newBuilder()
                .put("sender_id", senderId)
                .build()
                .toJsonValue();
    }

}
