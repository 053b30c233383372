/*
 * Interface with a single method, inject, taking an IAPDialogFragment and returning nothing.
 */
package app.iap.injection;

import tv.accedo.one.app.iap.IAPDialogFragment;

//
// injection component
//
public interface IapDialogFragmentComponent {
  void inject(IAPDialogFragment iapDialogFragment);
}
