package media;

/**
 * One quality of a stream: its bitrate in bits per second and its video size.
 */
public class QualityLevel {
    public final int bitrate;
    public final int width;
    public final int height;

    public QualityLevel(int bitrate, int width, int height) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** The bitrate in kbps, as the stream reports print it. */
    @Override
    public String toString() {
        return String.valueOf(bitrate / 1000);
    }
}
