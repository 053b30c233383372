/*
 * Pairs a configuration id with its URL; both are fixed by the constructor, since there are no
 * setters.
 */
package com.pritenix.android.collector.basecollector.model;

public class PritenixConfig {
  private String configId;
  private String configUrl;

  public PritenixConfig(String configId, String configUrl) {
    this.configId = configId;
    this.configUrl = configUrl;
  }

  public String getConfigId() {
    return configId;
  }

  public String getConfigUrl() {
    return configUrl;
  }
}
