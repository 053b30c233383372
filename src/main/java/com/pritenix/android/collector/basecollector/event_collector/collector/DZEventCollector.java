/*
 * Turns player events into enriched event messages and hands them to a DZEventProcessor. A
 * subclass supplies configure and onTimer. Every message from addEvent, addCustomEvent or the
 * heartbeat timer first passes through onTimer, then gets bandwidth, volume, count and time-since
 * metrics from the shared CommonEvents. Calls must come in order: init sets the context,
 * CommonEvents and scheduler, startEventCollector builds the processor and starts bandwidth
 * sampling, and initBeaconResponse starts the heartbeat and hands the configuration to the
 * processor. release stops the timer, scheduler, processor and sampling.
 */
package com.pritenix.android.collector.basecollector.event_collector.collector;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.FluxDataType;
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse;
import com.pritenix.android.collector.basecollector.model.dz_events.Event;
import com.pritenix.android.collector.basecollector.v2.bean.CommonData;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;
import com.pritenix.android.collector.basecollector.v2.plugin.DzPluginAdListener;
import com.pritenix.android.collector.basecollector.v2.plugin.DzPluginAdListenerProvider;
import com.pritenix.android.collector.basecollector.v2.utils.EventBuilder;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public abstract class DZEventCollector {
    private static final String TAG = "DZEventCollector";
    private CommonEvents commonEvents;
    private Context context;
    /**
     * Handle of the repeating heartbeat task, kept so release can cancel it.
     */
    private ScheduledFuture timedJob;
    /**
     * Single-thread executor that runs the heartbeats. init creates it only when absent, and
     * release sets it to null so a later init builds a new one.
     */
    private ScheduledExecutorService scheduler;
    private DZEventProcessor dzEventProcessor;
    private DzPluginAdListener adListener;
    private ConnectionQuality bandwidthState;
    /**
     * Non-null only while bandwidth sampling is registered. startEventCollector registers it at
     * most once, and release unregisters it and clears it.
     */
    private ConnectionClassManager.ConnectionClassStateChangeListener bandwidthListener;

    /**
     * Lets the subclass rewrite or drop the message through onTimer, then stamps the metrics. A
     * null from onTimer is returned as is and skips every metric, and the processor's addEvent
     * then ignores it. Each time-since value is measured against this event's own timestamp.
     * setTimingEventsTime is called only after all of them have been read.
     */
    private EventMessage addTimedEvent(EventMessage data) {
        data = onTimer(data);
        if (data != null) {
            data.addMetrics(FluxDataType.BANDWIDTH, getCurrentBandwidth());
            data.addMetrics(FluxDataType.TIME_SINCE_LAST_RENDITION_CHANGE, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_LAST_RENDITION_CHANGE, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_PAUSED, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_PAUSED, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_REQUESTED, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_REQUESTED, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_STARTED, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_STARTED, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_AD_REQUESTED, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_AD_REQUESTED, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_AD_STARTED, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_AD_STARTED, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_AD_PAUSED, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_AD_PAUSED, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_LAST_AD, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_LAST_AD, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.VOLUME_LEVEL, getCurrentVolume());

            data.addMetrics(FluxDataType.TIME_SINCE_LAST_MILESTONE, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_LAST_MILESTONE, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_LAST_AD_MILESTONE, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_LAST_AD_MILESTONE, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_LAST_HEARTBEAT, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_LAST_HEARTBEAT, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_LAST_AD_HEARTBEAT, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_LAST_AD_HEARTBEAT, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_BUFFER_START, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_BUFFER_START, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_SEEK_START, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_SEEK_START, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_AD_BREAK_START, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_AD_BREAK_START, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.TIME_SINCE_AD_BUFFER_START, commonEvents.getTimingEvents(FluxDataType.TIME_SINCE_AD_BUFFER_START, data.getEvent().getTimestamp()));
            data.addMetrics(FluxDataType.NUMBER_OF_ADS, commonEvents.getNumberOfAds());
            data.addMetrics(FluxDataType.NUMBER_OF_ERRORS, commonEvents.getNumberOfErrors());
            commonEvents.setTimingEventsTime(data);
        }
        return data;
    }

    /**
     * The beacon's events interval, in milliseconds, is used both as the first delay and as the
     * period. An interval of 30000 sends the first heartbeat 30 s after this call and one every 30
     * s after that. Heartbeats run on the scheduler thread and go through addEvent like any other
     * event. When there is no scheduler, before init or after release, no heartbeat is scheduled.
     */
    private void createTimedEvent(BeaconResponse beaconResponse) {
        if (scheduler != null) {
            timedJob = scheduler.scheduleAtFixedRate(() -> addEvent(EventBuilder.build(EventType.HEARTBEAT.getValue())), beaconResponse.getEvents().getInterval().intValue(), beaconResponse.getEvents().getInterval().intValue(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads the download rate in kilobits per second and returns bits per second, truncated: 2.5
     * kbit/s gives 2500. A negative reading is reported as 0.
     */
    private int getCurrentBandwidth() {
        double bandwidthKBPS = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
        if (bandwidthKBPS < 0) {
            bandwidthKBPS = 0;
        }
        return (int) (bandwidthKBPS * 1000);
    }

    /**
     * Returns the music stream's volume index as the device reports it, or 0 when no AudioManager
     * is available. Needs init to have set the context.
     */
    private int getCurrentVolume() {
        int volume = 0;
        AudioManager audioManager = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE));
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return volume;
    }

    /**
     * Writes the same shared CommonData store as setPritenixMetadata, so either call replaces what
     * the other set.
     */
    public static void setCustomMetadata(JSONArray array) {
        CommonData.setCustomMetadata(array);
    }

    /**
     * Null until init runs. It stays null when the provider supplies no listener.
     */
    public DzPluginAdListener adListener() {
        return adListener;
    }

    /**
     * Ignores null events and events with a missing or blank type. The type gets the Custom_
     * prefix, which the processor uses to tell custom events apart and to let them through only
     * when the configuration allows all custom events. Needs startEventCollector to have run,
     * since it uses the processor.
     */
    public void addCustomEvent(Event customEvent) {
        if (customEvent != null && customEvent.getType() != null && !customEvent.getType().trim().isEmpty()) {
            Log.d(TAG, "New custom event posted:" + customEvent.toString());
            EventMessage eventMessage = EventBuilder.build("Custom_" + customEvent.getType());
            eventMessage.addCustom(customEvent.getCustomMetadata());
            eventMessage = addTimedEvent(eventMessage);
            dzEventProcessor.addEvent(eventMessage);
        }
    }

    /**
     * Entry point for built-in events and for heartbeats, so it may run on the caller's thread or
     * on the scheduler thread. Needs startEventCollector to have run first.
     */
    public void addEvent(EventMessage data) {
        Log.d(TAG, "New event message created:" + data.toString());
        data = addTimedEvent(data);
        dzEventProcessor.addEvent(data);
    }

    public abstract void configure();

    /**
     * Builds a new CommonEvents on every call, while an existing scheduler is reused.
     */
    public void init(Context context) {
        this.context = context;
        commonEvents = new CommonEvents(context, this);
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        initAdListener();
    }


    /**
     * When the provider supplies a listener, it is initialized with this collector.
     */
    public void initAdListener() {
        adListener = DzPluginAdListenerProvider.getInstance().adListener();
        if (adListener != null) {
            adListener.init(this);
        }
    }

    /**
     * Starts the heartbeat before the processor gets the configuration. The processor's
     * setBeaconResponse then opens the connection and starts its consumer thread.
     */
    public void initBeaconResponse(BeaconResponse beaconResponse) {
        createTimedEvent(beaconResponse);
        dzEventProcessor.setBeaconResponse(beaconResponse);
    }

    public abstract EventMessage onTimer(EventMessage data);

    /**
     * Cancelling with interrupt stops a heartbeat that is running, and nulling the scheduler lets
     * a later init create a new one. Each step checks for null first, so this can run before
     * startEventCollector.
     */
    public void release() {
        if (timedJob != null) {
            timedJob.cancel(true);
            timedJob = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        if (dzEventProcessor != null) {
            dzEventProcessor.release();
        }
        if (bandwidthListener != null) {
            ConnectionClassManager.getInstance().remove(bandwidthListener);
            DeviceBandwidthSampler.getInstance().stopSampling();
            bandwidthListener = null;
        }
    }

    public void setAdvertisingDetails(String isRequested, boolean adBlocked) {
        dzEventProcessor.setAdvertisingDetails(isRequested, adBlocked);
    }

    public void setPritenixMetadata(JSONArray pritenixMetadata) {
        CommonData.setCustomMetadata(pritenixMetadata);
    }

    /**
     * Writes straight into the CommonEvents field, so init must have run first.
     */
    public void setDzVolumeChangeListener(CommonEvents.DZVolumeChangeListener dzVolumeChangeListener) {
        commonEvents.dzVolumeChangeListener = dzVolumeChangeListener;
    }

    /**
     * Each call builds a new processor, but the bandwidth listener and sampling are registered
     * only once until release clears the listener. The listener keeps the latest connection
     * quality in bandwidthState.
     */
    public void startEventCollector() {
        dzEventProcessor = new DZEventProcessor(context, commonEvents);
        dzEventProcessor.initCommonMetadata();
        if (bandwidthListener == null) {
            bandwidthListener = state -> {
                bandwidthState = state;
            };
            ConnectionClassManager.getInstance().register(bandwidthListener);
            DeviceBandwidthSampler.getInstance().startSampling();
        }
    }
}
