/*
 * Declares the component method that injects the PrineTia fragment.
 */
package prinetia;

import tv.accedo.one.app.authentication.pages.prinetia.PrineTiaFragment;

public interface PrineTiaFragmentInjector {
  void injectPrineTiaFragment(PrineTiaFragment prineTiaFragment);
}
