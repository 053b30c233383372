package ads.request;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide ad identity information
 */
public class AdIdentity {
    public String customId;
    public String identityValue;
    public IConstants.IdType idType;
    public int refreshCount;
    public int randomId;

    public AdIdentity(String identity, IConstants.IdType idType) {
        this.identityValue = identity;
        this.idType = idType;
        this.refreshCount = 0;
        // The result lies between 0 and 2147483646. Math.random() is below 1, so the product stays
        // below Integer.MAX_VALUE and fits in an int.
        this.randomId = (int) Math.floor(Math.random() * Integer.MAX_VALUE);
        // The custom id starts as an empty string, not null.
        this.customId = "";
    }

    public String getCustomId() {
        return customId;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public int getRandomId() {
        return randomId;
    }

    public String getIdentityValue() {
        return identityValue;
    }

    public IConstants.IdType getIdType() {
        return idType;
    }
}
