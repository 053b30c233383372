package com.akamai.amp.media.hls;

// Filled in by the native player through NativeHelper.getCurrentPosition
public class PlayingSegmentInfo {
	// Sequence number of the playing segment
	public int a;
	// URL of the playing segment
	public String b;
}
