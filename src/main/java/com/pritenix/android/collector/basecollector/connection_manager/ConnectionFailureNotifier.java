/*
 * notifyError has an empty body, so it neither reads its arguments nor informs the listener.
 */
package com.pritenix.android.collector.basecollector.connection_manager;

public final class ConnectionFailureNotifier {

    public static void notifyError(DZBeaconConnector.ConnectionListener mConnectionListener, Throwable e) {
    }
}
