package com.pritenix.android.collector.basecollector.connection_manager;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import nl.a0_2;
import nl.c0_2;
import nl.f0_2;
import nl.g0_2;
import nl.z_2;

/**
 * One socket to webSocketURL. connect must run before sendMessage or disconnect, since both use
 * the socket it sets.
 */
public class SocketConnectionManager {
    private static final String TAG = "SocketConnectionManager";
    private String webSocketURL;
    private z_2 okHttpClient;
    private ServerListener serverListener;
    private f0_2 webSocket;

    public SocketConnectionManager(String webSocketURL) {
        okHttpClient = new z_2.a_2()
                .L(2, TimeUnit.MINUTES)
                .W(2, TimeUnit.MINUTES)
                .d(2, TimeUnit.MINUTES)
                .M(true)
                .J(10, TimeUnit.SECONDS)
                .b();
        this.webSocketURL = webSocketURL;
    }

    public void connect(final ServerListener serverListener) {
        a0_2 request = new a0_2.a_2()
                .p(webSocketURL)
                .b();

        webSocket = okHttpClient.F(request, new g0_2() {
            @Override
            public void onFailure(f0_2 webSocket, Throwable t, c0_2 response) {
                SocketConnectionManager.this.disconnect();
            }

            @Override
            public void onMessage(f0_2 webSocket, String text) {
                SocketConnectionManager.this.serverListener.onNewMessage(text);
            }

            @Override
            public void onClosed(f0_2 webSocket, int code, String reason) {
                Log.d(TAG, "Web socket connection closed: " + reason +
                        " . Reconnect will be attempted in 1 second.");
            }
        });
        this.serverListener = serverListener;
    }

    /**
     * Also called from onFailure. serverListener is null afterwards until connect runs again.
     */
    public void disconnect() {
        webSocket.cancel();
        serverListener = null;
    }

    public void sendMessage(String payload) {
        Log.d(TAG, "Sending message to web socket: " + payload);
        webSocket.a(payload);
    }

    public interface ServerListener {
        void onNewMessage(String response);
    }
}
