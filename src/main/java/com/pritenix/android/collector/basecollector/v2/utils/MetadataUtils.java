/*
 * Derives connection-type and orientation strings from Android system state. Each method starts
 * from a default (Mobile, portrait) and switches only on a positive match, so neither ever returns
 * null.
 */
package com.pritenix.android.collector.basecollector.v2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritenix.android.collector.basecollector.v2.enums.ConnectionType;
import com.pritenix.android.collector.basecollector.v2.enums.DeviceOrientation;

public final class MetadataUtils {

  private MetadataUtils() {}

  public static String getConnectionType(Context context) {
    ConnectionType connectionType = ConnectionType.MOBILE;
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager or no active network keeps the Mobile default.
    if (cm != null) {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      if (activeNetwork != null) {
        // Any active network that is not WiFi, such as cellular or ethernet, is also reported as
        // Mobile.
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
          connectionType = ConnectionType.WIFI;
        }
      }
    }
    return connectionType.getValue();
  }

  public static String getOrientation(Context context) {
    // Portrait is the default, so undefined orientation values are reported as portrait too.
    DeviceOrientation mDeviceOrientation = DeviceOrientation.PORTRAIT;
    final int mode = context.getResources().getConfiguration().orientation;
    // 2 == Configuration.ORIENTATION_LANDSCAPE
    if (mode == 2) {
      mDeviceOrientation = DeviceOrientation.LANDSCAPE;
    }
    return mDeviceOrientation.getValue();
  }
}
