package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity broadcasts and tells its callback when the connection is lost or comes
 * back. Repeated broadcasts of the same state are not passed on.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    public ConnectionSwitchCallback callback;
    public Boolean connected;

    public ConnectionReceiver(ConnectionSwitchCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ConnectionSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean nowConnected = network != null && network.isConnected();
        if (connected != null && connected == nowConnected) {
            return;
        }
        connected = nowConnected;
        if (callback == null) {
            return;
        }
        if (nowConnected) {
            callback.onConnect();
        } else {
            callback.onDisconnect();
        }
    }
}
