/*
 * Shared base for ad slots, holding name, custom id, type, label, profile key and fallback URL.
 * Subclasses add the placement or timing details.
 */
package ads.request;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide basic ad slot information
 */

public abstract class AdSlot {
    public String slotName;
    public String slotCustomId;
    public String slotLabel;
    public String profileKey;
    public IConstants.SlotType slotType;
    public String fallbackUrl;

    /**
     * Only name, type and custom id are set; label, profile key and fallback URL stay null until
     * assigned.
     */
    public AdSlot(String slotName, IConstants.SlotType slotType, String slotCustomId){
        this.slotName = slotName;
        this.slotCustomId = slotCustomId;
        this.slotType = slotType;
    }

    public String getSlotLabel(){
        return slotLabel;
    }

    public String getProfileKey(){
        return profileKey;
    }

    public String getSlotCustomId(){
        return slotCustomId;
    }

    public String getSlotName(){
        return slotName;
    }

    public String getFallbackUrl(){
        return fallbackUrl;
    }
}
