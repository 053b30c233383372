/*
 * Injection entry point that HiltFragment.inject reaches by casting its generated component.
 */
package app.ui.hilt;

import tv.accedo.one.app.uitest.UiTestFragment;

public interface UiTestInjector {
  void injectUiTestFragment(UiTestFragment uiTestFragment);
}
