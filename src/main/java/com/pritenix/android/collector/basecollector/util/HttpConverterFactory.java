/*
 * Turns the JSON body of a Retrofit response into a BeaconResponse, whatever type the call
 * declares. The response converter reads the top-level strings by the key constants, then hands
 * the nested "data_collector" and "events" objects to helper builders. The events builder fills
 * three lists from arrays, keeping only event names that EventType recognises. Any missing or
 * mistyped field raises a JSONException, which is rethrown as the unchecked DzRuntimeException.
 * Request bodies and strings are left to the base factory.
 */
package com.pritenix.android.collector.basecollector.util;

import android.util.Log;

import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse;
import com.pritenix.android.collector.basecollector.model.beacon_response.DataCollector;
import com.pritenix.android.collector.basecollector.model.beacon_response.Events;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class HttpConverterFactory extends Converter.Factory {

    /**
     * Top-level keys of the beacon response JSON; each is read with getString or getJSONObject, so
     * every one is required.
     */
    public static final String BROKER_URL = "broker_url";
    public static final String CUSTOMER_CODE = "customer_code";
    public static final String DATA_COLLECTOR = "data_collector";
    public static final String EVENTS = "events";
    public static final String CONNECTOR_LIST = "connector_list";
    public static final String CONFIGURATION_ID = "configuration_id";
    public static final String OAUTH_TOKEN = "oauth_token";

    private static final String TAG = "HttpConverterFactory";

    /**
     * Request body converter
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The base Factory returns null, which tells Retrofit that this factory does not convert
        // request bodies and that it should try the next factory.
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * Content response converter, parses every response body as a beacon response
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return (Converter<ResponseBody, BeaconResponse>) body -> {
            try {
                // body.string() reads the whole body into memory at once, so the body can be
                // consumed only once.
                final JSONObject responseObject = new JSONObject(body.string());
                final BeaconResponse beaconObject = new BeaconResponse();
                // getString throws JSONException when a key is absent, so a response that lacks
                // any of these keys fails the whole conversion instead of yielding partial fields.
                beaconObject.setConfigurationId(responseObject.getString(CONFIGURATION_ID));
                beaconObject.setConnectorList(responseObject.getString(CONNECTOR_LIST));
                beaconObject.setBrokerUrl(responseObject.getString(BROKER_URL));
                beaconObject.setCustomerCode(responseObject.getString(CUSTOMER_CODE));
                beaconObject.setDataCollector(createDataCollector(responseObject.getJSONObject(DATA_COLLECTOR)));
                beaconObject.setEvents(createEvents(responseObject.getJSONObject(EVENTS)));
                return beaconObject;
            } catch (JSONException e) {
                // Converter.convert declares only IOException, so the checked JSONException is
                // wrapped here, keeping it as the cause.
                throw new DzRuntimeException(e);
            }

        };
    }

    /**
     * String converter
     */
    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // As with request bodies, null from the base Factory leaves string conversion to
        // Retrofit's other factories.
        return super.stringConverter(type, annotations, retrofit);
    }

    /**
     * Method to create data collector
     * @param object object
     * @return DataCollector
     * @throws JSONException jsonException
     */
    private DataCollector createDataCollector(final JSONObject object) throws JSONException {
        final DataCollector dataCollector = new DataCollector();
        // getInt also accepts a numeric string, so "8080" becomes 8080; a non-numeric value throws
        // JSONException.
        dataCollector.setPort(object.getInt("port"));
        dataCollector.setUrl(object.getString("url"));
        return dataCollector;
    }

    /**
     * Method to create events
     * @param object object
     * @return Events
     * @throws JSONException JsonException
     */
    private Events createEvents(final JSONObject object) throws JSONException {
        final Events events = new Events();
        // The three arrays are required, because getJSONArray throws when a key is missing or its
        // value is not an array.
        events.setMetdataTypes(createMetadata(object.getJSONArray("metdata")));
        events.setTypes(createTypes(object.getJSONArray("types")));
        events.setFluxDataTypes(createFluxData(object.getJSONArray("flux_data")));
        // "interval" is the only optional field here; when it is absent, Events keeps its own
        // default.
        if (object.has("interval")) {
            events.setInterval(object.getInt("interval"));
        }
        return events;
    }

    /**
     * Method to retrieve flux data
     * @param array object array
     * @return data returned
     * @throws JSONException JsonException
     */
    private List<String> createFluxData(final JSONArray array) throws JSONException {
        List<String> data = new ArrayList<>();
        if (array != null) {
            // Elements keep their array order, and getString coerces non-string values, so the
            // number 5 is stored as "5".
            for (int i = 0; i < array.length(); i++) {
                data.add(array.getString(i));
            }
        }
        return data;
    }

    /**
     * Method to retrieve Metadata
     * @param array object array
     * @return data returned
     * @throws JSONException JsonException
     */
    private List<String> createMetadata(final JSONArray array) throws JSONException {
        List<String> metadata = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                metadata.add(array.getString(i));
            }
        }
        return metadata;
    }

    /**
     * Method to retrieve types
     * @param array object array
     * @return data returned
     * @throws JSONException JsonException
     */
    private List<EventType> createTypes(final JSONArray array) throws JSONException {
        List<EventType> eventTypeList = new ArrayList<>();
        if (array != null) {
            EventType eventType;
            // Each element must be an object with a "name" string, such as {"name":"x"}. Names
            // that fromValue maps to UNKNOWN are logged and dropped, so the list can be shorter
            // than the array.
            for (int i = 0; i < array.length(); i++) {
                eventType = EventType.fromValue(array.getJSONObject(i).getString("name"));
                if (EventType.UNKNOWN != eventType) {
                    eventTypeList.add(eventType);
                } else {
                    Log.w(TAG, "Unknown event field found in event field:" + array.getJSONObject(i).getString("name"));
                }
            }
        }
        return eventTypeList;
    }
}
