/*
 * Stand-in for the FreeWheel ad SDK (not served): an ad instance of a slot. It plays its creative
 * (a media file from the ad server) with ExoPlayer in a view over the ads component, and tells the
 * ad context of its impression, buffering, errors and end; its impression, creative event and end
 * beacons go to the ad's callback URL.
 */
package tv.freewheel.ad;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adcontext.AdContext;
import app.ads.beacons.AdEndBeacon;
import app.ads.beacons.BeaconRequest;
import app.ads.beacons.CreativeEventBeacon;
import app.ads.beacons.DefaultImpressionBeacon;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.b_2;

public class e_2 implements hq.a_2 {
    /** The ad's creative, and the wrappers that the ad came through. */
    public final Creative e;
    public final Wrappers w = new Wrappers();
    /** The ad's slot (under both names that the SDK's callers use). */
    public final b_2 h;
    public final b_2 slot;
    public boolean defaultImpressionSent = false;
    public final List<String> sentEvents = new ArrayList<>();

    private final AdContext adContext;
    private final int adId;
    private final double duration;
    private final String creativeUrl;
    private final String callbackUrl;
    private final String clickUrl;
    private SimpleExoPlayer player;
    private tq.d_2 view;
    private AdEndBeacon endBeacon;
    private DefaultImpressionBeacon impressionBeacon;

    public e_2(AdContext adContext, b_2 slot, int adId, Creative creative, double duration, String creativeUrl, String callbackUrl, String clickUrl) {
        this.adContext = adContext;
        this.h = slot;
        this.slot = slot;
        this.adId = adId;
        this.e = creative;
        this.duration = duration;
        this.creativeUrl = creativeUrl;
        this.callbackUrl = callbackUrl;
        this.clickUrl = clickUrl;
    }

    public static class Creative implements hq.c_2 {
        public final int d;
        public final String system;

        public Creative(int id, String system) {
            this.d = id;
            this.system = system;
        }

        public int getId() {
            return d;
        }

        public String L() {
            return system;
        }
    }

    public static class Wrappers {
        public final List<e_2> b = new ArrayList<>();
    }

    public int getAdId() {
        return adId;
    }

    public hq.c_2 q() {
        return e;
    }

    public double getDuration() {
        return duration;
    }

    public hq.a_2 o0() {
        return this;
    }

    /** A click sends the click callbacks. */
    public void q0(String eventName) {
        for (String url : n(eventName, b().T())) {
            try {
                new BeaconRequest(new p_2(url, this)).sendRequest();
            } catch (java.net.MalformedURLException ignored) {
            }
        }
    }

    public IConstants b() {
        return adContext.b();
    }

    public AdContext getAdContext() {
        return adContext;
    }

    /** The callback URLs of an event of the ad: its click URL for a click. */
    public List<String> n(String eventName, String eventType) {
        List<String> urls = new ArrayList<>();
        if (b().X().equals(eventName) && b().T().equals(eventType) && clickUrl != null) {
            urls.add(clickUrl);
        }
        return urls;
    }

    public void onEventSent(String eventName) {
        sentEvents.add(eventName);
    }

    /** Plays the creative; onEnd runs when it ended or failed. */
    void play(final FrameLayout base, final Runnable onEnd) {
        if (base != null) {
            view = new tq.d_2(base.getContext());
            base.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        player = new SimpleExoPlayer.Builder(adContext.context).build();
        player.addListener(new Player.Listener() {
            boolean started = false;
            boolean buffering = false;

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !started) {
                    started = true;
                    impression();
                } else if (state == Player.STATE_BUFFERING && started) {
                    buffering = true;
                    adContext.dispatch(b().x(), data());
                } else if (state == Player.STATE_READY && buffering) {
                    buffering = false;
                    adContext.dispatch(b().s(), data());
                } else if (state == Player.STATE_ENDED) {
                    end();
                    finish(onEnd);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                HashMap<String, Object> data = data();
                data.put(b().m(), error.getMessage());
                adContext.dispatch(b().q(), data);
                finish(onEnd);
            }
        });
        player.setMediaItem(MediaItem.fromUri(creativeUrl));
        player.prepare();
        player.play();
    }

    void pause() {
        if (player != null) player.pause();
    }

    void resume() {
        if (player != null) {
            player.play();
            adContext.dispatch(b().K(), data());
        }
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    private void finish(Runnable onEnd) {
        stop();
        onEnd.run();
    }

    private void impression() {
        try {
            if (impressionBeacon == null) impressionBeacon = new DefaultImpressionBeacon(new p_2(callbackUrl, this));
            impressionBeacon.fireDefaultImpression(beaconBundle());
        } catch (java.net.MalformedURLException ignored) {
        }
        adContext.dispatch(b().W(), data());
    }

    private void end() {
        try {
            Bundle complete = new Bundle();
            complete.putString("concreteEventId", "complete");
            new CreativeEventBeacon(new p_2(callbackUrl, this)).fireCreativeEvent(complete);
            if (endBeacon == null) endBeacon = new AdEndBeacon(new p_2(callbackUrl, this));
            endBeacon.fireAdEnd(beaconBundle());
        } catch (java.net.MalformedURLException ignored) {
        }
        adContext.dispatch(b().l(), data());
    }

    /** ct: the content time of the slot, in seconds. */
    private Bundle beaconBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("ct", (long) h.U());
        return bundle;
    }

    private HashMap<String, Object> data() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(b().c(), h.W());
        data.put(b().A(), adId);
        return data;
    }
}
