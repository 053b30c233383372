package app.authentication.injection;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedViewModelProvider implements Provider<String> {

    public static String getViewModelName() {
        // Passes the class name from SharedViewModelNames through Preconditions.checkNotNullFromProvides before returning
        // it.
        return Preconditions.checkNotNullFromProvides(SharedViewModelNames.getViewModelClassName());
    }

    @Override
    public String get() {
        return getViewModelName();
    }
}
