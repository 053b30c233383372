/*
 * Checks a locally supplied license key and records the result in valid, errorCode, daysRemaining,
 * packageName and expirationDate. validate() first requires a non-blank key, then decrypts it with
 * RSA using the embedded public key and splits the plaintext on "-" into exactly three parts. The
 * first part must match the app's package name, with both compared only up to 40 characters. The
 * second part is the expiration time in epoch milliseconds: a past date is rejected, otherwise the
 * days remaining are logged. A failing check throws LicenseException, which validate() catches to
 * set valid to false.
 */
package license;

import android.content.Context;
import android.util.Log;

import com.akamai.amp.media.VideoPlayerContainer;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import errors.LicenseException;
import player.util.AmpLog;
import player.util.AmpUtils;
import net.iharder.Base64;

/**
 * This validator is for license which are provided or can be generated
 * locally at runtime.
 */
public class LocalLicenseValidator extends LicenseBase {

    /**
     * The public key will be used to decrypt the license.
     */
    public final String publicKey = "MF" +
            "wwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMSq0_b7hGrpyHdA" +
            "7wvRfI1jSo_Lwbc5X4FqqMg_fr-oYxh7Hn5kV43Pu-t" +
            "wZdzjHLmpd2qV0y9rD_32gWujwFMCAwEAAQ==";

    /**
     * Starts as true, so isValid() returns true before any validation has run; validate() sets it
     * again on each run.
     */
    public boolean valid = true;
    public String packageName;
    public Date expirationDate;
    public VideoPlayerContainer mPlayerContainer;

    /**
     * This constructor leaves mPlayerContainer null.
     */
    public LocalLicenseValidator(Context context) {
        this.context = context;
    }

    /**
     * Strings longer than 40 characters are cut to their first 40, for example a 45-character name
     * loses its last 5; shorter strings are returned unchanged. A null argument throws
     * NullPointerException.
     */
    public static String truncate(String paramString) {
        if (paramString.length() > 40) return (String) paramString.subSequence(0, 40);
        return paramString;
    }

    /**
     * @param context         context providing the current package name
     * @param playerContainer the player container
     */
    public LocalLicenseValidator(Context context, VideoPlayerContainer playerContainer) {
        mPlayerContainer = playerContainer;
        this.context = context;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDaysRemaining() {
        return daysRemaining;
    }

    /**
     * Calculate the number of days there are until the license will expire and
     * print it as an error when it is at most 90 days, or a debug message otherwise.
     */
    public final void logExpiryWarning(Date expiration, Date now) {
        // Stores the day count so that getDaysRemaining() reports the result of the latest
        // expiration check.
        daysRemaining = AmpUtils.elapsedTime(now, expiration, TimeUnit.DAYS);
        String warning;
        // Only an exact count of 1 gets the "tomorrow" wording; 0 or 2 use the numbered format.
        if (daysRemaining == 1) {
            warning = "This license will expire tomorrow";
        } else {
            warning = String.format("This license will expire in %d days", daysRemaining);
        }

        // Thirty days remaining is logged as an error and 120 days as debug output; the boundary
        // value 90 counts as an error.
        if (daysRemaining <= 90) {
            AmpLog.logError("Local License", warning);
        } else {
            AmpLog.logDebug("Local License", warning);
        }
    }

    /**
     * Reject the user if the declared expiration date is surpassed
     *
     * @param expiration the license's expiration date
     * @param now        the current date
     */
    public final void rejectDates(Date expiration, Date now) {
        String error = "The license dates are incorrect: now[" + now + "] expiration[" + expiration + "]." +
                "\n" + licenseDescription;
        Log.e("Local License", error);
        // errorCode 0 marks a date failure, 1 a package mismatch and 2 a missing key. A malformed
        // decrypted key leaves errorCode at its current value, which starts at 3.
        errorCode = 0;
        throw new LicenseException(error);
    }

    public void checkExpiration(Date expiration) {
        Date now = new Date();
        // A current time exactly equal to the expiration is not "after" it, so it passes and the
        // days remaining are logged.
        if (now.after(expiration)) {
            rejectDates(expiration, now);
        } else {
            logExpiryWarning(expiration, now);
        }
    }

    public final void requireKey(String license_key) {
        // Check to see if the license key is null or empty
        if (license_key == null || license_key.trim().isEmpty()) {
            String error = "Local license key not set (Ignore in case a valid API key was provided)";
            Log.e("Local License", error);
            errorCode = 2;
            throw new LicenseException(error);
        }
    }

    /**
     * Reject the user if the declared package name does not match the
     * context package
     */
    public final void checkPackageName(String packageName) {
        // Both names are truncated, so two names that differ only after the 40th character are
        // treated as a match.
        packageName = truncate(packageName);
        String contextPackage = truncate(
                context.getPackageName());
        if (!contextPackage.equals(packageName)) {
            String error = "There is a mismatch with the packages:" +
                    " current[" + contextPackage + "] license[" + packageName + "]." +
                    "\n" + licenseDescription;
            Log.e("Local License", error);
            errorCode = 1;
            throw new LicenseException(error);
        }
    }

    public final String[] decryptLicense(String license_key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cypher = Cipher.getInstance("RSA");
        // Flag 16 selects the iharder library's URL-safe Base64 alphabet, which matches the '-'
        // and '_' characters in the embedded key.
        byte[] bytesPublicKey = Base64.decode(publicKey, 16);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bytesPublicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // This local variable shadows the publicKey string field for the rest of the method.
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
        // Decrypting with the public key only succeeds for data produced with the matching private
        // key.
        cypher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] encLicenseBytes = Base64.decode(license_key, 16);
        byte[] decLicenseBytes = cypher.doFinal(encLicenseBytes);
        String decLicenseResult = new String(decLicenseBytes);
        // For example, a plaintext of "com.example.app-1700000000000-x" splits into three parts;
        // any extra "-" gives more than three parts and the key is rejected.
        String decLicenseItems[] = decLicenseResult.split("-");
        if (decLicenseItems.length != 3) {
            String error = "The license key is invalid. " + licenseDescription;
            Log.e("Local License", error);
            throw new LicenseException(error);
        }
        return decLicenseItems;
    }

    /**
     * validate the license
     *
     * @param license_key encrypted license key for to be checked
     */
    public final void validate(String license_key) {
        try {
            AmpLog.logDebug("Local License", "License Validation run");
            requireKey(license_key);
            // The assignment inside the log call appends the key to licenseDescription, so later
            // error messages on this object include it.
            AmpLog.logDebug("Local License", licenseDescription = licenseDescription + " [" + license_key + "]");
            String[] decLicenseItems = decryptLicense(license_key);
            this.packageName = decLicenseItems[0];
            checkPackageName(packageName);
            // A second part that is not numeric throws NumberFormatException, which is not in the
            // catch list below and so propagates to the caller.
            this.expirationDate = new Date(Long.parseLong(decLicenseItems[1]));
            checkExpiration(expirationDate);
            this.valid = true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | LicenseException | IOException e) {
            this.valid = false;
        }
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Runs the full validation, then reports the valid flag it left behind.
     */
    public boolean checkLicense(String license_key) {
        validate(license_key);
        return isValid();
    }
}
