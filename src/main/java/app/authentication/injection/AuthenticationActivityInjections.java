/*
 * Static helpers that each assign one dependency directly to a field of an AuthenticationActivity;
 * the two calls are independent and may run in either order.
 */
package app.authentication.injection;

import billing.ConfigRepository;

import tv.accedo.one.app.authentication.AuthenticationActivity;
import tv.accedo.one.core.analytics.OneAnalytics;

//
// Injection for AuthenticationActivity
//
public final class AuthenticationActivityInjections {

    public static void
        setPresenter(AuthenticationActivity instance, ConfigRepository presenter) {
        // A plain assignment, so a second call replaces the earlier value and null is stored as
        // given.
        instance.configRepository = presenter;
    }

    public static void
        setAnalytics(AuthenticationActivity instance, OneAnalytics analytics) {
        instance.analytics = analytics;
    }
}
