/*
 * Queues event messages from any thread and sends them from a single consumer thread to an HTTP
 * endpoint, after enriching each one and filtering it against the beacon configuration. addEvent
 * only enqueues. The consumer's sendEvent tracks the current video source and play request to
 * attach view ids, adds session data and shared CommonData metadata, strips whatever the
 * configuration does not allow, and passes the message to HTTPConnectionManager. setBeaconResponse
 * must run before events can flow: it creates the SQLite helper, the consumer thread and the
 * offline executor, then builds the connection and starts both. Stored events are read back,
 * resent and deleted on a fixed schedule, and socket messages can add retry entries to that store.
 */
package com.pritenix.android.collector.basecollector.event_collector.collector;

import android.content.Context;
import android.util.Log;

import com.pritenix.android.collector.basecollector.connection_manager.HTTPConnectionManager;
import com.pritenix.android.collector.basecollector.connection_manager.SocketConnectionManager;
import com.pritenix.android.collector.basecollector.event_collector.event_types.EventType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.FluxDataType;
import com.pritenix.android.collector.basecollector.event_collector.event_types.MetadataType;
import com.pritenix.android.collector.basecollector.model.MessageFromSocketModel;
import com.pritenix.android.collector.basecollector.model.beacon_response.BeaconResponse;
import com.pritenix.android.collector.basecollector.sqLiteDb.EventsFromDbModel;
import com.pritenix.android.collector.basecollector.sqLiteDb.SqLiteFunctions;
import com.pritenix.android.collector.basecollector.v2.bean.CommonData;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;
import com.pritenix.android.collector.basecollector.v2.enums.VideoType;
import com.pritenix.android.collector.basecollector.v2.utils.EventUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DZEventProcessor implements SocketConnectionManager.ServerListener {
    private static final String TAG = "DZEventProcessor";
    /**
     * Filled by addEvent on caller threads and drained only by the consumer thread.
     */
    private BlockingQueue<EventMessage> eventQueue;
    private Context context;
    private BeaconResponse beaconResponse;
    private Thread eventQueueConsumerThread;
    private CommonEvents commonEvents;
    private HTTPConnectionManager httpConnectionManager;
    /**
     * Volatile because release clears it on another thread, and the consumer loop must see that
     * change to stop.
     */
    private volatile boolean isCollect = true;
    /**
     * True from a play request until the source changes or a loaded or ready event arrives. While
     * it is true, each sent event carries view-id data.
     */
    private boolean mPlayerRequested = false;
    private boolean mIsPlaybackCompleted = false;
    private SqLiteFunctions sqLiteFunctions;
    private ScheduledExecutorService offlineDataThread;
    /**
     * Starts empty, so the first event with a non-empty source URL counts as a new source and
     * resets the flags.
     */
    private String mVideoSource = "";

    private Gson gson;

    public DZEventProcessor(Context context, CommonEvents commonEvents) {
        this.commonEvents = commonEvents;
        this.context = context;
        eventQueue = new LinkedBlockingQueue<EventMessage>();
        // HashMap values that are null or empty serialize to null, which Gson's default settings
        // leave out of the written object, so empty sections are omitted. Keys are written with
        // toString, so enum keys appear as their toString text.
        gson = new GsonBuilder()
                .registerTypeAdapter(HashMap.class, new JsonSerializer<HashMap<?, ?>>() {
                    @Override
                    public JsonElement serialize(
                            HashMap<?, ?> hashMap, Type type,
                            JsonSerializationContext serializationContext) {
                        if (hashMap == null || hashMap.isEmpty()) {
                            return null;
                        }
                        final JsonObject jsonObject = new JsonObject();
                        for (Map.Entry<?, ?> e : hashMap.entrySet()) {
                            jsonObject.add(e.getKey().toString(), serializationContext.serialize(e.getValue()));
                        }
                        return jsonObject;
                    }
                })
                .create();
    }

    /**
     * Runs on the offline executor. It reads all stored rows, resends each through the HTTP
     * manager and deletes it by id right after, without waiting on any result from sendMessage. A
     * row that Gson cannot parse is logged and deleted, so it is not read again on the next pass.
     */
    private void checkDataAvailability() {
        int numberOfEvents = sqLiteFunctions.numberOfRows();
        if (numberOfEvents > 0) {
            List<EventsFromDbModel> modelList = sqLiteFunctions.getAllEvents();
            for (int i = 0; i < modelList.size(); i++) {
                EventMessage eventMessage;
                try {
                    eventMessage = gson.fromJson(modelList.get(i).getEvent(), EventMessage.class);
                } catch (JsonParseException e) {
                    Log.e(TAG, "Unreadable stored event", e);
                    sqLiteFunctions.deleteEvent(modelList.get(i).getId());
                    continue;
                }
                httpConnectionManager.sendMessage(eventMessage);
                sqLiteFunctions.deleteEvent(modelList.get(i).getId());
            }
        }
    }

    /**
     * The first drain runs 10 seconds after this call, then every 30 seconds on the single offline
     * thread. It is called only where the consumer thread is being started.
     */
    private void checkForOfflineData() {
        offlineDataThread.scheduleAtFixedRate(() -> checkDataAvailability(), 10000, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * The broker setting is a JSON object whose url field is used, with a trailing slash added:
     * a/b becomes a/b/, while a/b/ is left as is. If the setting cannot be parsed, the error is
     * printed and the manager is built with an empty URL. The consumer and the offline drain start
     * right after.
     */
    private void createServerConnection() {
        String brokerUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(beaconResponse.getBrokerUrl());
            brokerUrl = jsonObject.getString("url");
            if (!brokerUrl.endsWith("/")) {
                brokerUrl = brokerUrl + "/";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpConnectionManager = new HTTPConnectionManager(brokerUrl, context);
        runConsumerThread();
    }

    /**
     * Allowlist step, applied last in sendEvent. Metric keys are kept only if named in the
     * configuration's flux data types, and the keys of attributes and of every metadata section
     * only if named in its metadata types. Custom data survives only when the custom-metadata-all
     * type is listed. With metadata types [A, B], a video section {A, C} keeps only A.
     */
    private void filter(EventMessage eventMessage) {
        eventMessage.getEvent().getMetrics().keySet().retainAll(beaconResponse.getEvents().getFluxDataTypes());
        List<String> metdataTypes = beaconResponse.getEvents().getMetdataTypes();
        eventMessage.getEvent().getAttributes().keySet().retainAll(metdataTypes);
        eventMessage.getUserDetails().keySet().retainAll(metdataTypes);
        eventMessage.getDevice().keySet().retainAll(metdataTypes);
        eventMessage.getGeoLocation().keySet().retainAll(metdataTypes);
        eventMessage.getNetwork().keySet().retainAll(metdataTypes);
        eventMessage.getVideo().keySet().retainAll(metdataTypes);
        eventMessage.getAd().keySet().retainAll(metdataTypes);
        eventMessage.getCdn().keySet().retainAll(metdataTypes);
        eventMessage.getPage().keySet().retainAll(metdataTypes);
        eventMessage.getPlayer().keySet().retainAll(metdataTypes);
        if (!metdataTypes.contains(String.valueOf(MetadataType.CUSTOM_METADATA_ALL))) {
            eventMessage.getCustom().clear();
        }
    }

    /**
     * A missing or blank connector list stops every event from being sent.
     */
    private boolean hasConnectorList() {
        return beaconResponse.getConnectorList() != null && !beaconResponse.getConnectorList().trim().isEmpty();
    }

    private boolean isMatch(EventMessage data, EventType eventToCompare) {
        return data.getEvent().getType().equals(eventToCompare.getValue());
    }

    /**
     * Events whose type starts with Custom_ pass only if the metadata types list the
     * custom-events-all entry. All other events pass only if their type maps to an EventType
     * listed in the configuration.
     */
    private boolean isValidEvent(EventMessage eventMessage) {
        if (eventMessage.getEvent().getType().startsWith("Custom_")) {
            return beaconResponse.getEvents().getMetdataTypes().contains(String.valueOf(MetadataType.CUSTOM_EVENTS_ALL));
        } else {
            return beaconResponse.getEvents().getTypes().contains(EventType.fromValue(eventMessage.getEvent().getType()));
        }
    }

    private boolean isVideoType(String videoType) {
        return (videoType.equals(VideoType.AD.getValue()) || videoType.equals(VideoType.CONTENT.getValue()));
    }

    private boolean isVideoTypeAd(String videoType) {
        return (videoType.equals(VideoType.AD.getValue()));
    }

    private void runConsumerThread() {
        eventQueueConsumerThread.start();
        checkForOfflineData();
    }

    /**
     * Runs on the consumer thread. Events that fail hasConnectorList or isValidEvent are dropped
     * without a log entry.
     */
    private void sendEvent(EventMessage eventMessage) {
        if (hasConnectorList() && isValidEvent(eventMessage)) {
            String newVideoSource = EventUtils.getSourceURL(eventMessage);
            // a new source, a fresh load or a ready player starts over
            if (!newVideoSource.equals(mVideoSource) || isMatch(eventMessage, EventType.PRITENIX_LOADED) || isMatch(eventMessage, EventType.PLAYER_READY)) {
                mPlayerRequested = false;
                mIsPlaybackCompleted = false;
            }
            mVideoSource = newVideoSource;
            // A play request, compared without case, marks the player as requested and advances
            // the view id before it is attached, so the request itself carries the new id.
            // Example: a load on source X, then a play request on X (new id, attached), then a
            // heartbeat on X (same id attached), then an event on source Y, which resets the flag
            // and carries no view id until the next play request.
            if (eventMessage.getEvent().getType().equalsIgnoreCase(EventType.PLAY_REQUEST.getValue())) {
                mPlayerRequested = true;
                commonEvents.incrementViewId(eventMessage);
            }
            if (mPlayerRequested) {
                sendViewIdMetadata(eventMessage);
            }
            if (!beaconResponse.getEvents().getMetdataTypes().contains(MetadataType.SERVER_TS_MILLIS_OFFSET)) {
                // An offset of 0 is sent as null.
                eventMessage.addMetadata(MetadataType.SERVER_TS_MILLIS_OFFSET, (CommonEvents.getOffsetTime() == 0) ? null : CommonEvents.getOffsetTime());
            }
            eventMessage.addMetadata(MetadataType.SESSION_ID, commonEvents.getSessionId());
            eventMessage.addMetrics(FluxDataType.ENGAGEMENT_DURATION, commonEvents.getEngagementTime());
            eventMessage.addMetrics(FluxDataType.NUMBER_OF_VIDEOS, commonEvents.getNumberOfVideos());
            eventMessage.addMetadata(MetadataType.SESSION_START_TIMESTAMP, commonEvents.getSessionStartTime());
            // Every sent message gets a fresh random id, even when the same event repeats.
            eventMessage.setEventId(UUID.randomUUID().toString());
            eventMessage.setCustomerCode(beaconResponse.getCustomerCode());
            eventMessage.setConfigurationId(beaconResponse.getConfigurationId());
            eventMessage.setConnectorList(beaconResponse.getConnectorList());
            // Shared CommonData metadata and custom data are added after the session values.
            // filter runs after all of them, so added values are also cut back to what the
            // configuration allows.
            for (Map.Entry<MetadataType, Object> entry : CommonData.getMetadata().entrySet()) {
                eventMessage.addMetadata(entry.getKey(), entry.getValue());
            }
            eventMessage.addCustom(CommonData.getCustomMetadata());
            filter(eventMessage);
            Log.d(TAG, "Send_Message >> " + eventMessage);
            httpConnectionManager.sendMessage(eventMessage);
        }
    }

    /**
     * The view id is taken for the event's own timestamp, and the view start time comes from
     * CommonEvents.
     */
    private void sendViewIdMetadata(EventMessage eventMessage) {
        eventMessage.addMetadata(MetadataType.VIEW_ID, commonEvents.getViewId(eventMessage.getEvent().getTimestamp()));
        eventMessage.addMetrics(FluxDataType.VIEW_START_TIMESTAMP, commonEvents.getViewIdStartTime());
    }

    /**
     * Runs on the caller's thread. The playback-complete flag is set at enqueue time, before the
     * consumer reaches the event. Null is ignored, and the queue is unbounded.
     */
    public void addEvent(EventMessage data) {
        if (data != null) {
            if (isMatch(data, EventType.PLAYBACK_COMPLETE)) {
                mIsPlaybackCompleted = true;
            }
            eventQueue.add(data);
        }
    }

    public void initCommonMetadata() {
        commonEvents.initCommonMetadata();
    }

    @Override
    public void onNewMessage(String message) {
        if (message != null) {
            // Establishing a connection starts the consumer and the offline drain when
            // runConsumerThread has not already started them.
            if (message.contains("Connection established")) {
                Thread consumer = eventQueueConsumerThread;
                // Starting a thread that has already been started throws, so the consumer is
                // started only while it is still NEW.
                if (consumer != null && consumer.getState() == Thread.State.NEW) {
                    consumer.start();
                    checkForOfflineData();
                }
            }
            // A message containing "513" that parses with a retry message is stored as a retry.
            // Backslashes are stripped before storing, so {\"a\":1} is saved as {"a":1} for the
            // drain to resend.
            if (message.contains("513")) {
                try {
                    MessageFromSocketModel messageModel = new Gson().fromJson(message, MessageFromSocketModel.class);
                    if (messageModel != null && messageModel.getRetryMsg() != null) {
                        String modifiedMsg = messageModel.getRetryMsg().replaceAll("\\\\", "");
                        sqLiteFunctions.insertRetryMsg(modifiedMsg);
                    }
                } catch (JsonParseException e) {
                    Log.e(TAG, "Unreadable socket message", e);
                }
            }
        }
    }

    /**
     * isCollect is cleared before the interrupt, so when the interrupt breaks the consumer out of
     * take, its loop sees the flag and ends. The stored thread is set to null, so a later
     * connection message cannot start it again.
     */
    public void release() {
        if (offlineDataThread != null) {
            offlineDataThread.shutdown();
            offlineDataThread = null;
        }
        isCollect = false;
        if (eventQueueConsumerThread != null) {
            eventQueueConsumerThread.interrupt();
            eventQueueConsumerThread = null;
        }
        if (httpConnectionManager != null) {
            httpConnectionManager.clearEventMessageArrayList();
        }
    }

    public void setAdvertisingDetails(String isRequested, boolean adBlocked) {
        commonEvents.setAdvertisingDetails(isRequested, adBlocked);
    }

    /**
     * Each call makes a new SQLite helper, consumer thread and offline executor, then connects and
     * starts them right away.
     */
    public void setBeaconResponse(BeaconResponse beaconResponse) {
        this.beaconResponse = beaconResponse;
        sqLiteFunctions = new SqLiteFunctions(context);
        eventQueueConsumerThread = new Thread(new EventQueueConsumer());
        offlineDataThread = Executors.newSingleThreadScheduledExecutor();
        createServerConnection();
    }

    /**
     * The loop takes events only once commonEvents reports initialized. Until then it keeps
     * re-checking, and queued events wait. take blocks while the queue is empty. An interrupt is
     * logged, and the loop goes on only while isCollect stays true.
     */
    public class EventQueueConsumer implements Runnable {
        @Override
        public void run() {
            while (isCollect) {
                if (commonEvents.initialized) {
                    try {
                        EventMessage data = eventQueue.take();
                        if (data != null) {
                            sendEvent(data);
                        }
                    } catch (InterruptedException ex) {
                        Log.e(TAG, "InterruptedException in eventQueue.take", ex);
                    }
                }
            }
        }
    }
}
