/*
 * Static helpers that each write one dependency straight into a field of an IAPFragment; neither
 * depends on the other having run.
 */
package app.iap.injection;

import billing.ConfigRepository;

import tv.accedo.one.app.iap.IAPFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

//
// Injection for IAPFragment
//
public final class IapFragmentInjections {

    public static void
        setPresenter(IAPFragment instance, ConfigRepository presenter) {
        // Plain assignment: repeated calls overwrite, and null is kept as given.
        instance.configRepository = presenter;
    }

    public static void
        setAnalytics(IAPFragment instance, OneAnalytics analytics) {
        instance.analytics = analytics;
    }
}
