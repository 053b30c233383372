package com.pritenix.android.collector.basecollector.connection_manager;

import vm.g0_2;

/**
 * Lazily built shared client and service. The url counts only on the first call, and later calls
 * with another url get the first instance.
 */
public class PriteNixApiService {
    private static g0_2 restClient = null;
    private static PriteNixEventService priteNixEventService = null;

    private static g0_2 configureClient(String url) {
        if (restClient == null) {
            restClient = new g0_2.b_2()
                           .b(url)
                           .a(wm.a_2.a())
                           .d();
        }
        return restClient;
    }

    public static PriteNixEventService getPriteNixEventService(String url) {
        if (priteNixEventService == null) {
            priteNixEventService = configureClient(url).b(PriteNixEventService.class);
        }
        return priteNixEventService;
    }
}
