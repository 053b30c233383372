/*
 * Stand-in for the FreeWheel ad SDK (not served): the device's infos that an ad request carries,
 * its model and its Android version.
 */
package ads.request;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdInfoProvider {
    public List<KeyValue> collect(Context context) {
        List<KeyValue> infos = new ArrayList<>();
        infos.add(new KeyValue("_fw_devmodel", Build.MODEL));
        infos.add(new KeyValue("_fw_osver", Build.VERSION.RELEASE));
        return infos;
    }
}
