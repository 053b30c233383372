/*
 * Models the beacon reply: string identifiers and a broker URL, plus a nested DataCollector
 * endpoint and an Events block of interval and type lists. Each setter except setBrokerUrl returns
 * the value it was given, so a caller can store and use it in one expression; setBrokerUrl returns
 * nothing. All fields start null until set.
 */
package com.pritenix.android.collector.basecollector.model.beacon_response;

public class BeaconResponse {
  private String brokerUrl;
  private String configurationId;
  private String connectorList;
  private String customerCode;
  private DataCollector dataCollector;
  private Events events;

  public String getBrokerUrl() {
    return brokerUrl;
  }

  public String getConfigurationId() {
    return configurationId;
  }

  public String getConnectorList() {
    return connectorList;
  }

  public String getCustomerCode() {
    return customerCode;
  }

  public DataCollector getDataCollector() {
    return dataCollector;
  }

  public Events getEvents() {
    return events;
  }

  public void setBrokerUrl(String brokerUrl) {
    this.brokerUrl = brokerUrl;
  }

  public String setConfigurationId(String configurationId) {
    this.configurationId = configurationId;
    return configurationId;
  }

  public String setConnectorList(String connectorList) {
    this.connectorList = connectorList;
    return connectorList;
  }

  public String setCustomerCode(String customerCode) {
    this.customerCode = customerCode;
    return customerCode;
  }

  public DataCollector setDataCollector(DataCollector dataCollector) {
    this.dataCollector = dataCollector;
    return dataCollector;
  }

  public Events setEvents(Events events) {
    this.events = events;
    return events;
  }
}
