package ads.freewheel;

import com.akamai.amp.ads.AdPosition;

import ads.AdCuePoint;
import app.metadata.MetadataEntry;

/**
 * A FreeWheel ad as the player's ad listeners see it: its slot, and the SDK's ad instance.
 */
public class FreewheelAdInfo extends AdCuePoint {
    public final MetadataEntry data;
    public final hq.a_2 ad;
    public String slotName;

    public FreewheelAdInfo(MetadataEntry data, hq.a_2 ad) {
        this.data = data;
        this.ad = ad;
    }

    public hq.a_2 getAd() {
        return ad;
    }

    /** The last ad of a postroll break, after which the content is over. */
    public boolean isLast() {
        return position == AdPosition.POSTROLL && adPosition >= totalAds;
    }

    @Override
    public String toString() {
        return String.format("FreewheelAdInfo(slot=%s, position=%s, time=%s, ad=%s, %d of %d)",
                slotName, position, timePosition, adId, adPosition, totalAds);
    }
}
