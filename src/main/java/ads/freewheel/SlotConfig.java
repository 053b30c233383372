package ads.freewheel;

/** A slot that the ad request asks for by itself: its id, its position name and its time (seconds). */
public class SlotConfig {
    public final String slotId;
    public final String positionName;
    public final double timePosition;

    public SlotConfig(String slotId, String positionName, double timePosition) {
        this.slotId = slotId;
        this.positionName = positionName;
        this.timePosition = timePosition;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getPositionName() {
        return positionName;
    }

    public double getTimePosition() {
        return timePosition;
    }
}
