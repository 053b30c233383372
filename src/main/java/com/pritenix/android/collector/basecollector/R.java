package com.pritenix.android.collector.basecollector;

public final class R {

    private R() {
    }
}
