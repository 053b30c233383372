package app.user.injection;

import dagger.internal.c_2;

public final class UserAssetsViewModelClassNameProvider implements ai.a_2 {
    public static String getProvidedClassName() {
        // Delegates to UserAssetsViewModelClassName for the fully qualified view model name.
        return c_2.c(UserAssetsViewModelClassName.getViewModelClassName());
    }
}
