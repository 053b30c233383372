/*
 * Stand-in for the FreeWheel ad SDK (not served): the size of the ads' view; -1 is unspecified.
 */
package admodel;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
