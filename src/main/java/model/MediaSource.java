package model;

/**
 * One stream of a media item: its URL (src) and MIME type, with the ids of ad-inserted streams.
 */
public class MediaSource {
    public String src;
    public String type;
    public String contentSourceId;
    public String videoId;
    public String assetKey;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContentSourceId(String contentSourceId) {
        this.contentSourceId = contentSourceId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }
}
