/*
 * Holds the heartbeat settings as public string fields. Each field has one setter and no getter,
 * so readers take the fields directly. Every field stays null until its setter or a direct write
 * fills it.
 */
package omniture;

/**
 * The heartbeat settings of the "omniture" config section.
 */
public class OmnitureConfig {
    public String trackingServer;
    public String publisher;
    public String channel;
    public String ovp;
    /**
     * The two audience manager values are set separately, and nothing here requires both to be
     * present.
     */
    public String audienceManagerDpid;
    public String audienceManagerDpuuid;
    public String adobeUserId;

    public void setTrackingServer(String trackingServer) {
        this.trackingServer = trackingServer;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOvp(String ovp) {
        this.ovp = ovp;
    }

    public void setAudienceManagerDpid(String audienceManagerDpid) {
        this.audienceManagerDpid = audienceManagerDpid;
    }

    public void setAudienceManagerDpuuid(String audienceManagerDpuuid) {
        this.audienceManagerDpuuid = audienceManagerDpuuid;
    }

    public void setAdobeUserId(String adobeUserId) {
        this.adobeUserId = adobeUserId;
    }
}
