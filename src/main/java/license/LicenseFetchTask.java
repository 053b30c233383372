package license;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import player.util.AmpLog;

/**
 * This is an AsyncTask used to make HTTP requests to
 * the licensing service to retrieve the license for
 * the provided API key
 */
public class LicenseFetchTask extends AsyncTask<String, Void, String> {
    public static final String TAG = "d";
    public LicenseCallback callback;
    public int responseCode;

    /**
     * Constructor
     *
     * @param callback a LicenseCallback for returning to the license validation
     *                 process once it is done
     */
    public LicenseFetchTask(LicenseCallback callback) {
        this.callback = callback;
    }

    /**
     * Executes an HTTP request in order to fetch the license data
     *
     * @param params params[0]: the full URL to request
     * @return the response body, or null if there is any error
     */
    @Override
    public String doInBackground(String... params) {
        return httpGet(params[0]);
    }

    /**
     * Perform a generic HTTP GET
     *
     * @param actionUrl full URL including the invocation path
     * @return response body as string or null if there is any error
     */
    public String httpGet(final String actionUrl) {
        HttpURLConnection urlConnection = null;
        try {
            // Create connection
            URL url = new URL((actionUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);

            responseCode = urlConnection.getResponseCode();
            // Receive response as inputStream
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream osResponseData = new ByteArrayOutputStream();
                byte[] responseBytes = new byte[20 * 1024];

                while (true) {
                    int bytesReadCount = urlConnection.getInputStream().read(responseBytes);
                    if (bytesReadCount != -1) {
                        osResponseData.write(responseBytes, 0, bytesReadCount);
                    } else {
                        break; // Finished reading the response
                    }
                }
                return osResponseData.toString(StandardCharsets.UTF_8.name());
            } else {
                return null;
            }
        } catch (Exception e) {
            AmpLog.logDebug(TAG, "License on GET execution: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();

        }
    }

    /**
     * Invokes a callback call to the license validation
     *
     * @param data the service's response body parsed as String
     */
    @Override
    public void onPostExecute(String data) {
        // This method will be called after doInBackground(), when this thread has finished its task.
        AmpLog.logDebug(TAG, "License on GET execution result code: " + responseCode);
        if (data != null) {
            callback.onLicenseReceived(data);
        } else {
            // There was an issue on the service side. Depending on the response
            // code we either allow playback or we completely deny it
            callback.onLicenseFailed(responseCode != HttpURLConnection.HTTP_FORBIDDEN);
        }
    }
}
