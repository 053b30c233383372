/*
 * Mutable description of the content video for an ad request: id and id type, duration and its
 * type, autoplay type, and play-tracking counters. All fields are public and the getters simply
 * return them.
 */
package ads.request;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide video asset information
 */
public class VideoAsset {
	public String assetId;
	public double duration;
	public IConstants.VideoAssetAutoPlayType autoPlayType;
	public IConstants.IdType idType;
	public IConstants.VideoAssetDurationType durationType;
	public int randomId;
	public int playCount;
	public String contentMarker;
	public String customId;
	public double elapsedTime;
	public double playedTime;

	/**
	 * The counters and times start at zero, the content marker at null and the custom id at an
	 * empty string; only the arguments come from the caller.
	 */
	public VideoAsset(String assetId, IConstants.IdType idType, double duration, IConstants.VideoAssetDurationType durationType, IConstants.VideoAssetAutoPlayType autoPlayType) {
		this.assetId = assetId;
		this.duration = duration;
		this.autoPlayType = autoPlayType;
		this.idType = idType;
		this.durationType = durationType;
		// Gives a value from 0 to 2147483646; Math.random() stays below 1, so the product never
		// reaches Integer.MAX_VALUE.
		this.randomId = (int)Math.floor(Math.random() * Integer.MAX_VALUE);
		this.playCount = 0;
		this.contentMarker = null;
		this.customId = "";
		this.elapsedTime = 0;
		this.playedTime = 0;
	}

	public double getElapsedTime(){
	    return elapsedTime;
	}
	
	public double getDuration(){
	    return duration;
	}
	
	public String getCustomId(){
	    return customId;
	}
	
	public int getPlayCount(){
	    return playCount;
	}
	
	public double getPlayedTime(){
	    return playedTime;
	}
	
	public IConstants.VideoAssetAutoPlayType getAutoPlayType(){
	    return autoPlayType;
	}
	
	public IConstants.VideoAssetDurationType getDurationType(){
	    return durationType;
	}
	
	public String getAssetId() {
	    return assetId;
	}
	
	public IConstants.IdType getIdType() {
	    return idType;
	}

	public String getContentMarker() {
	    return contentMarker;
	}

	public int getRandomId() {
	    return randomId;
	}
}
