/*
 * Slot of type TEMPORAL that holds a timecode, a duration and play counters, with the counters
 * starting at zero.
 */
package ads.request;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Provide ad temporal slot information
 */
public class TemporalSlot extends AdSlot {

    public String timecode;
    public double durationSeconds;
    public int playedCount ;
    public double slotTime;
    public double totalPlayed;

    public TemporalSlot(String slotName, String slotCustomId, double durationSeconds){
        super(slotName, IConstants.SlotType.TEMPORAL, slotCustomId);
        // Negative, zero or NaN durations become 0, since NaN > 0 is false; for example -5 gives 0
        // and 30 stays 30.
        this.durationSeconds = durationSeconds > 0 ? durationSeconds : 0;
        this.playedCount = 0;
        this.slotTime = 0;
        this.totalPlayed = 0;
    }

    public int getPlayedCount(){
        return playedCount;
    }

    public double getSlotTime(){
        return slotTime;
    }

    public double getTotalPlayed(){
        return totalPlayed;
    }

    public String getTimecode(){
        return timecode;
    }

    public double getDurationSeconds(){
        return durationSeconds;
    }
}
