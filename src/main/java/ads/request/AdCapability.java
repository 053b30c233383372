/*
 * Read-only holder for one named capability and its status; both fields are public and set
 * directly by callers.
 */
package ads.request;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide ad capability information
 */
public class AdCapability {
	
	public String capabilityName;
	public IConstants.CapabilityStatus capabilityStatus;
	
	public String getCapabilityName(){
	    return capabilityName;
	}
	
	public IConstants.CapabilityStatus getCapabilityStatus(){
	    return capabilityStatus;
	}

}
