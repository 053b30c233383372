/*
 * Interface with a single method, inject, taking an IAPFragment and returning nothing.
 */
package app.iap.injection;

import tv.accedo.one.app.iap.IAPFragment;

public interface IapFragmentComponent {
  void inject(IAPFragment iapFragment);
}
