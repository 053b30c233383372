package com.pritenix.android.collector.basecollector.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationModel {

  /**
   * The key and the field both use the name "as" as it stands. Renaming the field is harmless, but
   * changing the annotation value breaks the mapping.
   */
  @SerializedName("as")
  @Expose
  private String as;

  @SerializedName("city")
  @Expose
  private String city;

  @SerializedName("country")
  @Expose
  private String country;

  @SerializedName("countryCode")
  @Expose
  private String countryCode;

  @SerializedName("isp")
  @Expose
  private String isp;

  /**
   * Boxed Double rather than double, so a missing latitude reads back as null instead of 0.0.
   * Callers of getLat must check for null before unboxing.
   */
  @SerializedName("lat")
  @Expose
  private Double lat;

  /**
   * Same as lat: null means the key was absent, and unboxing a null lon throws
   * NullPointerException.
   */
  @SerializedName("lon")
  @Expose
  private Double lon;

  @SerializedName("org")
  @Expose
  private String org;

  @SerializedName("query")
  @Expose
  private String query;

  @SerializedName("region")
  @Expose
  private String region;

  @SerializedName("regionName")
  @Expose
  private String regionName;

  @SerializedName("status")
  @Expose
  private String status;

  @SerializedName("timezone")
  @Expose
  private String timezone;

  @SerializedName("zip")
  @Expose
  private String zip;

  /**
   * Gets as.
   *
   * @return the as
   */
  public String getAs() {
    return as;
  }

  /**
   * Gets city.
   *
   * @return the city
   */
  public String getCity() {
    return city;
  }

  /**
   * Gets country.
   *
   * @return the country
   */
  public String getCountry() {
    return country;
  }

  /**
   * Gets country code.
   *
   * @return the country code
   */
  public String getCountryCode() {
    return countryCode;
  }

  /**
   * Gets isp.
   *
   * @return the isp
   */
  public String getIsp() {
    return isp;
  }

  /**
   * Gets lat.
   *
   * @return the lat
   */
  public Double getLat() {
    return lat;
  }

  /**
   * Gets lon.
   *
   * @return the lon
   */
  public Double getLon() {
    return lon;
  }

  /**
   * Gets org.
   *
   * @return the org
   */
  public String getOrg() {
    return org;
  }

  /**
   * Gets query.
   *
   * @return the query
   */
  public String getQuery() {
    return query;
  }

  /**
   * Gets region.
   *
   * @return the region
   */
  public String getRegion() {
    return region;
  }

  /**
   * Gets region name.
   *
   * @return the region name
   */
  public String getRegionName() {
    return regionName;
  }

  /**
   * Gets status.
   *
   * @return the status
   */
  public String getStatus() {
    return status;
  }

  /**
   * Gets timezone.
   *
   * @return the timezone
   */
  public String getTimezone() {
    return timezone;
  }

  /**
   * Gets zip.
   *
   * @return the zip
   */
  public String getZip() {
    return zip;
  }

  /**
   * Sets as.
   *
   * @param as the as
   * @return the as
   */
  public String setAs(String as) {
    // String setters hand back the argument they were given, not the old value, so a caller can
    // assign and use it in one expression.
    this.as = as;
    return as;
  }

  /**
   * Sets city.
   *
   * @param city the city
   * @return the city
   */
  public String setCity(String city) {
    this.city = city;
    return city;
  }

  /**
   * Sets country.
   *
   * @param country the country
   * @return the country
   */
  public String setCountry(String country) {
    this.country = country;
    return country;
  }

  /**
   * Sets country code.
   *
   * @param countryCode the country code
   * @return the country code
   */
  public String setCountryCode(String countryCode) {
    this.countryCode = countryCode;
    return countryCode;
  }

  /**
   * Sets isp.
   *
   * @param isp the isp
   * @return the isp
   */
  public String setIsp(String isp) {
    this.isp = isp;
    return isp;
  }

  /**
   * Sets lat.
   *
   * @param lat the lat
   * @return always 0.0
   */
  public double setLat(Double lat) {
    this.lat = lat;
    return 0.0;
  }

  /**
   * Sets lon.
   *
   * @param lon the lon
   * @return always 0.0
   */
  public double setLon(Double lon) {
    this.lon = lon;
    return 0.0;
  }

  /**
   * Sets org.
   *
   * @param org the org
   * @return the org
   */
  public String setOrg(String org) {
    this.org = org;
    return org;
  }

  /**
   * Sets query.
   *
   * @param query the query
   * @return the query
   */
  public String setQuery(String query) {
    this.query = query;
    return query;
  }

  /**
   * Sets region.
   *
   * @param region the region
   * @return the region
   */
  public String setRegion(String region) {
    this.region = region;
    return region;
  }

  /**
   * Sets region name.
   *
   * @param regionName the region name
   * @return the region name
   */
  public String setRegionName(String regionName) {
    this.regionName = regionName;
    return regionName;
  }

  /**
   * Sets status.
   *
   * @param status the status
   * @return the status
   */
  public String setStatus(String status) {
    this.status = status;
    return status;
  }

  /**
   * Sets timezone.
   *
   * @param timezone the timezone
   * @return the timezone
   */
  public String setTimezone(String timezone) {
    this.timezone = timezone;
    return timezone;
  }

  /**
   * Sets zip.
   *
   * @param zip the zip
   * @return the zip
   */
  public String setZip(String zip) {
    this.zip = zip;
    return zip;
  }
}
