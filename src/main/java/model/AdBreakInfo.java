package model;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

import ads.AdsEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The resource that the player plays: its URL and MIME type, the DRM systems that protect it and
 * what the feed or media data says about it.
 */
public class AdBreakInfo {
    public String url;
    public String mimeType;
    /** A file extension that decides the stream type instead of the URL's own, when set. */
    public String extension;
    public String title;
    public String description;
    public String thumbnailUrl;
    public String guid;
    public String category;
    public JSONObject item;
    public JSONObject metadata;
    public List<DrmInfo> drmInfos = new ArrayList<>();
    public DrmScheme drmScheme;
    /** "LIVE" for a live stream, or null when the player finds it out from the stream. */
    public String type;
    /** In seconds; 0 while unknown. */
    public int duration;
    public AdsEventListener adListener;
    /** What a download of the resource keeps with it, e.g. its item's id. */
    public String data;
    /** Whether a download of the resource chooses among its tracks. */
    public boolean hasTracks;
    /** What a bid for the resource's ad breaks tells the ad exchange (getLength: the duration). */
    public String adId;
    public String rating;
    public List<String> genres = new ArrayList<>();
    public List<String> categories = new ArrayList<>();
    public String channel;

    public AdBreakInfo() {
    }

    public AdBreakInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setItem(JSONObject item) {
        this.item = item;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public void setDrmInfos(List<DrmInfo> drmInfos) {
        this.drmInfos = drmInfos;
    }

    /**
     * Makes the given system the only one that protects the resource.
     */
    public void setDrmInfo(DrmInfo drmInfo) {
        this.drmInfos = new ArrayList<>(Collections.singletonList(drmInfo));
    }

    /**
     * Returns the first entry of the given system, or null when the resource has none.
     */
    public DrmInfo getDrmInfo(DrmScheme scheme) {
        if (drmInfos == null) return null;
        for (DrmInfo drmInfo : drmInfos) {
            if (drmInfo.getScheme() == scheme) return drmInfo;
        }
        return null;
    }

    public DrmScheme getDrmScheme() {
        return drmScheme;
    }

    public void setDrmScheme(DrmScheme drmScheme) {
        this.drmScheme = drmScheme;
    }

    /**
     * The licence server of the chosen DRM system, or null for clear content.
     */
    public String getLicenseUrl() {
        DrmInfo drmInfo = getDrmInfo(drmScheme);
        return drmInfo == null ? null : drmInfo.getLicenseUrl();
    }

    /** The poster is the media's thumbnail. */
    public String getPosterUrl() {
        return thumbnailUrl;
    }

    /** The DRM key is the licence server of the chosen system. */
    public void setDrmKey(String drmKey) {
        setDrmInfo(new DrmInfo(drmKey, drmScheme));
    }

    public String getType() {
        return type;
    }

    public boolean isEmpty() {
        return url == null || url.isEmpty();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAdListener(AdsEventListener adListener) {
        this.adListener = adListener;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHasTracks(boolean hasTracks) {
        this.hasTracks = hasTracks;
    }

    public String getId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public List<String> getGenres() {
        return genres;
    }

    public void setGenres(List<?> genres) {
        this.genres = new ArrayList<>();
        for (Object genre : genres) {
            this.genres.add(String.valueOf(genre));
        }
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getChannel() {
        return channel;
    }

    public void setVideoDuration(int seconds) {
        this.duration = seconds;
    }

    public long getLength() {
        return duration;
    }
}
