/*
 * Stand-in for the player SDK's targeting parameter, which is not served: one key and value that
 * an ad request carries.
 */
package ads.bidding;

public class TargetingParam {
    private final String key;
    private final String value;

    public TargetingParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
