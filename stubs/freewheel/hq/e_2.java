/*
 * Stand-in for the FreeWheel ad SDK (not served): an event of the ad context and its data.
 */
package hq;

import java.util.HashMap;

public class e_2 {
    private final String type;
    private final HashMap<String, Object> data;

    public e_2(String type, HashMap<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, Object> getData() {
        return data;
    }
}
