/*
 * Stand-in for the FreeWheel ad SDK (not served): the ad context. It sends the ad request to the
 * ad server (the request's server URL; a setting of the app points it at this machine) with the
 * request's site section, video asset, key-values, slots and device infos, reads the slots and
 * ads of the answer (JSON), dispatches its events on the main thread to the listeners of each
 * event type, and shows the ads in the view it is given.
 */
package adcontext;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.AdProvider;
import ads.request.AdRequest;
import ads.request.KeyValue;
import ads.request.TemporalSlot;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.Slot;
import tv.freewheel.ad.e_2;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.a_2;
import tv.freewheel.ad.interfaces.b_2;

public class AdContext implements a_2 {
    public final Context context;
    public final AdProvider provider;
    public int networkId;
    public FrameLayout base;
    public Activity activity;
    public IConstants.VideoState videoState;
    public IConstants.ActivityState activityState;
    public final Map<String, String> parameters = new LinkedHashMap<>();
    public final List<Slot> slots = new CopyOnWriteArrayList<>();

    private final IConstants constants = new Constants();
    private final Map<String, List<hq.f_2>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ContentAsset contentAsset = new ContentAsset(null);
    private volatile boolean disposed = false;

    public AdContext(Context context, AdProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    /** The content that the ads stand in. */
    public static class ContentAsset {
        private final String assetLocation;

        ContentAsset(String assetLocation) {
            this.assetLocation = assetLocation;
        }

        public String getAssetLocation() {
            return assetLocation;
        }
    }

    public ContentAsset getContentAsset() {
        return contentAsset;
    }

    public void a() {
        disposed = true;
        for (Slot slot : slots) {
            slot.stop();
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public IConstants b() {
        return constants;
    }

    public void e(IConstants.ActivityState state) {
        activityState = state;
    }

    public void w(IConstants.VideoState state) {
        videoState = state;
    }

    public void K(Activity activity) {
        this.activity = activity;
    }

    public void N(FrameLayout base) {
        this.base = base;
    }

    public void l(String name, String value, IConstants.ParameterLevel level) {
        parameters.put(name, value);
    }

    public void v(String eventType, hq.f_2 listener) {
        synchronized (listeners) {
            List<hq.f_2> list = listeners.get(eventType);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(eventType, list);
            }
            list.add(listener);
        }
    }

    public void Q(final AdRequest request, final double timeoutSeconds) {
        final String url = requestUrl(request);
        contentAsset = new ContentAsset(request.getVideoAsset() == null ? null : request.getVideoAsset().getAssetId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                JSONObject answer = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout((int) (timeoutSeconds * 1000));
                    connection.setReadTimeout((int) (timeoutSeconds * 1000));
                    int status = connection.getResponseCode();
                    if (status == 200) {
                        answer = new JSONObject(read(connection.getInputStream()));
                    } else {
                        failure = "The ad server answered " + status;
                    }
                    connection.disconnect();
                } catch (IOException | JSONException e) {
                    failure = "The ad request failed: " + e;
                }
                final String message = failure;
                final JSONObject slotsAnswer = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        complete(slotsAnswer, message);
                    }
                });
            }
        }).start();
    }

    private void complete(JSONObject answer, String failure) {
        if (disposed) {
            return;
        }
        if (answer != null) {
            try {
                readSlots(answer);
            } catch (JSONException e) {
                slots.clear();
                failure = "The ad server's answer is unreadable: " + e.getMessage();
            }
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put(constants.S(), String.valueOf(failure == null));
        data.put(constants.m(), failure == null ? "" : failure);
        dispatch(constants.d0(), data);
    }

    private void readSlots(JSONObject answer) throws JSONException {
        JSONArray slotList = answer.optJSONArray("slots");
        for (int i = 0; slotList != null && i < slotList.length(); i++) {
            JSONObject item = slotList.getJSONObject(i);
            Slot slot = new Slot(this, item.getString("customId"),
                    IConstants.TimePositionClass.valueOf(item.getString("timePositionClass")), item.optDouble("timePosition", 0));
            JSONArray adList = item.getJSONArray("ads");
            for (int j = 0; j < adList.length(); j++) {
                JSONObject ad = adList.getJSONObject(j);
                e_2 instance = new e_2(this, slot, ad.getInt("adId"),
                        new e_2.Creative(ad.getInt("creativeId"), ad.optString("system")), ad.getDouble("duration"),
                        ad.getString("creative"), ad.getString("callback"), ad.optString("click", null));
                JSONArray wrappers = ad.optJSONArray("wrappers");
                for (int k = 0; wrappers != null && k < wrappers.length(); k++) {
                    instance.w.b.add(new e_2(this, slot, 0, new e_2.Creative(0, wrappers.getString(k)), 0, null, null, null));
                }
                slot.ads.add(instance);
            }
            slots.add(slot);
        }
    }

    public b_2 H(String slotCustomId) {
        for (Slot slot : slots) {
            if (slot.W().equals(slotCustomId)) {
                return slot;
            }
        }
        return null;
    }

    public List<b_2> R(IConstants.TimePositionClass timePositionClass) {
        List<b_2> found = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.a0() == timePositionClass) {
                found.add(slot);
            }
        }
        return found;
    }

    /** Tells each listener of the event's type, on the main thread. */
    public void dispatch(String type, HashMap<String, Object> data) {
        List<hq.f_2> list;
        synchronized (listeners) {
            list = listeners.get(type);
        }
        if (list == null || disposed) {
            return;
        }
        hq.e_2 event = new hq.e_2(type, data);
        for (hq.f_2 listener : list) {
            listener.a(event);
        }
    }

    /**
     * The request's URL: nw (network), prof (the request's second argument), csid (site section),
     * caid and vdur (video asset and its duration), the key-values, the global parameters, the
     * device infos, and slot=custom id@time position for each temporal slot asked for.
     */
    private String requestUrl(AdRequest request) {
        StringBuilder url = new StringBuilder(request.getServerUrl());
        url.append(url.indexOf("?") < 0 ? "?" : "&").append("nw=").append(networkId);
        append(url, "prof", request.getNetworkId());
        if (request.getIdentity() != null) {
            append(url, "csid", request.getIdentity().getIdentityValue());
        }
        if (request.getVideoAsset() != null) {
            append(url, "caid", request.getVideoAsset().getAssetId());
            append(url, "vdur", String.valueOf((long) request.getVideoAsset().getDuration()));
        }
        List<KeyValue> keyValues = new ArrayList<>(request.getKeyValues());
        keyValues.addAll(request.getAdInfoCollector().collectAdInfos(context));
        for (KeyValue keyValue : keyValues) {
            append(url, keyValue.getKey(), keyValue.getValue());
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            append(url, parameter.getKey(), parameter.getValue());
        }
        for (TemporalSlot slot : request.getTemporalSlots()) {
            append(url, "slot", slot.getSlotName() + "@" + slot.getDurationSeconds());
        }
        return url.toString();
    }

    private static void append(StringBuilder url, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        try {
            url.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
