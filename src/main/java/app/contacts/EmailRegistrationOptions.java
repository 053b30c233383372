package app.contacts;

import app.json.JsonMap;
import app.json.JsonSerializable;
import app.json.JsonValue;

/**
 * Options used during Contact email registration.
 */
public class EmailRegistrationOptions  implements JsonSerializable {

    /**
     * Opt-in times as given to the constructor; fromJson sets -1 when the key is absent, and
     * toJsonValue writes -1 back unchanged.
     */
    public final long transactionalOptedIn;
    public final long commercialOptedIn;
    public final JsonMap properties;
    public final boolean doubleOptIn;

    /**
     * Default constructor.
     *
     * @param transactionalOptedIn The date time the user opted in to transactional messages.
     * @param commercialOptedIn The date time the user opted in to commercial messages.
     * @param properties The contact properties.
     * @param doubleOptIn Flag indicating if double opt in should be used or not.
     */
    public EmailRegistrationOptions(long transactionalOptedIn, long commercialOptedIn,
                                    JsonMap properties, boolean doubleOptIn) {
        this.transactionalOptedIn = transactionalOptedIn;
        this.commercialOptedIn = commercialOptedIn;
        this.properties = properties;
        this.doubleOptIn = doubleOptIn;
    }

    /**
     * Creates email registration options from a JsonValue.
     *
     * @param jsonValue The JsonValue.
     * @return The EmailRegistrationOptions.
     */
    public static EmailRegistrationOptions fromJson(JsonValue jsonValue) {
        // Parsing is lenient. Absent keys fall back to -1 for both opt-in times and false for
        // double opt-in, and unlike the other fromJson methods here this one declares no
        // JsonException.
        JsonMap json = jsonValue.optMap();
        long commercialOptedIn = json.opt("commercial_opted_in").getLong(-1L);
        long transactionalOptedIn = json.opt("transactional_opted_in").getLong(-1L);
        JsonMap properties = json.opt("properties").getMap();
        boolean doubleOptIn = json.opt("double_opt_in").getBoolean(false);

        return new EmailRegistrationOptions(transactionalOptedIn, commercialOptedIn, properties, doubleOptIn);
    }

    public long getCommercialOptedIn() {
        return commercialOptedIn;
    }

    public JsonMap getProperties() {
        return properties;
    }

    public long getTransactionalOptedIn() {
        return transactionalOptedIn;
    }

    public boolean isDoubleOptIn() {
        return doubleOptIn;
    }

    @Override
    public JsonValue toJsonValue() {
        // Keys match the ones fromJson reads, so the output parses back to the same field values.
        return JsonMap.newBuilder()
                .put("transactional_opted_in", transactionalOptedIn)
                .put("commercial_opted_in", commercialOptedIn)
                .put("properties", properties)
                .put("double_opt_in", doubleOptIn)
                .build()
                .toJsonValue();
    }

}
