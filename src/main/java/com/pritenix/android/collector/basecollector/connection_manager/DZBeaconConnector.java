/*
 * Fetches a beacon configuration over HTTP, hands it to an event collector and reports that
 * collector to a ConnectionListener. setConfig must run before connect, because connect reads
 * config at once. connect creates and starts the subclass's collector and then requests the
 * configuration. A successful reply is kept in beaconResponse, and when CommonEvents reports a
 * zero stored offset, a server-time request runs first to compute and save one. JSON parse errors
 * and time-request failures still end in connectToBeacon, so onError is called only for a failed
 * or non-2xx configuration request.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

import android.util.Log;

import com.pritenix.android.collector.basecollector.event_collector.collector.CommonEvents;
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector;
import com.pritenix.android.collector.basecollector.model.PritenixConfig;
import com.pritenix.android.collector.basecollector.model.ServerTimeOffsetModel;
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse;
import com.pritenix.android.collector.basecollector.util.DzRuntimeException;
import com.pritenix.android.collector.basecollector.util.HttpConverterFactory;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class DZBeaconConnector {
    private static final String TAG = "DZBeaconConnector";
    private static final String CONFIG_WEB_SERVICE_CALL_ERROR = "Error while getting configuration from web.";
    private static final String CONFIG_WEB_SERVICE_CALL_UNSUCCESSFUL = "Configuration web service call resulted " +
            "unsuccessful response.";
    protected PritenixConfig config;
    protected DZEventCollector dzEventCollector;
    private BeaconResponse beaconResponse;
    private Long serverOffsetTime = 0L;

    /**
     * Reads the beaconResponse field, so callers set it first. The collector gets the response and
     * is configured, and only then is it passed to onSuccess.
     */
    private void connectToBeacon(final ConnectionListener connectionListener) {
        dzEventCollector.initBeaconResponse(beaconResponse);
        dzEventCollector.configure();
        connectionListener.onSuccess(dzEventCollector);
    }

    private void saveOffsetValue(long serverOffsetTime) {
        CommonEvents.saveOffsetTime(serverOffsetTime);
    }

    public void connect(final ConnectionListener connectionListener) {
        Log.i(TAG, "Connecting.");
        dzEventCollector = createEventCollector();
        // The collector is started before the configuration request, so it is already running
        // whether the request succeeds or fails.
        dzEventCollector.startEventCollector();
        // A new Retrofit client is built on every connect call, with config.getConfigUrl() as its
        // base and the configuration id sent as the configuration_id query.
        new Retrofit.Builder()
                .baseUrl(config.getConfigUrl())
                .addConverterFactory(new HttpConverterFactory())
                .build()
                .create(PriteNixEventService.class)
                .config(config.getConfigId())
                .enqueue(new Callback<BeaconResponse>() {
                    @Override
                    public void onFailure(Call<BeaconResponse> call, Throwable error) {
                        Log.e(TAG, CONFIG_WEB_SERVICE_CALL_ERROR, error);
                        connectionListener.onError(error);
                    }

                    @Override
                    public void onResponse(Call<BeaconResponse> call,
                                           Response<BeaconResponse> response) {
                        if (response.isSuccessful()) {
                            beaconResponse = response.body();
                            // This local shadows the serverOffsetTime field. A stored value of
                            // zero triggers the server-time request; any other value connects
                            // immediately.
                            long serverOffsetTime = CommonEvents.getOffsetTime();
                            if (serverOffsetTime == 0) {
                                serverTimeOffsetConnection(beaconResponse, connectionListener);
                            } else {
                                connectToBeacon(connectionListener);
                            }
                        } else {
                            Log.e(TAG, CONFIG_WEB_SERVICE_CALL_UNSUCCESSFUL);
                            // A non-2xx reply is reported as a plain Exception carrying the same
                            // message that was logged.
                            connectionListener.onError(new Exception(CONFIG_WEB_SERVICE_CALL_UNSUCCESSFUL));
                        }
                    }
                });
    }

    /**
     * connect calls this once per call and replaces any earlier collector in dzEventCollector.
     */
    public abstract DZEventCollector createEventCollector();

    /**
     * serverOffset is unboxed, so it must be non-null. Example: start 1000, stop 1200, server 5000
     * gives trip 200 and offset 5000 - 1200 + 100 = 3900. Integer division truncates odd trip
     * times.
     */
    public void getServerTime(Long serverOffset, long startTime, long stopTime) {
        long tripTime = stopTime - startTime;
        serverOffsetTime = serverOffset - stopTime + tripTime / 2;
        saveOffsetValue(serverOffsetTime);
    }

    public void serverTimeOffsetConnection(BeaconResponse beaconResponse,
                                           final ConnectionListener connectionListener) {
        // getBrokerUrl holds a JSON object string whose url key is read. Malformed JSON or a
        // missing key skips the time request and connects straight away.
        String rawResponse = beaconResponse.getBrokerUrl();
        String brokerUrl = "";
        try {
            JSONObject obj = new JSONObject(rawResponse);
            brokerUrl = obj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            connectToBeacon(connectionListener);
            return;
        }

        // Keeps the part before the last slash, e.g. a/b/c becomes a/b, then a/b/ below. A URL
        // with no slash makes lastIndexOf return -1, and substring then throws.
        String baseUrl = brokerUrl.substring(0, brokerUrl.lastIndexOf('/'));
        brokerUrl.substring(0, brokerUrl.lastIndexOf('/'));
        // Retrofit rejects a base URL that does not end in a slash.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        Retrofit restClient;
        restClient = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PriteNixEventService priteNixEventService = restClient.create(PriteNixEventService.class);

        Call<ServerTimeOffsetModel> apiCall = priteNixEventService.getServerTimeOffset();
        apiCall.enqueue(new Callback<ServerTimeOffsetModel>() {
            @Override
            public void onFailure(Call<ServerTimeOffsetModel> call, Throwable error) {
                Log.e(TAG, "Server Time Offset Failure :" + error);
                connectToBeacon(connectionListener);
            }

            @Override
            public void onResponse(Call<ServerTimeOffsetModel> call,
                                   Response<ServerTimeOffsetModel> response) {
                Gson gson = new Gson();
                Log.d(TAG, "Server Time Offset Response : " + gson.toJson(response.body()));
                // The body is logged before the status check. Only a successful reply updates the
                // offset, but both outcomes go on to connectToBeacon.
                if (response.isSuccessful()) {
                    // OkHttp's send and receive timestamps frame the round trip, so getServerTime
                    // compares the server epoch with the local midpoint of that trip.
                    getServerTime(response.body().getEpochMillis(), response.raw().sentRequestAtMillis(),
                            response.raw().receivedResponseAtMillis());
                }
                connectToBeacon(connectionListener);
            }
        });
    }

    public DZBeaconConnector setConfig(PritenixConfig config) {
        // Throws DzRuntimeException for a null config or a null or empty id, leaving any earlier
        // config in place. On success it returns this for chaining.
        if (config == null || config.getConfigId() == null || config.getConfigId().isEmpty()) {
            throw new DzRuntimeException("Null or empty pritenix configuration.");
        } else {
            this.config = config;
            return this;
        }
    }

    /**
     * onError receives either the network Throwable or an Exception for a non-2xx configuration
     * reply; onSuccess receives the configured collector.
     */
    public interface ConnectionListener {
        void onSuccess(DZEventCollector eventCollector);

        void onError(Throwable error);
    }
}
