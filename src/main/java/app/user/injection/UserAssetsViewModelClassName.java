/*
 * Supplies the fully qualified view model class name as a fixed string constant.
 */
package app.user.injection;

public final class UserAssetsViewModelClassName {
    public static String getViewModelClassName() {
        return CLASS_NAME;
    }

    private static final String CLASS_NAME = "tv.accedo.one.app.user.UserAssetsViewModel";
}
