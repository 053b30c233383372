/*
 * Stand-in for the player SDK's media analytics tracker, which is not served and whose collector
 * can't be had. It keeps what the player reports (the licence, the media, the events sent) and
 * sends nothing.
 */
package analytics;

import android.content.Context;

import com.akamai.amp.tracker.AkamaiEvent;

import java.util.ArrayList;
import java.util.List;

import model.AdBreakInfo;

public class AnalyticsTracker {
    public Context context;
    public AdBreakInfo mediaResource;
    public final List<AkamaiEvent> events = new ArrayList<>();
    public String license;
    public String packageName;
    public long daysRemaining;
    public boolean started;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void sendEvent(AkamaiEvent event) {
        events.add(event);
    }

    public void setLicenseInfo(String license, String packageName, long daysRemaining) {
        this.license = license;
        this.packageName = packageName;
        this.daysRemaining = daysRemaining;
    }

    public void setMediaResource(AdBreakInfo mediaResource) {
        this.mediaResource = mediaResource;
    }

    public void start(Context context) {
        this.context = context;
        started = true;
    }
}
