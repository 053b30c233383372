/*
 * Slot with display options such as initial-ad choice, fallback flag, ad limit and sequence, all
 * set through public fields.
 */
package ads.request;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide ad spatial slot information
 */
public class SpatialSlot extends AdSlot {

    public IConstants.SlotInitialAdOption initialAdOption;
    public boolean fallbackEnabled;
    public int maxAdsPerSlot;
    public int sequence;
    public String customId;

    public String getCustomId(){
        return customId;
    }

    public int getMaxAdsPerSlot(){
        return maxAdsPerSlot;
    }

    public IConstants.SlotInitialAdOption getInitialAdOption(){
        return initialAdOption;
    }

    public int getSequence(){
        return sequence;
    }

    public boolean getFallbackEnabled(){
        return fallbackEnabled;
    }

    /**
     * Name, type and custom id all start null, so they must be assigned through the public fields
     * afterwards.
     */
    protected SpatialSlot(){
        super(null, null, null);
    }
}
