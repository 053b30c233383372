package license;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import keys.KeyMaterial;
import player.util.AmpLog;

/**
 * This validator will check the license when
 * it is decrypted from the provisioning service
 */
public class LicenseValidator extends LicenseBase {

    public final LicenseInfo license = new LicenseInfo();
    public String licenseKey;
    public boolean serviceUnreachable;

    // Getters and setters

    public LicenseInfo getLicense() {
        return license;
    }

    public boolean isServiceUnreachable() {
        return serviceUnreachable;
    }

    public void setServiceUnreachable(boolean serviceUnreachable) {
        this.serviceUnreachable = serviceUnreachable;
    }

    // Public methods

    /**
     * Check whether the license was processed successfully
     * and if it allows playback on current package
     *
     * @param context to get the current package name from
     * @return true if can load videos on this package name
     */
    public boolean validateLicense(Context context) {
        this.context = context;
        AmpLog.logDebug("Api Key", "License Validation run");
        if (license.expirationDate != null) {
            AmpLog.logDebug("Api Key", "License Expiration date: " + license.expirationDate.toString());
        }
        // Check if we have received a valid license
        if (licenseKey != null && !licenseKey.trim().isEmpty()) {
            // Make sure that the current app is listed as valid if such information was sent
            if (!license.packageNames.isEmpty()) {
                String currentPackage = context.getPackageName();
                if (license.packageNames.contains(currentPackage)) {
                    return true;
                } else {
                    AmpLog.logError("Api Key", "Package miss-match error: the current app is not listed as a valid target in the license retrieved");
                }
                return false;
            } else {
                return true;
            }
        } else {
            // If there is no license possibly the service was unreachable. If the value of unreachable is true we did not reach the service yet
            AmpLog.logError("Api Key", serviceUnreachable ? "Service reach error: validation incomplete, playback allowed in the meantime" : "Forbidden access error: Unable to retrieve a license, playback denied");

            return serviceUnreachable;
        }
    }

    public void decodeLicense(String licenseKey) {
        this.licenseKey = licenseKey;
        // Try to decrypt the license
        try {
            JNCryptor cipher = new AES256JNCryptor();
            byte[] bytes = cipher.decryptData(Base64.decode(licenseKey, Base64.DEFAULT), new String(KeyMaterial.bytes(), StandardCharsets.UTF_8).toCharArray());
            String licenseJson = new String(bytes, StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(licenseJson);
            license.customer = jsonObject.getString("customer");
            license.type = jsonObject.getString("type");
            ArrayList<String> packages = new ArrayList<>();
            if (jsonObject.has("android")) {
                JSONArray jsonArray = jsonObject.getJSONArray("android");
                for (int i = 0; i < jsonArray.length(); i++) {
                    packages.add(jsonArray.getString(i));
                }
                license.packageNames = packages;
            }
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date expiration = dateFormat.parse(jsonObject.getString("expirationDate"));
            license.expirationDate = expiration;
        } catch (ParseException | JSONException | CryptorException | IllegalArgumentException e) {
            // Could not decrypt the license. There was no license
            AmpLog.logError("Api Key", "Failed to decrypt the license");
            AmpLog.logError("Api Key", e.getLocalizedMessage());
            this.licenseKey = null;
            serviceUnreachable = false;
        }
    }
}
