/*
 * Mutable description of one ad request. The constructors fix the server URL, network, size and
 * empty collections, and callers fill the other public fields or use the add and set methods. The
 * getters then expose that state, returning the live lists rather than copies. The request also
 * owns an AdInfoCollector for device and source info.
 */
package ads.request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import admodel.AdSize;
import adutil.XmlUtils;
import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide ad request information including Server URL and Network ID
 */
public class AdRequest {
	
	public String serverUrl;
	public String profileId;
	public String networkId;
	public String siteSectionId;
	public String customId;
	public String profileName;
	public IConstants.RequestMode requestMode;
	public AdSize adSize;
	public AdIdentity identity;
	public VideoAsset videoAsset;
	public int maxAdCount;
	public ArrayList<SpatialSlot> slots;
	public ArrayList<TemporalSlot> temporalSlots;
	public ArrayList<KeyValue> keyValues;
	/**
	 * Keyed by a string; getCapabilities exposes only the values, so the keys never leave this
	 * class.
	 */
	public HashMap<String, AdCapability> capabilities;
	
	public AdInfoCollector adInfoCollector;
	
    /** 
     * Old constructor using an unspecified ad size.
     * @deprecated use {@link #AdRequest(String, String, AdSize)} instead.
     */    
    @Deprecated
	public AdRequest(String serverUrl, String networkId)
	{
		// A size of -1 by -1 is passed in place of a real size.
		this(serverUrl, networkId, new AdSize(-1,-1));
	}

	public AdRequest(String serverUrl, String networkId, AdSize adSize)
	{
		// The URL is stored only after XmlUtils.normalizeUrl, so getServerUrl returns the
		// normalized form rather than the raw argument.
		this.serverUrl = XmlUtils.normalizeUrl(serverUrl);
		this.networkId = networkId;
		// Each new request starts in ON_DEMAND mode until a caller changes requestMode.
		this.requestMode = IConstants.RequestMode.ON_DEMAND;
		this.slots = new ArrayList<SpatialSlot>();
		this.temporalSlots = new ArrayList<TemporalSlot>();
		this.keyValues = new ArrayList<KeyValue>();
		this.capabilities = new HashMap<String, AdCapability>();
		this.adSize = adSize;
		this.adInfoCollector = new AdInfoCollector();
	}
	
	public void addKeyValue(KeyValue keyValue){
		keyValues.add(keyValue);
	}
	
	/**
	 * Temporal slots go to temporalSlots and every other slot is cast to SpatialSlot, so a slot of
	 * any other subclass throws ClassCastException here.
	 */
	public void addSlot(AdSlot slot){
		if(slot instanceof TemporalSlot)
			temporalSlots.add((TemporalSlot)slot);
		else
		slots.add((SpatialSlot)slot);
	}
	
	public IConstants.RequestMode getRequestMode(){
	    return requestMode;
	}
	
	/**
	 * Returns the map's live values view, so later changes to capabilities show through it.
	 */
	public Collection<AdCapability> getCapabilities(){
	    return capabilities.values();
	}
	
	public AdInfoCollector getAdInfoCollector(){
		return adInfoCollector;
	}
	
	public String getCustomId(){
	    return customId;
	}
	
	@Deprecated
	public String getProfileId(){
	    return profileId;
	}
	
	public String getSiteSectionId(){
	    return siteSectionId;
	}
	
	@Deprecated
	public String getProfileName(){
	    return profileName;
	}
	
	/**
	 * Returns the backing list itself, so callers can change the request's key-values through it.
	 */
	public Collection<KeyValue> getKeyValues(){
	    return keyValues;
	}
	
	public Collection<SpatialSlot> getSlots(){
	    return slots;
	}
	
	public AdSize getAdSize(){
	    return adSize;
	}
	
	public String getNetworkId(){
	    return networkId;
	}
	
	public String getServerUrl(){
	    return serverUrl;
	}
	
	public AdIdentity getIdentity(){
	    return identity;
	}
	
	public AdRequestSettings getSettings(){
	    // Not implemented; always null.
	    return null;
	}
	
	
	public int getMaxAdCount(){
	    return maxAdCount;
	}
	
	public Collection<TemporalSlot> getTemporalSlots(){
	    return temporalSlots;
	}
	
	public VideoAsset getVideoAsset(){
	    return videoAsset;
	}

	public void setIdentity(AdIdentity adIdentity){
		identity = adIdentity;
	}
	
	public void setVideoAsset(VideoAsset vid){
		videoAsset = vid;
	}
	
}
