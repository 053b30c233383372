/*
 * Stand-in for the FreeWheel ad SDK (not served): a key-value of an ad request.
 */
package ads.request;

public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
