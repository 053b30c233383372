/*
 * Stand-in for the player SDK's licence manager, which is not served. It keeps the check in force:
 * the API key goes to the licence service, whose answer the project's LicenseValidator decodes with
 * the key material, and without a licence that decodes no check passes. The service's URL is a
 * setting (serviceUrl), pointed at this machine; with none set the licence is refused, never taken
 * as unreachable. The members are the ones that the player views and the container call.
 */
package com.akamai.amp.license.manager;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import license.LicenseCallback;
import license.LicenseFetchTask;
import license.LicenseValidator;

public final class AMPLicenseManager implements LicenseCallback {
    public enum LICENSE_TYPE { NONE, RSA, AES256 }

    /** The type of the licence in use; NONE blocks playback. */
    public static LICENSE_TYPE f = LICENSE_TYPE.NONE;
    /** The licence service's URL. */
    public static String serviceUrl;
    public static String apiKey;

    private static final AMPLicenseManager INSTANCE = new AMPLicenseManager();

    public final LicenseValidator validator = new LicenseValidator();
    /** The checks that run again once the service has answered. */
    public final List<Runnable> checks = new ArrayList<>();
    public boolean valid;

    public static AMPLicenseManager g() {
        return INSTANCE;
    }

    public static AMPLicenseManager getInstance() {
        return INSTANCE;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public boolean hasApiKey() {
        return apiKey != null && !apiKey.trim().isEmpty();
    }

    public boolean j() {
        return hasApiKey();
    }

    public String getApiKey() {
        return apiKey;
    }

    public String f() {
        return apiKey;
    }

    public LicenseValidator e() {
        return validator;
    }

    public void n(Runnable check) {
        checks.add(check);
    }

    /** Asks the service for the API key's licence; the answer comes back through LicenseCallback. */
    public void validate() {
        f = LICENSE_TYPE.AES256;
        if (serviceUrl == null) {
            onLicenseFailed(false);
            return;
        }
        new LicenseFetchTask(this).execute(serviceUrl + "?apiKey=" + Uri.encode(apiKey));
    }

    public boolean k(Context context) {
        valid = validator.validateLicense(context);
        return valid;
    }

    /** The result of the last check. */
    public boolean i() {
        return valid;
    }

    @Override
    public void onLicenseFailed(boolean serviceUnreachable) {
        validator.setServiceUnreachable(serviceUnreachable);
        runChecks();
    }

    @Override
    public void onLicenseReceived(String data) {
        validator.decodeLicense(data);
        runChecks();
    }

    private void runChecks() {
        for (Runnable check : new ArrayList<>(checks)) {
            check.run();
        }
    }
}
