/*
 * Static setters that each assign one dependency directly into a public field of a
 * UserAssetsFragment, without any null check.
 */
package app.user.injection;

import billing.ConfigRepository;
import navigation.NavigationListener;
import app.factory.ViewFactory;

import tv.accedo.one.app.user.UserAssetsFragment;
import tv.accedo.one.core.analytics.OneAnalytics;

public final class UserAssetsFragmentMembersInjector {
    public static void injectAnalytics(UserAssetsFragment instance,
            OneAnalytics analytics) {
        instance.analytics = analytics;
    }

    /**
     * The controller argument ends up in the configRepository field, so parameter names and field
     * names differ here.
     */
    public static void injectController(UserAssetsFragment instance,
            ConfigRepository controller) {
        instance.configRepository = controller;
    }

    /**
     * Stores the factory itself, not a listener built from it.
     */
    public static void injectCallback(UserAssetsFragment instance,
            NavigationListener.Factory callback) {
        instance.navigationListenerFactory = callback;
    }

    public static void injectHelper(UserAssetsFragment instance,
            ViewFactory helper) {
        instance.viewFactory = helper;
    }
}
