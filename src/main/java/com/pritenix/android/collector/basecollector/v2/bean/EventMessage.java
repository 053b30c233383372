/*
 * Builds one event report as named sections that Gson serializes under the snake_case keys given
 * by the annotations. addMetadata sorts each MetadataType into its section and sends any type it
 * does not list to the player section. addMetrics writes into the nested event's metrics, and
 * addCustom flattens an array of JSON objects into the custom map. Every section is keyed by the
 * type's getValue(), so adding the same type twice overwrites the earlier value. Lombok's @Data
 * generates the getters used here.
 */
package com.pritenix.android.collector.basecollector.v2.bean;

import com.pritenix.android.collector.basecollector.event_collector.event_types.FluxDataType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.MetadataType;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for holding event message and its related details
 */
@Data
public class EventMessage {
    @SerializedName("customer_code")
    private String customerCode;

    @SerializedName("configuration_id")
    private String configurationId;

    @SerializedName("event_id")
    private String eventId;

    @SerializedName("connector_list")
    private String connectorList;

    @SerializedName("user_details")
    private Map<String,Object> userDetails = new HashMap<>();

    @SerializedName("device")
    private Map<String,Object> device = new HashMap<>();

    @SerializedName("geo_location")
    private Map<String,Object> geoLocation = new HashMap<>();

    @SerializedName("network")
    private Map<String,Object> network = new HashMap<>();

    @SerializedName("video")
    private Map<String,Object> video = new HashMap<>();

    @SerializedName("ad")
    private Map<String,Object> ad = new HashMap<>();

    @SerializedName("page")
    private Map<String,Object> page = new HashMap<>();

    @SerializedName("ops_metadata")
    private Map<String,Object> ops_metadata = new HashMap<>();

    @SerializedName("cdn")
    private Map<String,Object> cdn = new HashMap<>();

    @SerializedName("player")
    private Map<String,Object> player = new HashMap<>();

    @SerializedName("custom")
    private Map<String,Object> custom = new HashMap<>();

    /**
     * Created eagerly so that addMetrics and the attribute cases of addMetadata can write without
     * a null check; replacing it through the generated setter with null would make them throw.
     */
    @SerializedName("event")
    private Event event = new Event();


    /**
     * Stored under the metric type's getValue() string in a plain HashMap, so a later value for
     * the same type replaces the earlier one.
     */
    public void addMetrics(FluxDataType type, Object value) {
        event.getMetrics().put(type.getValue(), value);
    }

    /**
     * The section is chosen only by the case list below. For example, DEVICE_ID goes into device,
     * CITY into geo_location and SERVER_TS_MILLIS_OFFSET into ops_metadata. Values are stored as
     * given, with no conversion.
     */
    public void addMetadata(MetadataType type, Object value) {
        switch (type) {
            case OS:
            case OS_VERSION:
            case DEVICE_ID:
            case ORIENTATION:
            case DEVICE_NAME:
            case DEVICE_TYPE:
            case ADVERTISING_ID:
            case AD_TRACKING_OPT_OUT:
            case DEVICE_MFG:
                device.put(type.getValue(), value);
                break;
            case ASN:
            case ASN_ORGANIZATION:
            case ISP:
            case CONNECTION_TYPE:
                network.put(type.getValue(), value);
                break;
            case CDN:
                cdn.put(type.getValue(), value);
                break;
            case DURATION:
            case TITLE:
            case VIDEO_TYPE:
            case SOURCE:
            case PLAYER_HEIGHT:
            case PLAYER_WIDTH:
            case ASSET_ID:
            case FRAME_RATE:
            case DOWNLOADED:
                video.put(type.getValue(), value);
                break;
            case AD_ID:
            case AD_POSITION:
            case AD_PARTNER:
            case AD_TIME_OFFSET:
            case AD_CREATIVE_ID:
            case AD_SYSTEM:
            case WRAPPER_SYSTEMS:
            case WRAPPER_ID:
            case WRAPPER_CREATIVE_IDS:
            case AD_CLICK_URL:
                ad.put(type.getValue(), value);
                break;
            case DZ_SDK_VERSION:
            case EVENT_COUNT:
                page.put(type.getValue(), value);
                break;
            case LATITUDE:
            case LONGITUDE:
            case CITY:
            case COUNTRY_CODE:
            case REGION_CODE:
            case REGION:
            case COUNTRY:
            case ZIP_CODE:
                geoLocation.put(type.getValue(), value);
                break;
            case USER_AGENT:
            case CLIENT_IP:
            case SESSION_START_TIMESTAMP:
            case SESSION_ID:
            case VIEW_ID:
                userDetails.put(type.getValue(), value);
                break;
            case FROM_MILLIS:
            case TO_MILLIS:
            case ABS_SHIFT:
            case MILESTONE_PERCENT:
            case ERROR_CODE:
            case ERROR_MSG:
            case SEEK_START_POINT:
            case SEEK_END_POINT:
            case CONTENT_STARTUP_DURATION:
            case TOTAL_STARTUP_DURATION:
                // These types are stored in the nested event's attributes, next to its metrics,
                // and not in a top-level section.
                getEvent().getAttributes().put(type.getValue(), value);
                break;
            case SERVER_TS_MILLIS_OFFSET:
                ops_metadata.put(type.getValue(), value);
                break;
            // Any type not named in a case above ends up in the player section, so a type that is
            // missing from the lists is still kept rather than dropped.
            default:
                player.put(type.getValue(), value);
                break;
        }
    }

    /**
     * A null array leaves custom unchanged. Entries are merged into the existing map, which is
     * never cleared first.
     */
    public void addCustom(JSONArray customData) {
        if(customData == null) {
            return;
        }
        // Later objects overwrite earlier keys. For example, [{"a":1},{"a":2}] leaves a mapped to
        // 2.
        for (int count = 0; count< customData.length(); count++) {
            JSONObject jsonObject;
            try {
                // Throws JSONException when the entry is not an object. The catch below then skips
                // only that entry, and nothing from it has been copied yet.
                jsonObject = customData.getJSONObject(count);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A JSON null comes back as JSONObject.NULL and is copied into the map
                    // unchanged.
                    Object value = jsonObject.get(key);
                    getCustom().put(key,value);
                }
            } catch (JSONException jsonException) {
                // entries that are not JSON objects are skipped
            }
        }
    }
}
