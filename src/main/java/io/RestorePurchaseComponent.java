/*
 * Component contract that injects dependencies into a RestorePurchaseDialog.
 */
package io;

import tv.accedo.one.app.iap.restore.RestorePurchaseDialog;

public interface RestorePurchaseComponent {
    void inject(RestorePurchaseDialog fragment);

}
