package comscore;

import java.util.HashMap;
import java.util.Map;

/**
 * The streaming measurement config: app info and the persistent labels sent with every event.
 */
public class ComscoreConfig {
    public ComscoreAppInfo appInfo = new ComscoreAppInfo();
    public Map<String, String> persistent = new HashMap<>();

    public void setAppInfo(ComscoreAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setPersistent(Map<String, String> persistent) {
        this.persistent = persistent;
    }
}
