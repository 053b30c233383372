/*
 * Plugin contract found through ServiceLoader; each implementation receives the event collector
 * through init.
 */
package com.pritenix.android.collector.basecollector.v2.plugin;

import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector;

public interface DzPluginAdListener {
    void init(DZEventCollector eventCollector);
}
