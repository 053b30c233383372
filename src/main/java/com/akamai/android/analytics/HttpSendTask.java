/*
 * Sends batches of analytics URLs over HTTP on a worker thread: sendRequests posts one job that
 * sends each URL in order, logging it first when debug logging is on.
 */
package com.akamai.android.analytics;

import android.util.Log;

import com.akamai.android.analytics.thread.AMA_ThreadEventListener;

import java.util.Vector;

import worker.WorkerThread;

public final class HttpSendTask extends WorkerThread {

    public AnalyticsEventListener analyticsListener;

    public HttpSendTask(AMA_ThreadEventListener listener, String threadName) {
        super(listener, threadName);
        // The listener must also implement AnalyticsEventListener, or this cast throws
        // ClassCastException.
        this.analyticsListener = (AnalyticsEventListener) listener;
    }

    public void sendRequests(final Vector<String> requests) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String url : requests) {
                        // Reading the public field once into a local keeps the null check and the
                        // call on the same reference.
                        AnalyticsEventListener listener = analyticsListener;
                        if (listener != null && listener.isDebugLogEnabled()) {
                            Log.d(InternalCodes.DEBUG_TAG, "HttpSend: " + url);
                        }
                        HttpSender.send(url);
                    }
                } catch (Exception err) {
                    Log.e(InternalCodes.ERROR_TAG, err.getMessage());
                }
            }
        });
    }

}
