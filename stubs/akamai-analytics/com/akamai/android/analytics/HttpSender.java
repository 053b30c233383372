/* Stand-in for the Akamai media analytics SDK (not served): sends one beacon URL as a GET. */
package com.akamai.android.analytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpSender {
    private HttpSender() {
    }

    public static void send(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("Beacon " + url + " answered " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
