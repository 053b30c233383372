/*
 * Stand-in for the FreeWheel ad SDK (not served): a temporal slot of the ad server's answer. Played,
 * it tells the ad context of its start, plays its ads one after the other, and tells of its end.
 */
package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adcontext.AdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.b_2;

public class Slot implements b_2 {
    private final AdContext adContext;
    private final String customId;
    private final IConstants.TimePositionClass timePositionClass;
    private final double timePosition;
    public final List<e_2> ads = new ArrayList<>();
    private e_2 playing;

    public Slot(AdContext adContext, String customId, IConstants.TimePositionClass timePositionClass, double timePosition) {
        this.adContext = adContext;
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.timePosition = timePosition;
    }

    public void i0() {
        adContext.dispatch(adContext.b().f0(), data());
        playAd(0);
    }

    private void playAd(final int index) {
        if (index >= ads.size()) {
            playing = null;
            adContext.dispatch(adContext.b().a0(), data());
            return;
        }
        playing = ads.get(index);
        playing.play(adContext.base, new Runnable() {
            @Override
            public void run() {
                playAd(index + 1);
            }
        });
    }

    public void pause() {
        if (playing != null) playing.pause();
    }

    public void resume() {
        if (playing != null) playing.resume();
    }

    public void stop() {
        if (playing != null) playing.stop();
        playing = null;
    }

    public double U() {
        return timePosition;
    }

    public String W() {
        return customId;
    }

    public IConstants.TimePositionClass a0() {
        return timePositionClass;
    }

    public IConstants.SlotType getType() {
        return IConstants.SlotType.TEMPORAL;
    }

    public List<hq.a_2> z() {
        return new ArrayList<hq.a_2>(ads);
    }

    private HashMap<String, Object> data() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(adContext.b().c(), customId);
        return data;
    }
}
