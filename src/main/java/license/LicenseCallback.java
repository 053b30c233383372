package license;

/**
 * This callback is used to re-enter the main thread once the license
 * request to an external licensing service has finished
 */
public interface LicenseCallback {
    void onLicenseFailed(boolean serviceUnreachable);

    void onLicenseReceived(String data);
}
