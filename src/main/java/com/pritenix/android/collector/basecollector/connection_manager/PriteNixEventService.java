/*
 * Retrofit endpoint declarations for the configuration fetch, the server epoch time and the event
 * batch upload.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

import com.pritenix.android.collector.basecollector.model.ServerTimeOffsetModel;
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PriteNixEventService {
    /**
     * Both GET paths are relative, so they resolve against the base URL of the client that created
     * the service.
     */
    @GET("config")
    Call<BeaconResponse> config(@Query("configuration_id") String configurationId);

    @GET("getEpochMillis")
    Call<ServerTimeOffsetModel> getServerTimeOffset();

    @POST
    Call<SuccessfulServerResponse> sendEventMessage(@Url String baseUrl,
                                                   @Body List<EventMessage> eventMessageList);
}
