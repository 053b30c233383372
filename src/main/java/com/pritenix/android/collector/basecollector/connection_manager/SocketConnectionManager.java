/*
 * Holds one OkHttp WebSocket to a fixed URL and forwards each incoming text frame to a
 * ServerListener. connect must run before sendMessage or disconnect, because both use the socket
 * it creates. A failure cancels the socket and drops the listener; a normal close is only logged.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SocketConnectionManager {
    private static final String TAG = "SocketConnectionManager";
    private String webSocketURL;
    private OkHttpClient okHttpClient;
    private ServerListener serverListener;
    private WebSocket webSocket;

    public SocketConnectionManager(String webSocketURL) {
        // Read, write and connect timeouts are two minutes each, and connection failures are
        // retried. A ping goes out every 10 seconds, and OkHttp fails the socket when a ping goes
        // unanswered.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .pingInterval(10, TimeUnit.SECONDS)
                .build();
        this.webSocketURL = webSocketURL;
    }

    public void connect(final ServerListener serverListener) {
        Request request = new Request.Builder()
                .url(webSocketURL)
                .build();

        this.serverListener = serverListener;
        webSocket = okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                SocketConnectionManager.this.disconnect();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Copied to a local first, so a disconnect on another thread that nulls the field
                // cannot cause a null dereference between the check and the call.
                ServerListener listener = SocketConnectionManager.this.serverListener;
                if (listener != null) listener.onNewMessage(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.d(TAG, "Web socket connection closed: " + reason +
                        " . Reconnect will be attempted in 1 second.");
            }
        });
    }

    /**
     * cancel releases the socket at once, without a close handshake and discarding queued
     * messages. Clearing the listener stops any further forwarding.
     */
    public void disconnect() {
        webSocket.cancel();
        serverListener = null;
    }

    public void sendMessage(String payload) {
        Log.d(TAG, "Sending message to web socket: " + payload);
        webSocket.send(payload);
    }

    public interface ServerListener {
        void onNewMessage(String response);
    }
}
