/*
 * Stand-in for the FreeWheel ad SDK (not served): a beacon about an ad, a GET of the ad's callback
 * URL with the beacon's URL parameters. Each parameter is sent as getURLParam gives it; a beacon
 * that fails is logged and the ad plays on.
 */
package app.ads.beacons;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.freewheel.ad.e_2;
import tv.freewheel.ad.p_2;

public class BeaconRequest {
    private static final String TAG = "BeaconRequest";

    public final e_2 adInstance;
    private final String address;
    private final Map<String, String> params = new LinkedHashMap<>();

    public BeaconRequest(p_2 request) throws MalformedURLException {
        URL url = new URL(request.url);
        adInstance = request.adInstance;
        String query = url.getQuery();
        address = request.url.split("\\?", 2)[0];
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
    }

    public void setURLParam(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    public String getURLParam(String name) {
        return params.get(name);
    }

    /** The ad's identity in the ad server's terms: its slot and its ad id. */
    public void setArgumentsInSW() {
        setURLParam("slid", adInstance.h.W());
        setURLParam("adid", String.valueOf(adInstance.getAdId()));
    }

    public void sendRequest() {
        StringBuilder url = new StringBuilder(address);
        char separator = '?';
        for (String name : new ArrayList<>(params.keySet())) {
            String value = getURLParam(name);
            url.append(separator).append(encode(name)).append('=').append(encode(value == null ? "" : value));
            separator = '&';
        }
        final String beacon = url.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(beacon).openConnection();
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    if (status >= 400) {
                        Log.w(TAG, "Beacon " + beacon + " answered " + status);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Beacon " + beacon + " failed", e);
                }
            }
        }).start();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
