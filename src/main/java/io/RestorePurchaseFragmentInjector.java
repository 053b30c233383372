/*
 * Static helper that assigns a ConfigRepository to a dialog's configRepository field during
 * injection.
 */
package io;

import billing.ConfigRepository;
import tv.accedo.one.app.iap.restore.RestorePurchaseDialog;

public final class RestorePurchaseFragmentInjector {
    public static void injectConfigRepository(RestorePurchaseDialog instance, ConfigRepository configRepository) {
        instance.configRepository = configRepository;
    }
}
