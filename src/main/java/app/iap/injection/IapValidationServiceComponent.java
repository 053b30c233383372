/*
 * Interface with a single method, inject, taking an IAPValidationService and returning nothing.
 */
package app.iap.injection;

import tv.accedo.one.app.iap.IAPValidationService;

//
// injection component
//
public interface IapValidationServiceComponent {
    void inject(IAPValidationService iapValidationService);
}
