package com.pritenix.android.collector.basecollector.connection_manager;

import com.pritenix.android.collector.basecollector.model.ServerTimeOffsetModel;
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;

import java.util.List;

import vm.b_2;

import xm.a_2;
import xm.f_2;
import xm.o_2;
import xm.t_2;
import xm.y_2;

/**
 * config is called with config.getConfigId(), which setConfig requires to be non-empty.
 * getServerTimeOffset is called on a client built from the broker base url.
 */
public interface PriteNixEventService {
    @f_2("config")
    b_2<BeaconResponse> config(@t_2("configuration_id") String configurationId);

    @f_2("getEpochMillis")
    b_2<ServerTimeOffsetModel> getServerTimeOffset();

    /**
     * The target url is passed per call, and HTTPConnectionManager passes the same url it built
     * the client with.
     */
    @o_2
    b_2<SuccessfulServerResponse> sendEventMessage(@y_2 String baseUrl,
                                                   @a_2 List<EventMessage> eventMessageList);
}
