/*
 * Stand-in for the player SDK's loaded-ads info, which is not served: how many ad breaks stand
 * before, within and after the content.
 */
package ads;

public class AdsInfo {
    public final int prerolls;
    public final int midrolls;
    public final int postrolls;

    public AdsInfo(int prerolls, int midrolls, int postrolls) {
        this.prerolls = prerolls;
        this.midrolls = midrolls;
        this.postrolls = postrolls;
    }

    public boolean hasPreroll() {
        return prerolls > 0;
    }

    public boolean hasPostrolls() {
        return postrolls > 0;
    }
}
