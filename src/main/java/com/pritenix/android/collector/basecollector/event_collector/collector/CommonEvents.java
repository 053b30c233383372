package com.pritenix.android.collector.basecollector.event_collector.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.FluxDataType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.MetadataType;
import com.pritenix.android.collector.basecollector.model.LocationModel;
import com.pritenix.android.collector.basecollector.v2.bean.CommonData;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;
import com.pritenix.android.collector.basecollector.v2.enums.DeviceType;
import com.pritenix.android.collector.basecollector.v2.enums.VideoType;
import com.pritenix.android.collector.basecollector.v2.utils.AppConstants;
import com.pritenix.android.collector.basecollector.v2.utils.EventUtils;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the events of a session share: the session and view ids and start times (kept in the
 * collector's preferences, so a reader without a collector sees the current ones), the marks that
 * the "time since" metrics are measured from, the counters, and the device and location metadata.
 */
public class CommonEvents {
    /** Setting: the IP-lookup service that gives the client's address and location. Unset, no lookup is made. */
    public static final String IP_API_URL_PROPERTY = "pritenix.ip_api_url";
    private static final String TAG = "CommonEvents";
    private static final String DZ_SESSION_VIEW_ID = "DZ_SESSION_VIEW_ID";
    private static long offsetTime;
    /** How long the app was last in the background, in milliseconds, as the player collector measured it. */
    public static long mTotalBackgroundTime;
    private static volatile CommonEvents volumeOwner;
    private static ContentObserver volumeObserver;

    public volatile boolean initialized;
    public DZVolumeChangeListener dzVolumeChangeListener;

    private final Context context;
    private final SharedPreferences preferences;
    private final Map<FluxDataType, Long> marks = new ConcurrentHashMap<>();
    private int numberOfAds;
    private int numberOfErrors;
    private int numberOfVideos;

    /**
     * With a collector a new session starts and this instance hears the volume changes; without
     * one the current session is only read.
     */
    public CommonEvents(Context context, DZEventCollector eventCollector) {
        this.context = context;
        preferences = context.getSharedPreferences(AppConstants.MY_PREFS_NAME, Context.MODE_PRIVATE);
        if (eventCollector != null) {
            long now = System.currentTimeMillis();
            preferences.edit()
                    .putString(AppConstants.DZ_SESSION_ID, UUID.randomUUID().toString())
                    .putLong(AppConstants.DZ_SESSION_START_TIME, now)
                    .putLong(AppConstants.DZ_ENGAGEMET_START_TIME, now)
                    .remove(DZ_SESSION_VIEW_ID)
                    .apply();
            observeVolume();
        }
    }

    public static long getOffsetTime() {
        return offsetTime;
    }

    public static void saveOffsetTime(long serverOffsetTime) {
        offsetTime = serverOffsetTime;
    }

    private synchronized void observeVolume() {
        volumeOwner = this;
        if (volumeObserver == null) {
            volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    CommonEvents owner = volumeOwner;
                    AudioManager audioManager = (AudioManager) owner.context.getSystemService(Context.AUDIO_SERVICE);
                    if (owner.dzVolumeChangeListener != null && audioManager != null) {
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        owner.dzVolumeChangeListener.isMuted(volume, volume == 0);
                        owner.dzVolumeChangeListener.onVolumeChange(volume);
                    }
                }
            };
            context.getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    public String getSessionId() {
        return preferences.getString(AppConstants.DZ_SESSION_ID, null);
    }

    public long getSessionStartTime() {
        return preferences.getLong(AppConstants.DZ_SESSION_START_TIME, 0);
    }

    public long getEngagementTime() {
        return System.currentTimeMillis() - preferences.getLong(AppConstants.DZ_ENGAGEMET_START_TIME, System.currentTimeMillis());
    }

    /**
     * A new view of the session: "sessionId_n" for its n-th video.
     */
    public void incrementViewId(EventMessage eventMessage) {
        numberOfVideos++;
        preferences.edit()
                .putString(DZ_SESSION_VIEW_ID, getSessionId() + "_" + numberOfVideos)
                .putLong(AppConstants.DZ_VIEW_ID_START_TIME, eventMessage.getEvent().getTimestamp())
                .apply();
    }

    /**
     * The view that the event at this time belongs to: the last one counted.
     */
    public String getViewId(Long timestamp) {
        return sessionViewIdReadyOnly();
    }

    public long getViewIdStartTime() {
        return preferences.getLong(AppConstants.DZ_VIEW_ID_START_TIME, 0);
    }

    public String sessionViewIdReadyOnly() {
        return preferences.getString(DZ_SESSION_VIEW_ID, null);
    }

    public int getNumberOfAds() {
        return numberOfAds;
    }

    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    public int getNumberOfVideos() {
        return numberOfVideos;
    }

    /**
     * Milliseconds from the last event that set this mark to the given time, or null before any did.
     */
    public Long getTimingEvents(FluxDataType type, Long timestamp) {
        Long mark = marks.get(type);
        return mark == null ? null : timestamp - mark;
    }

    /**
     * Counts the event and makes it the mark of its "time since" metric; an ad's heartbeats,
     * milestones and buffering have marks of their own.
     */
    public void setTimingEventsTime(EventMessage data) {
        boolean ad = VideoType.AD.getValue().equals(EventUtils.getVideoType(data));
        FluxDataType mark = null;
        switch (EventType.fromValue(data.getEvent().getType())) {
            case RENDITION_CHANGE: mark = FluxDataType.TIME_SINCE_LAST_RENDITION_CHANGE; break;
            case PAUSE: mark = FluxDataType.TIME_SINCE_PAUSED; break;
            case PLAY_REQUEST: mark = FluxDataType.TIME_SINCE_REQUESTED; break;
            case PLAYBACK_START: mark = FluxDataType.TIME_SINCE_STARTED; break;
            case AD_REQUEST: mark = FluxDataType.TIME_SINCE_AD_REQUESTED; break;
            case AD_PLAY:
                numberOfAds++;
                mark = FluxDataType.TIME_SINCE_AD_STARTED;
                break;
            case AD_PAUSE: mark = FluxDataType.TIME_SINCE_AD_PAUSED; break;
            case AD_COMPLETE: mark = FluxDataType.TIME_SINCE_LAST_AD; break;
            case AD_BREAK_START: mark = FluxDataType.TIME_SINCE_AD_BREAK_START; break;
            case SEEK_START: mark = FluxDataType.TIME_SINCE_SEEK_START; break;
            case MILESTONE: mark = ad ? FluxDataType.TIME_SINCE_LAST_AD_MILESTONE : FluxDataType.TIME_SINCE_LAST_MILESTONE; break;
            case HEARTBEAT: mark = ad ? FluxDataType.TIME_SINCE_LAST_AD_HEARTBEAT : FluxDataType.TIME_SINCE_LAST_HEARTBEAT; break;
            case BUFFER_START: mark = ad ? FluxDataType.TIME_SINCE_AD_BUFFER_START : FluxDataType.TIME_SINCE_BUFFER_START; break;
            case ERROR:
            case PLAYBACK_ERROR:
            case AD_ERROR:
                numberOfErrors++;
                break;
            default:
                break;
        }
        if (mark != null) {
            marks.put(mark, data.getEvent().getTimestamp());
        }
    }

    public void setAdvertisingDetails(String advertisingId, boolean limitAdTracking) {
        putMetadata(MetadataType.ADVERTISING_ID, advertisingId);
        putMetadata(MetadataType.AD_TRACKING_OPT_OUT, limitAdTracking);
    }

    /**
     * Device metadata at once, then the address and location from the IP-lookup setting; events
     * wait for initialized, which is set when the lookup has answered or failed.
     */
    public void initCommonMetadata() {
        putMetadata(MetadataType.OS, AppConstants.OS);
        putMetadata(MetadataType.OS_VERSION, Build.VERSION.RELEASE);
        putMetadata(MetadataType.DEVICE_NAME, Build.MODEL);
        putMetadata(MetadataType.DEVICE_MFG, Build.MANUFACTURER);
        putMetadata(MetadataType.DEVICE_TYPE, (context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? DeviceType.TABLET : DeviceType.MOBILE).getValue());
        putMetadata(MetadataType.DEVICE_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        putMetadata(MetadataType.USER_AGENT, System.getProperty("http.agent"));
        String ipApiUrl = System.getProperty(IP_API_URL_PROPERTY);
        if (ipApiUrl == null) {
            initialized = true;
            return;
        }
        new OkHttpClient().newCall(new Request.Builder().url(ipApiUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "IP lookup failed", e);
                initialized = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        LocationModel location = AppConstants.GSON.fromJson(response.body().string(), LocationModel.class);
                        putMetadata(MetadataType.CLIENT_IP, location.getQuery());
                        putMetadata(MetadataType.CITY, location.getCity());
                        putMetadata(MetadataType.COUNTRY, location.getCountry());
                        putMetadata(MetadataType.COUNTRY_CODE, location.getCountryCode());
                        putMetadata(MetadataType.REGION_CODE, location.getRegion());
                        putMetadata(MetadataType.REGION, location.getRegionName());
                        putMetadata(MetadataType.ZIP_CODE, location.getZip());
                        putMetadata(MetadataType.LATITUDE, location.getLat());
                        putMetadata(MetadataType.LONGITUDE, location.getLon());
                        putMetadata(MetadataType.ISP, location.getIsp());
                        putMetadata(MetadataType.ASN, location.getAs());
                        putMetadata(MetadataType.ASN_ORGANIZATION, location.getOrg());
                    }
                } finally {
                    response.close();
                    initialized = true;
                }
            }
        });
    }

    private static void putMetadata(MetadataType type, Object value) {
        if (value != null) {
            CommonData.addMetadata(type, value);
        }
    }

    public interface DZVolumeChangeListener {
        void onVolumeChange(int volumeLevel);

        void isMuted(int volumeLevel, boolean flag);
    }
}
