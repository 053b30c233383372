/*
 * Holds a DRM system's licence URL and scheme as public fields with matching getters and setters.
 */
package model;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

/**
 * The licence server of one DRM system.
 */
public class DrmInfo {
    public String licenseUrl;
    public DrmScheme scheme;

    /**
     * Leaves both fields null until a setter or a direct field write fills them.
     */
    public DrmInfo() {
    }

    public DrmInfo(String licenseUrl, DrmScheme scheme) {
        this.licenseUrl = licenseUrl;
        this.scheme = scheme;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public DrmScheme getScheme() {
        return scheme;
    }

    public void setScheme(DrmScheme scheme) {
        this.scheme = scheme;
    }
}
