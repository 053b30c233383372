/*
 * Static helpers that write dependencies straight into fields of an IAPValidationService, one
 * field per method; since each is a plain assignment, calls are independent, may run in any order,
 * and a later call replaces an earlier value.
 */
package app.iap.injection;

import app.user.BillingDataStore;
import app.user.UserDataStore;

import billing.BillingRepository;
import billing.ConfigRepository;
import billing.UserRepository;

import javax.inject.Provider;

import tv.accedo.one.app.iap.IAPValidationService;
import tv.accedo.one.core.plugins.interfaces.IapPlugin;

//
// Injection for IAPValidationService
//
public final class IapValidationServiceInjections {

    public static void
        setPluginStore(IAPValidationService instance, BillingDataStore pluginStore) {
        // The field receiving the value is billingDataStore, not one matching the parameter name.
        instance.billingDataStore = pluginStore;
    }

    public static void
        setAnalyticsSink(IAPValidationService instance, UserDataStore analyticsSink) {
        // The UserDataStore is stored in userDataStore regardless of the parameter's name.
        instance.userDataStore = analyticsSink;
    }

    public static void
        setDataSource(IAPValidationService instance, BillingRepository dataSource) {
        instance.billingRepository = dataSource;
    }

    public static void
        setValidator(IAPValidationService instance, UserRepository validator) {
        // The UserRepository goes into userRepository; nothing here checks it for null.
        instance.userRepository = validator;
    }

    public static void
        setPresenter(IAPValidationService instance, ConfigRepository presenter) {
        instance.configRepository = presenter;
    }

    public static void
        setPluginProvider(IAPValidationService instance,
                          Provider<IapPlugin> pluginProvider) {
        // Stores the Provider itself, so no IapPlugin is obtained here; each plugin comes from
        // calling get on iapPluginProvider later.
        instance.iapPluginProvider = pluginProvider;
    }
}
