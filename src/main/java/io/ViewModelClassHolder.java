/*
 * Supplies the fully qualified RestorePurchaseViewModel class name as a constant string.
 */
package io;

public final class ViewModelClassHolder {
    public static String viewModelClassName() {
        return "tv.accedo.one.app.iap.restore.RestorePurchaseViewModel";
    }
}
