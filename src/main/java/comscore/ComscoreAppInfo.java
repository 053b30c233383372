/*
 * Holds the publisher and app identification for stream measurement in public fields with setters,
 * so a config reader can fill it either by field or by setter.
 */
package comscore;

/**
 * The publisher and app identification of the "comscorestreamsense" config section.
 */
public class ComscoreAppInfo {
    public String publisherId;
    public String publisherSecret;
    public String appName;
    public String appVersion;

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setPublisherSecret(String publisherSecret) {
        this.publisherSecret = publisherSecret;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
