/*
 * Lazily builds one Retrofit client with a Gson converter and one PriteNixEventService from it,
 * both held in static fields and reused by every later call.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PriteNixApiService {
    private static Retrofit restClient = null;
    private static PriteNixEventService priteNixEventService = null;

    private static Retrofit configureClient(String url) {
        if (restClient == null) {
            restClient = new Retrofit.Builder()
                           .baseUrl(url)
                           .addConverterFactory(GsonConverterFactory.create())
                           .build();
        }
        return restClient;
    }

    public static PriteNixEventService getPriteNixEventService(String url) {
        // Only the first call's url becomes the base URL; later calls return the cached service
        // whatever url they pass.
        if (priteNixEventService == null) {
            priteNixEventService = configureClient(url).create(PriteNixEventService.class);
        }
        return priteNixEventService;
    }
}
