/*
 * Adds resume-buffer metrics to a beacon map: the count of buffer events, their total time and,
 * optionally, the player state.
 */
package com.akamai.android.analytics;

import java.util.HashMap;

public class ResumeBufferEventData extends PlayerEventData {

	public ResumeBufferEventData(int position) {
		super(position);
	}

	@Override
	/** {@inheritDoc} */
	public void addMetrics(HashMap<String, String> data, int lastPlayhead, int currentPlayhead, float bitrate, PlaybackState state) {
		// "RB" is written only when the inherited override flag is set; otherwise any existing
		// state value stays.
		if(playerStateOverride){
			data.put(CSMAKEYS.playerstate.toString(), "RB");
		}
		data.put(CSMAKEYS.resumebuffercount.toString(), Integer.toString(getCount()));
		data.put(CSMAKEYS.resumebuffertime.toString(), Integer.toString(getTotalTime(lastPlayhead, currentPlayhead)));
	}
}
