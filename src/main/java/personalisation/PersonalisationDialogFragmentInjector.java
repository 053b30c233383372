/*
 * Declares the component method that injects the dialog fragment's dependencies in place.
 */
package personalisation;

import tv.accedo.one.app.personalisation.PersonalisationDialogFragment;

public interface PersonalisationDialogFragmentInjector {
  void injectPersonalisationDialogFragment(PersonalisationDialogFragment personalisationDialogFragment);
}
