/*
 * Reports seek metrics from the interval lists held by the parent class. addMetrics writes the
 * seek count, the total seek time and, when requested, a compact interval string. getSeekIntervals
 * returns one labelled pair per seek.
 */
package com.akamai.android.analytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class SeekEventData extends PlayerEventData {

	public SeekEventData(int position) {
		super(position);		
	}
	
	@Override
	/** {@inheritDoc} */
	public void addMetrics(HashMap<String, String> data, int lastPlayhead, int currentPlayhead, float bitrate, PlaybackState state) {
	    if (playerStateOverride) data.put(CSMAKEYS.playerstate.toString(), "SK");
		data.put(CSMAKEYS.seekcount.toString(), Integer.toString(getCount()));		
		data.put(CSMAKEYS.seektime.toString(), Integer.toString(getTotalTime(lastPlayhead, currentPlayhead)));
		
		// The interval string is built only if this key is already in the map. If no seeks are
		// recorded, the existing value stays.
		if (data.containsKey(CSMAKEYS.seekintervalsasstring.toString())){
			String seekIntervals = "";
			for (int i = 0; i < endSeconds.size(); i++){
				// toPlainString avoids exponent notation. For example, seeks of 12.5 to 30 and 40
				// to 41 give "12.5-30,40-41," before trimming.
				seekIntervals = seekIntervals + new BigDecimal(startSeconds.get(i).floatValue()).toPlainString() + "-" + new BigDecimal(endSeconds.get(i).floatValue()).toPlainString() + ",";
			}
			
			if (seekIntervals.length() > 0){
				// Removes the trailing comma.
				seekIntervals = seekIntervals.substring(0, seekIntervals.length()-1);
				data.put(CSMAKEYS.seekintervalsasstring.toString(), seekIntervals);
			}
		}
	}
	
	/**
	 * Creates the list of all seek intervals, or null if it cannot be built.
	 */
	public ArrayList<ValuePair<String, Integer>> getSeekIntervals(int lastPlayhead, int currentPlayhead, float bitrate){		
		ArrayList<ValuePair<String, Integer>> ret = new ArrayList<ValuePair<String, Integer>>();
		String timestamp;
		try{
			//read from the array of intervals
			for (int i = 0; i < endSeconds.size(); i++){
				// The label joins the start seconds and position with the end seconds and
				// position, and is paired with the start position.
				timestamp = "S(" + String.valueOf(startSeconds.get(i)) + ":" + String.valueOf(startPositions.get(i)) 
						+ "-" + String.valueOf(endSeconds.get(i)) + ":" + String.valueOf(endPositions.get(i)) + ")";
				
				ret.add(ValuePair.of(timestamp, startPositions.get(i)));
			}
		} catch (Exception e){			
			return null;
		}
		return ret;
	}
}
