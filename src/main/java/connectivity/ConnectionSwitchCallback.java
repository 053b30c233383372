package connectivity;

/**
 * Told when the device loses or regains its network connection.
 */
public interface ConnectionSwitchCallback {
    void onDisconnect();

    void onConnect();
}
