/*
 * Stores the ConfigRepository passed as viewModelFactory directly into the fragment's
 * configRepository field, with no checks.
 */
package prinetia;

import billing.ConfigRepository;

import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;

public final class PrineTiaFragmentMembersInjector {
  public static void injectViewModelFactory(PrineTiaFragment instance,
      ConfigRepository viewModelFactory) {
    instance.configRepository = viewModelFactory;
  }
}
