/*
 * Shared constants: one Gson instance, string fragments used when building text, an OS name, and
 * the shared-preferences file name together with the keys for the video source, session id and the
 * various start and last-event timestamps.
 */
package com.pritenix.android.collector.basecollector.v2.utils;

import com.google.gson.Gson;

public final class AppConstants {

    private AppConstants() {
    }

    /**
     * Gson instances are thread-safe, so this single instance can be shared by all callers.
     */
    public static final Gson GSON = new Gson();
    /**
     * Prefix string, defined here for other code to share.
     */
    public static final String CUSTOM_PREFIX = "Custom_";
    public static final String IP_API_URL = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";
    public static final String URL_JSON_KEY = "url";
    public static final String QUESTION_MARK = "?";
    public static final String PIXEL_SUFFIX = "p";
    public static final String EMPTY = "";
    public static final String HYPHEN = "-";
    /**
     * Name of the preferences file; the DZ_ strings below are key names.
     */
    public static final String MY_PREFS_NAME = "DZEventProcessorPrefs";
    public static final String DZ_VIDEO_SOURCE = "DZ_VIDEO_SOURCE";
    public static final String DZ_LAST_EVENT_TIMESTAMP = "DZ_LAST_EVENT_TIMESTAMP";
    public static final String DZ_VIEW_ID_START_TIME = "DZ_VIEW_ID_START_TIME";
    public static final String DZ_ENGAGEMET_START_TIME = "DZ_ENGAGEMET_START_TIME";
    public static final String DZ_AD_BREAK_START_TIME = "DZ_AD_BREAK_START_TIME";
    public static final String DZ_SESSION_ID = "DZ_SESSION_ID";
    public static final String DZ_SESSION_START_TIME = "DZ_SESSION_START_TIME";
    /**
     * Fixed OS name string.
     */
    public static final String OS = "Android";
}
