/*
 * Holds the data collector endpoint as a URL and an Integer port that stays null until set; both
 * setters return their argument.
 */
package com.pritenix.android.collector.basecollector.model.beacon_response;

public class DataCollector {
  private Integer port;
  private String url;

  public Integer getPort() {
    return port;
  }

  public String getUrl() {
    return url;
  }

  public Integer setPort(Integer port) {
    this.port = port;
    return port;
  }

  public String setUrl(String url) {
    this.url = url;
    return url;
  }
}
