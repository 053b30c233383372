/*
 * Queues event messages and posts them in batches to one URL, using the inEventSendingProcess flag
 * to keep at most one request in flight. sendMessage appends an event and starts a send when idle.
 * sendMessageList posts a deduplicated copy of the whole queue without removing anything. On a
 * successful reply, removeDeliveredEvents drops the acknowledged events and may resend the rest.
 * Failed, non-2xx or network-less sends leave the queue intact for a later sendMessage.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

import android.content.Context;
import android.util.Log;

import com.pritenix.android.collector.basecollector.util.NetworkChecker;
import com.pritenix.android.collector.basecollector.v2.bean.EventMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HTTPConnectionManager {
    private static final String TAG = "HTTPConnectionManager";

    /**
     * Events leave this queue only when acknowledged or through clearEventMessageArrayList.
     */
    private final List<EventMessage> eventMessageArrayList = new ArrayList<>();
    private String url;
    /**
     * volatile so that isInEventSendingProcess sees updates made on callback threads without
     * taking the lock.
     */
    private volatile boolean inEventSendingProcess;
    private Context context;

    public HTTPConnectionManager(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    /**
     * Queued events whose id appears in the response are dropped. When the response acknowledged
     * any, anything left, including events added meanwhile, is sent again while the flag stays
     * true; when it acknowledged none, what is left waits for the next sendMessage.
     */
    private synchronized void removeDeliveredEvents(List<SuccessfulServerResponse.Items> items) {
        List<EventMessage> correctedList = Collections.synchronizedList(eventMessageArrayList);
        // The size before removal, compared below to tell whether this reply acknowledged
        // anything.
        int queuedBefore = correctedList.size();
        Iterator<EventMessage> iterator = correctedList.iterator();
        while (iterator != null && iterator.hasNext()) {
            EventMessage eventMessage = iterator.next();
            for (SuccessfulServerResponse.Items item : items) {
                // Matching is by eventId only, so every queued copy with an acknowledged id is
                // removed.
                if (eventMessage.getEventId().equals(item.getEventId())) {
                    iterator.remove();
                }
            }
        }
        if (!correctedList.isEmpty() && correctedList.size() < queuedBefore) {
            this.sendMessageList(eventMessageArrayList);
        } else {
            inEventSendingProcess = false;
        }
    }

    private synchronized void sendMessageList(List<EventMessage> events) {
        // With no network the method returns before setting the flag, so nothing is marked in
        // flight and the queue waits for the next call.
        if (!NetworkChecker.haveNetworkConnection(context)) {
            Log.e(TAG,"No network error");
            return;
        }
        inEventSendingProcess = true;

        List<EventMessage> synchronizedEvents = Collections.synchronizedList(events);

        // The request body is a snapshot; events queued while it is in flight are not in it but
        // stay queued.
        ArrayList<EventMessage> eventMessageList = removeDuplicates(new ArrayList<>(synchronizedEvents));

        // url serves both as the client's base URL and, through @Url, as the full POST target.
        Call<SuccessfulServerResponse> sendRequest =
                PriteNixApiService.getPriteNixEventService(url)
                        .sendEventMessage(url, eventMessageList);
        sendRequest.enqueue(new Callback<SuccessfulServerResponse>() {
            @Override
            public void onFailure(Call<SuccessfulServerResponse> call, Throwable error) {
                Log.e(TAG, "onFailure" + error.toString());
                inEventSendingProcess = false;
            }

            @Override
            public void onResponse(Call<SuccessfulServerResponse> call,
                                   Response<SuccessfulServerResponse> response) {
                if (response.isSuccessful()) {
                    SuccessfulServerResponse successfulServerResponse = response.body();
                    removeDeliveredEvents(successfulServerResponse.getItems());
                } else {
                    inEventSendingProcess = false;
                }
            }
        });
    }

    /**
     * A reply that arrives after clearing finds an empty queue, so removeDeliveredEvents removes
     * nothing and resets the flag.
     */
    public synchronized void clearEventMessageArrayList() {
        List<EventMessage> synchronizedEvents = Collections.synchronizedList(eventMessageArrayList);
        synchronizedEvents.clear();
    }

    public boolean isInEventSendingProcess() {
        return inEventSendingProcess;
    }

    /**
     * Mutates and returns the same list. It keeps the first of each equal element in order and
     * drops nulls, e.g. [a, b, a, null] becomes [a, b].
     */
    public <T> ArrayList<T> removeDuplicates(ArrayList<T> array) {
        LinkedHashSet<T> set = new LinkedHashSet<>(array);
        array.clear();
        array.addAll(set);
        array.removeAll(Collections.singleton(null));

        return array;
    }

    public synchronized void sendMessage(EventMessage eventMessage) {
        if (eventMessage != null) {
            List<EventMessage> synchronizedEvents =
                    Collections.synchronizedList(eventMessageArrayList);
            synchronizedEvents.add(eventMessage);
        }
        // A null event still triggers a send of events already queued when no send is in flight.
        if (!inEventSendingProcess && !eventMessageArrayList.isEmpty()) {
            this.sendMessageList(eventMessageArrayList);
        }
    }
}
