/*
 * Gathers one media item's descriptive strings, its duration and three lists (sources, text tracks
 * and DRM systems) as public fields. Only some fields have getters or setters, so the others are
 * read or written directly. The lists start empty, not null, but each list setter stores the
 * reference it is given, which replaces that default even with null.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A media item as given to the player: its sources, text tracks, DRM systems and descriptive data.
 */
public class MediaPayload {
    public String title;
    public String description;
    public String thumbnailUrl;
    public String metadataJson;
    public int duration;
    /**
     * Starting empty means code that reads the field before any setter gets a list it can iterate,
     * not null.
     */
    public List<MediaSource> sources = new ArrayList<>();
    public List<Track> tracks = new ArrayList<>();
    public List<DrmInfo> drmInfos = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMetadataJson() {
        return metadataJson;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<MediaSource> getSources() {
        return sources;
    }

    public void setSources(List<MediaSource> sources) {
        this.sources = sources;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<DrmInfo> getDrmInfos() {
        return drmInfos;
    }

    /**
     * Replaces the list reference itself, so later changes the caller makes to that list show here
     * too.
     */
    public void setDrmInfos(List<DrmInfo> drmInfos) {
        this.drmInfos = drmInfos;
    }
}
