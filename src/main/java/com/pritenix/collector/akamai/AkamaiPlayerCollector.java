/*
 * Connector for a single VideoPlayerView. create stores the player and context on a lazily built
 * static instance, and createEventCollector passes them to the init of a separate, lazily built
 * static AkamaiPlayerEventCollector. Because both are shared, a later create replaces the player
 * and context that collectors created afterwards will use, and create must run before
 * createEventCollector or init receives nulls.
 */
package com.pritenix.collector.akamai;

import android.content.Context;

import com.pritenix.android.collector.basecollector.connection_manager.DZBeaconConnector;
import com.pritenix.android.collector.basecollector.event_collector.collector.DZEventCollector;

import app.player.VideoPlayerView;

public class AkamaiPlayerCollector extends DZBeaconConnector {
  /**
   * Static, so every call to createEventCollector reinitializes the same collector object.
   */
  private static AkamaiPlayerEventCollector collector;
  private VideoPlayerView player;
  private Context context;
  private static AkamaiPlayerCollector instance;

  private AkamaiPlayerCollector() {}

  public static AkamaiPlayerCollector create(VideoPlayerView player, Context context) {
    // Reuses the single instance and overwrites its fields on every call.
    return getInstance().init(player, context);
  }

  private AkamaiPlayerCollector init(VideoPlayerView player, Context context) {
    this.context = context;
    this.player = player;
    return this;
  }

  private AkamaiPlayerCollector(VideoPlayerView player, Context context) {
    this.context = context;
    this.player = player;
  }

  public static AkamaiPlayerEventCollector getCollectorInstance() {
    if (collector == null) {
      collector = new AkamaiPlayerEventCollector();
    }
    return collector;
  }

  private static AkamaiPlayerCollector getInstance() {
    if (instance == null) {
      instance = new AkamaiPlayerCollector();
    }
    return instance;
  }

  @Override
  public DZEventCollector createEventCollector() {
    // Whatever init returns becomes the DZEventCollector handed back to the caller.
    return getCollectorInstance().init(player, context);
  }
}
