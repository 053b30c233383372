/*
 * Exposes the view model class name through a javax.inject Provider, so injection can ask for the
 * string.
 */
package app.user.injection;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserAssetsViewModelClassNameProvider implements Provider<String> {
    public static String getProvidedClassName() {
        // A null name would be rejected here, but the constant is never null.
        return Preconditions.checkNotNullFromProvides(UserAssetsViewModelClassName.getViewModelClassName());
    }

    @Override
    public String get() {
        return getProvidedClassName();
    }
}
